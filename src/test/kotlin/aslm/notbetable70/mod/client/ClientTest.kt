/*
 * Drives a client host through text commands ("fps", "key H", "f3", "frame", "config", "set",
 * "save") and ticks, then checks the adaptive manager's level, the render-distance caps, the HUD
 * lines and config saving. The client starts once for the class. ASLM.config, the HUD renderer's
 * visibility and the view distance are shared by all tests, so restore puts each back after every
 * test. Several expectations, such as the 16 in the refused-value test, are the default config's
 * values.
 */
package aslm.notbetable70.mod.client

import aslm.notbetable70.mod.ASLM
import aslm.notbetable70.mod.config.ASLMConfig
import aslm.notbetable70.mod.config.ASLMProfile

import com.google.gson.Gson
import net.fabricmc.loader.api.FabricLoader
import net.fabricmc.loader.impl.FabricLoaderImpl
import net.minecraft.class_310
import net.minecraft.client.main.Main
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class ClientTest {
    /**
     * Commands return the host's reply as a string, which some tests check and others ignore.
     */
    private val host = Main()
    private val config get() = ASLM.config
    /**
     * A getter, so each use reads the option from the current client rather than a copy taken when
     * the test instance was built.
     */
    private val viewDistance get() = class_310.method_1551().field_1690.method_42503()

    companion object {
        @BeforeAll
        @JvmStatic
        fun start() = FabricLoaderImpl.INSTANCE.startClient()
    }

    @AfterEach
    fun restore() {
        host.command("cancel")
        host.command("fps 60")
        ASLMClient.hudRenderer.isVisible = false
        // Defaults are copied into the existing object in place, and then saved so the file
        // matches memory for savedConfig checks.
        config.updateFrom(ASLMConfig())
        config.save()
        viewDistance.method_41748(12)
    }

    /** Six seconds at this FPS: the whole 20-sample average is taken at it, then a level is applied. */
    private fun run(fps: Int) {
        host.command("fps $fps")
        repeat(120) { host.tick() }
    }

    /** One FPS figure in each band of the config's thresholds, and the level it gives. */
    private fun bands() = listOf(
        config.fpsThresholdHigh to OptimizationLevel.OFF,
        config.fpsThresholdMedium to OptimizationLevel.LIGHT,
        config.fpsThresholdLow to OptimizationLevel.MODERATE,
        config.fpsThresholdCritical to OptimizationLevel.AGGRESSIVE,
        config.fpsThresholdCritical - 1 to OptimizationLevel.MAXIMUM
    )

    /**
     * Only "text" entries count, so a hidden HUD gives an empty list.
     */
    private fun hudLines() = host.command("frame").lines().filter { it.startsWith("text") }

    private fun linesAfter(command: String): List<String> {
        host.command(command)
        // One tick between the key and the frame lets the toggle take effect before the frame is
        // read.
        host.tick()
        return hudLines()
    }

    /**
     * The file is read back with a fresh Gson, so a test sees what save wrote, not the in-memory
     * object.
     */
    private fun savedConfig() =
        Gson().fromJson(FabricLoader.getInstance().configDir.resolve("aslm.json").toFile().readText(), ASLMConfig::class.java)

    /**
     * For example, preset(PERFORMANCE) is the defaults with activeProfile "PERFORMANCE" and
     * maxRenderDistance 8.
     */
    private fun preset(profile: ASLMProfile) = ASLMConfig(activeProfile = profile.name).also { profile.apply(it) }

    @Test
    fun levelFollowsTheFpsAverageThroughTheConfigThresholds() {
        // Applied before bands() is called, so the FPS figures come from QUALITY's thresholds.
        ASLMProfile.QUALITY.apply(config)
        for ((fps, level) in bands()) {
            run(fps)
            assertEquals(level, ASLMClient.adaptiveManager.optimizationLevel, "at $fps FPS")
        }
    }

    @Test
    fun renderDistanceIsCappedPerLevelAndUntouchedWhenAdaptiveRenderDistanceIsOff() {
        // Starting at OFF makes the first cap checked the uncapped maximum.
        run(config.fpsThresholdHigh)
        // 32 is above every cap, so each run only lowers it.
        viewDistance.method_41748(32)
        // Max 16 and min 4: 16, 12, 8, 5 (5.6 floored), then the minimum.
        for ((band, cap) in bands().zip(listOf(16, 12, 8, 5, 4))) {
            run(band.first)
            assertEquals(cap, viewDistance.method_41753(), "at ${band.second}")
        }
        config.adaptiveRenderDistance = false
        viewDistance.method_41748(32)
        // With the feature off, even a run that would cap at 16 leaves 32.
        run(config.fpsThresholdHigh)
        assertEquals(32, viewDistance.method_41753())
    }

    @Test
    fun nothingAdvancesWhileAdaptiveManagementIsOff() {
        run(60)
        config.adaptiveManagementEnabled = false
        // A run at 1 FPS would give MAXIMUM if sampling went on; the figures below are still those
        // of the 60 FPS run.
        run(1)
        val manager = ASLMClient.adaptiveManager
        assertEquals(OptimizationLevel.OFF, manager.optimizationLevel)
        assertEquals(60, manager.currentFps)
        assertEquals(60.0, manager.averageFps)
    }

    @Test
    fun hShowsTheHudsFourLinesAndHidesThemAndTheDebugScreenHidesThem() {
        val shown = linesAfter("key H")
        assertEquals(4, shown.size)
        assertTrue(shown[0].contains("ASLM"))
        // f3 hides the HUD, and a second f3 brings back all four lines while H is still on.
        assertEquals(0, linesAfter("f3").size)
        assertEquals(4, linesAfter("f3").size)
        assertEquals(0, linesAfter("key H").size)
    }

    @Test
    fun hudCountsTheActiveOptimizationsPerLevel() {
        host.command("key H")
        // Every feature but sky rendering reduction is on by default.
        for ((band, count) in bands().zip(listOf(0, 3, 6, 7, 7))) {
            run(band.first)
            // The fourth HUD line holds the count after the white formatting code; MAXIMUM adds
            // none over AGGRESSIVE.
            assertTrue(hudLines()[3].contains("Active: \u00a7f$count "), "at ${band.second}: ${hudLines()[3]}")
        }
    }

    @Test
    fun configScreenSavesAnEditToTheConfigAndItsFile() {
        host.command("config")
        host.command("set Max Render Distance 20")
        assertEquals("Saved", host.command("save"))
        assertEquals(20, config.maxRenderDistance)
        assertEquals(20, savedConfig().maxRenderDistance)
    }

    @Test
    fun configScreenRefusesAnOutOfRangeValue() {
        host.command("config")
        // 40 is outside the field's range, so the edit is refused, nothing is saved and the
        // default 16 stays.
        assertTrue(host.command("set Max Render Distance 40").startsWith("Refused"))
        assertTrue(host.command("save").startsWith("Not saved"))
        assertEquals(16, config.maxRenderDistance)
    }

    @Test
    fun configScreenSavesAChosenProfilesPreset() {
        host.command("config")
        host.command("set Active Profile PERFORMANCE")
        host.command("save")
        // Choosing the profile saves the preset's values too, not only its name.
        assertEquals(preset(ASLMProfile.PERFORMANCE), config)
        assertEquals(preset(ASLMProfile.PERFORMANCE), savedConfig())
    }

    @Test
    fun applyProfileAppliesAndSaves() {
        ASLMClient.adaptiveManager.applyProfile(ASLMProfile.QUALITY)
        assertEquals(preset(ASLMProfile.QUALITY), config)
        assertEquals(preset(ASLMProfile.QUALITY), savedConfig())
    }
}
