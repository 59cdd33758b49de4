// Stand-in for the game's client main class: starts the mod through the loader, ticks 20 times a
// second with a HUD frame after each tick, and takes console commands from standard input.
package net.minecraft.client.main;

import com.terraformersmc.modmenu.ModMenu;

import java.util.Locale;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_9779;
import net.minecraft.util.ConsoleLoop;

/**
 * Runs the mod headless: it starts the mod through the loader, then each 50 ms tick fires the
 * end-of-tick event and renders one HUD frame into a recording draw context, kept for the frame
 * command. Console lines set FPS, press keys, toggle F3 and drive Mod Menu's config screen. Unlike
 * the game's client main, it opens no window.
 */
public final class Main {
    public static final String HELP = "Commands: fps <n> | key <letter> | f3 | frame | config"
        + " | on the config screen: list | set <label> <value> | reset <label> | save | cancel | quit";

    private final class_310 client = class_310.method_1551();
    private final class_437 modsScreen = new class_437(class_2561.method_43470("Mods"));
    private final class_9779 tickCounter = new class_9779() {
    };
    private class_332 lastFrame = new class_332();
    private boolean running = true;

    /**
     * The game's client main parses its launch arguments, but this one ignores args.
     */
    public static void main(String[] args) throws InterruptedException {
        FabricLoaderImpl.INSTANCE.startClient();
        Main host = new Main();
        System.out.println(HELP);

        ConsoleLoop.run(host::tick, host::command, () -> host.running, "quit");
    }

    /** One client tick, then one frame. */
    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        class_332 frame = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(frame, tickCounter);
        lastFrame = frame;
    }

    /** Runs one console line and returns the reply. */
    public String command(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "":
                return "";
            case "fps":
                try {
                    client.setFps(Integer.parseInt(argument));
                    return "FPS: " + client.method_47599();
                } catch (NumberFormatException e) {
                    return "fps takes a whole number";
                }
            case "key":
                if (argument.length() != 1 || !Character.isLetter(argument.charAt(0))) return "key takes one letter";
                // A letter key's code is its capital letter's character code.
                char key = Character.toUpperCase(argument.charAt(0));
                KeyBindingHelper.press(key);
                return "Pressed " + key + " (" + (int) key + ")";
            case "f3":
                client.method_53526().toggle();
                return "Debug screen " + (client.method_53526().method_53536() ? "shown" : "hidden");
            case "frame":
                return lastFrame.getDrawn().isEmpty() ? "Nothing drawn" : String.join("\n", lastFrame.getDrawn());
            case "config":
                class_437 screen = ModMenu.openConfigScreen(modsScreen);
                return screen == null ? "No mod has a config screen" : "Opened " + screen.getTitle().getString();
            case "quit":
                running = false;
                return "Bye";
            case "list":
            case "set":
            case "reset":
            case "save":
            case "cancel":
                return screenCommand(words[0].toLowerCase(Locale.ROOT), argument);
            default:
                return HELP;
        }
    }

    private String screenCommand(String command, String argument) {
        if (!(client.getScreen() instanceof ClothConfigScreen screen)) return "No config screen is open";
        switch (command) {
            case "list":
                return screen.list();
            case "set":
                int split = argument.lastIndexOf(' ');
                if (split < 0) return "set takes a label and a value";
                return screen.set(argument.substring(0, split), argument.substring(split + 1));
            case "reset":
                return screen.reset(argument);
            case "save":
                return screen.save();
            default:
                screen.cancel();
                return "Cancelled";
        }
    }
}
