// Stand-in for Mod Menu's mod list: its Configure button opens the screen that a mod's `modmenu`
// entrypoint makes.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ModMenu {
    private ModMenu() {
    }

    /** Opens the first `modmenu` entrypoint's config screen over parent; null if there is none. */
    public static class_437 openConfigScreen(class_437 parent) {
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            class_437 screen = api.getModConfigScreenFactory().create(parent);
            class_310.method_1551().setScreen(screen);
            return screen;
        }
        return null;
    }
}
