// Stand-in for the game's MinecraftServer: the worlds and the players of a running server.
package net.minecraft.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final List<class_3218> worlds = new CopyOnWriteArrayList<>();
    private final class_3324 playerManager = new class_3324();

    /** getWorlds */
    public Iterable<class_3218> method_3738() {
        return worlds;
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    public void addWorld(class_3218 world) {
        worlds.add(world);
    }
}
