// Stand-in for the game's ServerCommandSource (class_2168): who runs a command, with what
// permission level, and where its feedback goes.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class class_2168 {
    private final int permissionLevel;
    private final class_3222 player;
    private final Consumer<String> feedback;
    private final Consumer<String> errors;

    public class_2168(int permissionLevel, class_3222 player, Consumer<String> feedback, Consumer<String> errors) {
        this.permissionLevel = permissionLevel;
        this.player = player;
        this.feedback = feedback;
        this.errors = errors;
    }

    /** hasPermissionLevel */
    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    /** sendFeedback */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        // The broadcastToOps flag is ignored here; in the game, true also passes the message on to
        // the server's other operators.
        feedback.accept(message.get().getString());
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        // The error reaches the consumer as a bare string, while the game's sendError shows it in
        // red.
        errors.accept(message.getString());
    }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException(class_2561.method_43470("A player is required to run this command here"));
        }
        return player;
    }
}
