// Stand-in for the game's ServerChunkManager (class_3215): the set of loaded chunks of a world.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_3215 {
    private final Set<Long> loadedChunks = new HashSet<>();

    public void load(class_1923 chunk) {
        loadedChunks.add(chunk.method_8324());
    }

    /** getLoadedChunkCount */
    public int method_14151() {
        return loadedChunks.size();
    }
}
