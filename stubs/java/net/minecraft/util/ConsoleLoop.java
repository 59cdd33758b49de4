// Part of the stand-in game hosts (server and client): runs a tick every 50 ms and, between ticks,
// the console lines read from standard input, as the game's own loop does.
package net.minecraft.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

public final class ConsoleLoop {
    private static final long TICK_NANOS = 50_000_000L;

    private ConsoleLoop() {
    }

    /** Runs while `running` holds; once standard input ends, `lastLine` is run as if typed. */
    public static void run(Runnable tick, Function<String, String> command, BooleanSupplier running, String lastLine)
            throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                System.out.println("Console closed: " + e.getMessage());
            }
            lines.add(lastLine);
        }, "console");
        console.setDaemon(true);
        console.start();

        while (running.getAsBoolean()) {
            long nextTick = System.nanoTime() + TICK_NANOS;
            tick.run();
            for (String line; running.getAsBoolean() && (line = lines.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS)) != null; ) {
                String reply = command.apply(line);
                if (!reply.isEmpty()) System.out.println(reply);
            }
        }
    }
}
