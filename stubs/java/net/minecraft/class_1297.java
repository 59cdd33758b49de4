// Stand-in for the game's Entity (class_1297): an id, a UUID, a block position and an optional
// custom name.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid = UUID.randomUUID();
    private final String kind;
    private class_2338 pos;
    private String customName;

    public class_1297(String kind, class_2338 pos) {
        this.kind = kind;
        this.pos = pos;
    }

    /** getId */
    public int method_5628() {
        return id;
    }

    /** getBlockPos */
    public class_2338 method_24515() {
        return pos;
    }

    /** hasCustomName */
    public boolean method_16914() {
        return customName != null;
    }

    /** getUuidAsString */
    public String method_5845() {
        return uuid.toString();
    }

    public String getKind() {
        return kind;
    }

    public void setPos(class_2338 pos) {
        this.pos = pos;
    }

    /**
     * Takes a plain String, unlike the game's setCustomName, which takes a Text.
     */
    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getCustomName() {
        return customName;
    }
}
