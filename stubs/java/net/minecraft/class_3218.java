// Stand-in for the game's ServerWorld (class_3218): its key, entities, loaded chunks and rules.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3218 extends class_1937 {
    private final class_5321<class_1937> key;
    private final List<class_1297> entities = new CopyOnWriteArrayList<>();
    private final class_3215 chunkManager = new class_3215();
    private final class_1928 gameRules;

    public class_3218(class_5321<class_1937> key, class_1928 gameRules) {
        this.key = key;
        this.gameRules = gameRules;
    }

    @Override
    public boolean method_8608() {
        return false;
    }

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() {
        return key;
    }

    /** iterateEntities */
    public Iterable<class_1297> method_27909() {
        return entities;
    }

    /** getChunkManager */
    public class_3215 method_14178() {
        return chunkManager;
    }

    /** getGameRules */
    public class_1928 method_64395() {
        return gameRules;
    }

    /** Adds the entity and loads its chunk. */
    public void spawn(class_1297 entity) {
        entities.add(entity);
        chunkManager.load(new class_1923(entity.method_24515()));
    }

    public void remove(class_1297 entity) {
        entities.remove(entity);
    }
}
