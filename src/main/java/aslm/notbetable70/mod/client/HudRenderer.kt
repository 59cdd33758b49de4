/*
 * Draws a small client overlay from the AdaptiveManager's state: a header, current and average
 * FPS, the optimization level, and a count of active optimizations. render computes the box size
 * from the text lines built by buildHudLines, fills a background rectangle and then draws each
 * line below the previous one. Colours are chosen by appending a code character after a section
 * sign inside each string.
 */
package aslm.notbetable70.mod.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
class HudRenderer(private val adaptiveManager: AdaptiveManager) {
    /**
     * Starts hidden, and ASLMClient's key binding flips it.
     */
    var isVisible: Boolean = false

    fun render(drawContext: class_332, client: class_310) {
        if (!isVisible) return
        // Hide while the debug screen is shown
        if (client.method_53526().method_53536()) return

        val textRenderer = client.field_1772
        val x = 4
        var y = 4
        val lineHeight = 11
        val padding = 3

        val lines = buildHudLines()

        // Calculate width
        val maxWidth = lines.maxOf { textRenderer.method_1727(it.string) } + padding * 2
        // With four lines this is 4*11 + 3*2 = 50, so the background runs from y 1 to y 51 while
        // the text starts at y 4, 15, 26 and 37.
        val totalHeight = lines.size * lineHeight + padding * 2

        // Draw background
        drawContext.method_25294(
            x - padding,
            y - padding,
            x + maxWidth,
            y + totalHeight - padding,
            0x88000000.toInt()
        )

        // Draw lines
        for (line in lines) {
            // The hex literal does not fit in Int, so Kotlin types it as Long; toInt keeps the
            // same 32 bits for the colour argument.
            drawContext.method_51439(textRenderer, line, x, y, 0xFFFFFFFF.toInt(), true)
            y += lineHeight
        }
    }

    private fun buildHudLines(): List<class_2561> {
        val level = adaptiveManager.optimizationLevel
        val fps = adaptiveManager.currentFps
        val avgFps = adaptiveManager.averageFps

        val lines = mutableListOf<class_2561>()

        // Header
        lines.add(class_2561.method_43470("\u00a76\u00a7lASLM \u00a7r\u00a77Client"))

        // FPS line
        val fpsColor = getFpsColor(fps)
        // toInt truncates while the format below rounds, so an average of 59.6 shows as "60" but
        // gets the colour for 59.
        val avgColor = getFpsColor(avgFps.toInt())
        lines.add(class_2561.method_43470("\u00a77FPS: \u00a7${fpsColor}${fps} \u00a77(avg: \u00a7${avgColor}${String.format("%.0f", avgFps)}\u00a77)"))

        // Optimization level
        val levelColor = getLevelColor(level)
        lines.add(class_2561.method_43470("\u00a77Level: \u00a7${levelColor}${level.label}"))

        // Active optimizations summary
        var activeCount = 0
        // Eight checks in total: at MODERATE with every config flag on, six are active, because
        // sounds and sky switch on only at AGGRESSIVE.
        if (adaptiveManager.shouldReduceParticles()) activeCount++
        if (adaptiveManager.getEntityRenderDistanceMultiplier() < 1.0f) activeCount++
        if (adaptiveManager.shouldPrioritizeNearbyChunks()) activeCount++
        if (adaptiveManager.getFogDistanceMultiplier() < 1.0f) activeCount++
        if (adaptiveManager.getTerrainDetailMultiplier() < 1.0f) activeCount++
        if (adaptiveManager.shouldThrottleSounds()) activeCount++
        if (adaptiveManager.getAnimationSpeedMultiplier() < 1.0f) activeCount++
        if (adaptiveManager.shouldReduceSkyRendering()) activeCount++

        lines.add(class_2561.method_43470("\u00a77Active: \u00a7f$activeCount \u00a77optimizations"))

        return lines
    }

    /**
     * These FPS cut-offs are fixed here and do not follow the config thresholds that decide the
     * level.
     */
    private fun getFpsColor(fps: Int): Char = when {
        fps >= 60 -> 'a'  // Green
        fps >= 30 -> 'e'  // Yellow
        fps >= 15 -> '6'  // Gold
        else -> 'c'       // Red
    }

    private fun getLevelColor(level: OptimizationLevel): Char = when (level) {
        OptimizationLevel.OFF -> 'a'       // Green
        OptimizationLevel.LIGHT -> 'e'     // Yellow
        OptimizationLevel.MODERATE -> '6'  // Gold
        OptimizationLevel.AGGRESSIVE -> 'c' // Red
        OptimizationLevel.MAXIMUM -> '4'   // Dark red
    }
}
