// Stand-in for the game's ServerPlayerEntity (class_3222): a named player with a permission level,
// and the boss bars it has been added to.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_3222 extends class_1657 {
    private final String name;
    private final int permissionLevel;
    private final Set<class_3213> bossBars = new LinkedHashSet<>();

    public class_3222(String name, int permissionLevel, class_2338 pos) {
        super("player", pos);
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public String getName() {
        return name;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** The bars this player has been added to; a hidden one shows nothing. */
    public Set<class_3213> getBossBars() {
        return bossBars;
    }
}
