// Stand-in for the game's GameRules (class_1928): the save's rule values, one store that all of a
// server's worlds share, as in the game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_1928 {
    /** RANDOM_TICK_SPEED, vanilla default 3. */
    public static final class_4313<class_4312> field_19399 = new class_4313<>("randomTickSpeed", () -> new class_4312(3));

    private final Map<class_4313<?>, Object> rules = new HashMap<>();

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T method_20746(class_4313<T> key) {
        return (T) rules.computeIfAbsent(key, k -> k.factory.get());
    }

    /** GameRules.Key */
    public static final class class_4313<T> {
        private final String name;
        private final Supplier<T> factory;

        public class_4313(String name, Supplier<T> factory) {
            this.name = name;
            this.factory = factory;
        }

        public String getName() {
            return name;
        }
    }

    /** GameRules.IntRule */
    public static class class_4312 {
        private int value;

        public class_4312(int value) {
            this.value = value;
        }

        /** get */
        public int method_20763() {
            return value;
        }

        /** set */
        public void method_35236(int value, MinecraftServer server) {
            this.value = value;
        }
    }
}
