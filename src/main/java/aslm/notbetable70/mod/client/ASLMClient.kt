/*
 * Client entry point that builds an AdaptiveManager on the shared server config, wraps it in a
 * HudRenderer, and registers a key binding plus tick and HUD render callbacks. Each client tick
 * updates the manager and then checks the key, and each HUD render draws the overlay.
 */
package aslm.notbetable70.mod.client

import aslm.notbetable70.mod.ASLM

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3675

@Environment(EnvType.CLIENT)
object ASLMClient : ClientModInitializer {
    lateinit var adaptiveManager: AdaptiveManager
        private set

    lateinit var hudRenderer: HudRenderer
        private set

    // Keybinding to toggle HUD (default: H)
    private lateinit var toggleHudKey: class_304

    override fun onInitializeClient() {
        // ASLM.config is lateinit, so this line needs ASLM.onInitialize to have already set it.
        adaptiveManager = AdaptiveManager(ASLM.config)
        hudRenderer = HudRenderer(adaptiveManager)

        // Register keybinding (72 = H)
        toggleHudKey = KeyBindingHelper.registerKeyBinding(
            class_304(
                "key.aslm.toggle_hud",
                class_3675.class_307.field_1668,
                72,
                class_304.class_11900.field_62556
            )
        )

        // Client tick: update adaptive manager
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            adaptiveManager.onClientTick(client)

            // Toggle HUD visibility
            while (toggleHudKey.method_1436()) {
                // Flips once for each true result from method_1436, so two results within one tick
                // cancel out.
                hudRenderer.isVisible = !hudRenderer.isVisible
            }
        }

        // HUD rendering
        HudRenderCallback.EVENT.register { drawContext, renderTickCounter ->
            val client = class_310.method_1551()
            // The client comes from the static method_1551 on every frame, and render itself
            // returns early while the overlay is hidden.
            hudRenderer.render(drawContext, client)
        }
    }
}
