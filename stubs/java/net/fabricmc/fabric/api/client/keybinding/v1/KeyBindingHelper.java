// Stand-in for Fabric API's KeyBindingHelper: keeps the registered key bindings, and hands a key
// press to the bindings on that key code.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> BINDINGS = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 binding) {
        BINDINGS.add(binding);
        return binding;
    }

    /** A press of the key with this code, as the game's keyboard handler passes it on. */
    public static void press(int code) {
        for (class_304 binding : BINDINGS) {
            if (binding.getCode() == code) binding.press();
        }
    }
}
