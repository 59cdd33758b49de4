// Stand-in for the game's dedicated server main class: starts the mod through the loader, runs a
// small world at 20 ticks a second and takes console commands from standard input.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1528;
import net.minecraft.class_1588;
import net.minecraft.class_1923;
import net.minecraft.class_1928;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2457;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5321;
import net.minecraft.class_7157;
import net.minecraft.class_9904;
import net.minecraft.util.ConsoleLoop;

/**
 * Runs a small in-memory dedicated server for the mod. start loads the mod, builds an overworld
 * and a nether with two players and a few mobs, lets the mods register their commands, then fires
 * the started event. Each tick fires the start and end tick events around the mob ticks, the
 * repeated wire updates and an optional busy-wait. Console lines are either host commands or are
 * handed to the Brigadier dispatcher as the console at level 4. The game's console has no as,
 * suggest, work, redstone, leave or state commands.
 */
public final class Main {
    public static final String HELP = "Commands: <command> | as <player> <command> | suggest <partial command>"
        + " | work <ms a tick> | redstone <updates a tick> | leave <player> | state | stop";
    /** What each mob's own tick spends, standing for its AI and movement. */
    private static final long MOB_WORK_NANOS = 100_000L;
    private static final class_2338 WIRE_POS = new class_2338(100, 64, 100);

    private final MinecraftServer server = new MinecraftServer();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_1928 gameRules = new class_1928();
    private final class_3218 overworld = world("overworld");
    private final class_3218 nether = world("the_nether");
    private final class_2457 wire = new class_2457();
    private final class_2680 wireState = new class_2680();
    private final class_9904 wireOrientation = new class_9904();
    private long extraWorkNanos;
    private int redstoneUpdates;
    private boolean running = true;

    /**
     * The game's server main parses options such as the world folder, but this one ignores args.
     */
    public static void main(String[] args) throws InterruptedException {
        Main host = start();
        System.out.println(HELP);

        ConsoleLoop.run(host::tick, host::command, () -> host.running, "stop");
    }

    /** Starts the mod, builds the world, lets the mods add their commands, then reports the server started. */
    public static Main start() {
        FabricLoaderImpl.INSTANCE.startMain();
        Main host = new Main();
        CommandRegistrationCallback.EVENT.invoker().register(host.dispatcher, new class_7157(), class_2170.class_5364.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(host.server);
        return host;
    }

    private Main() {
        // Players are online from construction, unlike the game, where a player is added only when
        // a client connects.
        join(new class_3222("Alice", 4, new class_2338(0, 64, 0)));
        join(new class_3222("Bob", 0, new class_2338(4, 64, 0)));
        spawn(overworld, new class_1296("cow", new class_2338(2, 64, 3)));
        spawn(overworld, new class_1588("zombie", new class_2338(0, 64, 5)));
        spawn(overworld, new class_1296("sheep", new class_2338(200, 64, 0)));
        spawn(overworld, new class_1588("skeleton", new class_2338(0, 64, -200)));
        class_1296 named = new class_1296("cow", new class_2338(-200, 64, 0));
        named.setCustomName("Bessie");
        spawn(overworld, named);
        spawn(nether, new class_1528("wither", new class_2338(0, 64, 300)));
        overworld.method_14178().load(new class_1923(WIRE_POS));
    }

    private class_3218 world(String name) {
        class_3218 world = new class_3218(new class_5321<>(new class_2960("minecraft", name)), gameRules);
        world.method_64395().method_20746(class_1928.field_19399).method_35236(3, server);
        server.addWorld(world);
        return world;
    }

    private void join(class_3222 player) {
        server.method_3760().method_14571().add(player);
        overworld.spawn(player);
    }

    private static void spawn(class_3218 world, class_1308 mob) {
        mob.setWorkNanos(MOB_WORK_NANOS);
        world.spawn(mob);
    }

    /** One tick, without the sleep that fills it up to 50 ms. */
    public void tick() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (entity instanceof class_1308 mob) mob.method_5773();
            }
        }
        for (int i = 0; i < redstoneUpdates; i++) {
            wire.method_10485(overworld, WIRE_POS, wireState, wireOrientation, false);
        }
        // Spins rather than sleeps, so the work setting lengthens the tick itself; the game has no
        // such setting.
        long end = System.nanoTime() + extraWorkNanos;
        while (System.nanoTime() < end) {
            Thread.onSpinWait();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    /** Runs one console line and returns the reply. */
    public String command(String line) {
        String[] words = line.stripLeading().split(" ", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "":
                return "";
            case "as":
                String[] nameAndCommand = argument.trim().split(" ", 2);
                class_3222 player = player(nameAndCommand[0]);
                if (player == null) return "No player named " + nameAndCommand[0];
                return run(nameAndCommand.length > 1 ? nameAndCommand[1] : "", player.getPermissionLevel(), player);
            case "suggest":
                List<String> texts = new ArrayList<>();
                class_2168 console = new class_2168(4, null, text -> { }, text -> { });
                String partial = argument.startsWith("/") ? argument.substring(1) : argument;
                for (Suggestion suggestion : dispatcher.getCompletionSuggestions(dispatcher.parse(partial, console)).join().getList()) {
                    texts.add(suggestion.getText());
                }
                return texts.isEmpty() ? "No suggestions" : String.join(" ", texts);
            case "work":
                try {
                    extraWorkNanos = TimeUnit.MILLISECONDS.toNanos(Long.parseLong(argument.trim()));
                    return "Extra work: " + argument.trim() + " ms a tick";
                } catch (NumberFormatException e) {
                    return "work takes a whole number of milliseconds";
                }
            case "redstone":
                try {
                    redstoneUpdates = Integer.parseInt(argument.trim());
                    return "Redstone: " + redstoneUpdates + " wire updates a tick";
                } catch (NumberFormatException e) {
                    return "redstone takes a whole number";
                }
            case "leave":
                class_3222 leaving = player(argument.trim());
                if (leaving == null) return "No player named " + argument.trim();
                server.method_3760().method_14571().remove(leaving);
                overworld.remove(leaving);
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(leaving), server);
                return leaving.getName() + " left the game";
            case "state":
                return state();
            case "stop":
                ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
                running = false;
                return "Stopped";
            default:
                return run(line.trim(), 4, null);
        }
    }

    /** Runs a command line as the given player, or as the console when the player is null. */
    private String run(String command, int permissionLevel, class_3222 player) {
        List<String> out = new ArrayList<>();
        class_2168 source = new class_2168(permissionLevel, player, out::add, out::add);
        try {
            out.add("Returned " + dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source));
        } catch (CommandSyntaxException e) {
            out.add(e.getMessage());
        }
        return String.join("\n", out);
    }

    private String state() {
        List<String> out = new ArrayList<>();
        for (class_3218 world : server.method_3738()) {
            out.add(world.method_27983().method_29177() + ": randomTickSpeed "
                + world.method_64395().method_20746(class_1928.field_19399).method_20763());
            for (class_1297 entity : world.method_27909()) {
                if (!(entity instanceof class_1308 mob)) continue;
                String name = mob.method_16914() ? mob.getKind() + " \"" + mob.getCustomName() + "\"" : mob.getKind();
                out.add("  " + name + " #" + mob.method_5628() + ": " + mob.getTicksRun() + " ticks run, "
                    + nearestPlayer(world, mob.method_24515()));
            }
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            StringBuilder bars = new StringBuilder();
            for (class_3213 bar : player.getBossBars()) {
                if (!bar.isVisible()) continue;
                bars.append(String.format(Locale.ROOT, " | \"%s\" %s %.0f%%",
                    bar.getName().getString(), bar.getColor(), bar.getPercent() * 100));
            }
            out.add(player.getName() + " (level " + player.getPermissionLevel() + "): "
                + (bars.length() == 0 ? "no boss bar" : "sees" + bars.substring(2)));
        }
        out.add("Extra work " + TimeUnit.NANOSECONDS.toMillis(extraWorkNanos) + " ms a tick; redstone "
            + redstoneUpdates + " wire updates a tick, " + wire.getUpdatesRun() + " run in all");
        return String.join("\n", out);
    }

    private static String nearestPlayer(class_3218 world, class_2338 pos) {
        double nearest = Double.MAX_VALUE;
        for (class_1297 entity : world.method_27909()) {
            if (entity instanceof class_3222) nearest = Math.min(nearest, entity.method_24515().method_10262(pos));
        }
        return nearest == Double.MAX_VALUE ? "no player in this world"
            : String.format(Locale.ROOT, "%.1f blocks from the nearest player", Math.sqrt(nearest));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public class_2457 getWire() {
        return wire;
    }

    public class_3222 player(String name) {
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }
}
