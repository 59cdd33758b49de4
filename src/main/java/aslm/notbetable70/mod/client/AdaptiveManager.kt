/*
 * Measures client frame rate, maps the rolling average onto an OptimizationLevel, and exposes that
 * level as per-feature switches and multipliers. onClientTick drives everything: it samples FPS
 * every 5 ticks into a 20-sample window and re-evaluates the level every 20 ticks, optionally
 * lowering render distance. Every public getter reads only the cached optimizationLevel and a
 * config flag, so callers see changes at most once per second. Config thresholds and flags are
 * read live, and applyProfile writes to and saves that same config.
 */
package aslm.notbetable70.mod.client

import aslm.notbetable70.mod.config.ASLMConfig
import aslm.notbetable70.mod.config.ASLMProfile

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
class AdaptiveManager(private val config: ASLMConfig) {
    // ── Client-side metrics ──
    var currentFps: Int = 60
        private set
    /**
     * Starts at 60 so the level is OFF until real samples arrive.
     */
    var averageFps: Double = 60.0
        private set
    var optimizationLevel: OptimizationLevel = OptimizationLevel.OFF
        private set

    private var tickCounter: Long = 0
    /**
     * -1 marks that no render distance has been written yet.
     */
    private var lastRenderDistance: Int = -1
    /**
     * 20 samples taken every 5 ticks cover the last 100 ticks.
     */
    private val fpsSamples = ArrayDeque<Int>(FPS_SAMPLE_COUNT)

    companion object {
        private const val FPS_SAMPLE_COUNT = 20
    }

    fun onClientTick(client: class_310) {
        // While disabled, tickCounter stops and optimizationLevel keeps its last value.
        if (!config.adaptiveManagementEnabled) return

        tickCounter++

        // Sample FPS every 5 ticks
        if (tickCounter % 5 == 0L) {
            sampleFps(client)
        }

        // Apply optimizations every 20 ticks (1 second)
        if (tickCounter % 20 == 0L) {
            // At tick 20, 40 and so on, the %5 check above has already run, so the level uses a
            // sample from this same tick.
            applyOptimizations(client)
        }
    }

    private fun sampleFps(client: class_310) {
        currentFps = client.method_47599()
        fpsSamples.addLast(currentFps)
        // Dropping the oldest sample keeps the window at FPS_SAMPLE_COUNT entries.
        if (fpsSamples.size > FPS_SAMPLE_COUNT) {
            fpsSamples.removeFirst()
        }
        averageFps = if (fpsSamples.isNotEmpty()) {
            fpsSamples.average()
        } else {
            currentFps.toDouble()
        }
    }

    private fun applyOptimizations(client: class_310) {
        // The level is recomputed even when adaptive render distance is off, because the public
        // getters depend on it.
        optimizationLevel = determineOptimizationLevel()

        // Apply adaptive render distance
        if (config.adaptiveRenderDistance) {
            val suggestedRD = calculateRenderDistance(client)
            val currentRD = client.field_1690.method_42503().method_41753()
            // A value that was already written once is not written again, even if the distance has
            // been changed back since.
            if (suggestedRD != currentRD && suggestedRD != lastRenderDistance) {
                lastRenderDistance = suggestedRD
                client.field_1690.method_42503().method_41748(suggestedRD)
            }
        }
    }

    // ═══════════════════════════════════════════════════════
    //  Public API
    // ═══════════════════════════════════════════════════════

    fun shouldReduceParticles(): Boolean {
        if (!config.particleThrottling) return false
        // The >= comparisons follow the declaration order of OptimizationLevel's enum constants.
        return optimizationLevel >= OptimizationLevel.MODERATE
    }

    fun getEntityRenderDistanceMultiplier(): Float {
        if (!config.entityRenderCulling) return 1.0f
        return when (optimizationLevel) {
            OptimizationLevel.OFF -> 1.0f
            OptimizationLevel.LIGHT -> 0.85f
            OptimizationLevel.MODERATE -> 0.65f
            OptimizationLevel.AGGRESSIVE -> 0.45f
            OptimizationLevel.MAXIMUM -> 0.30f
        }
    }

    fun shouldPrioritizeNearbyChunks(): Boolean {
        return config.chunkLoadingPriority && optimizationLevel >= OptimizationLevel.MODERATE
    }

    fun getFogDistanceMultiplier(): Float {
        if (!config.fogReduction) return 1.0f
        return when (optimizationLevel) {
            OptimizationLevel.OFF -> 1.0f
            OptimizationLevel.LIGHT -> 0.90f
            OptimizationLevel.MODERATE -> 0.70f
            OptimizationLevel.AGGRESSIVE -> 0.50f
            OptimizationLevel.MAXIMUM -> 0.30f
        }
    }

    fun getTerrainDetailMultiplier(): Float {
        if (!config.terrainDetailReduction) return 1.0f
        return when (optimizationLevel) {
            OptimizationLevel.OFF -> 1.0f
            OptimizationLevel.LIGHT -> 0.90f
            OptimizationLevel.MODERATE -> 0.75f
            OptimizationLevel.AGGRESSIVE -> 0.50f
            OptimizationLevel.MAXIMUM -> 0.35f
        }
    }

    fun shouldThrottleSounds(): Boolean {
        if (!config.soundThrottling) return false
        return optimizationLevel >= OptimizationLevel.AGGRESSIVE
    }

    fun getAnimationSpeedMultiplier(): Float {
        if (!config.animationReduction) return 1.0f
        return when (optimizationLevel) {
            OptimizationLevel.OFF -> 1.0f
            // LIGHT keeps full speed, so animation reduction first counts as active at MODERATE.
            OptimizationLevel.LIGHT -> 1.0f
            OptimizationLevel.MODERATE -> 0.80f
            OptimizationLevel.AGGRESSIVE -> 0.60f
            OptimizationLevel.MAXIMUM -> 0.40f
        }
    }

    fun shouldReduceSkyRendering(): Boolean {
        if (!config.skyRenderingReduction) return false
        return optimizationLevel >= OptimizationLevel.AGGRESSIVE
    }

    /**
     * Apply a specific profile.
     */
    fun applyProfile(profile: ASLMProfile) {
        // The profile name is set after apply, so the saved file records it together with the
        // profile's values.
        profile.apply(config)
        config.activeProfile = profile.name
        config.save()
    }

    private fun determineOptimizationLevel(): OptimizationLevel {
        return when {
            // Checks run from the highest threshold down; for example, with thresholds 60/45/30/20
            // an average of 38 fails the first two checks and lands on MODERATE.
            averageFps >= config.fpsThresholdHigh -> OptimizationLevel.OFF
            averageFps >= config.fpsThresholdMedium -> OptimizationLevel.LIGHT
            averageFps >= config.fpsThresholdLow -> OptimizationLevel.MODERATE
            averageFps >= config.fpsThresholdCritical -> OptimizationLevel.AGGRESSIVE
            else -> OptimizationLevel.MAXIMUM
        }
    }

    private fun calculateRenderDistance(client: class_310): Int {
        val currentRD = client.field_1690.method_42503().method_41753()
        val maxRD = config.maxRenderDistance
        val minRD = config.minRenderDistance

        // The result never exceeds currentRD, so this only lowers distance; for example, with max
        // 16 and min 4, AGGRESSIVE gives (16*0.35).toInt() = 5, so a current 12 becomes 5.
        return when (optimizationLevel) {
            OptimizationLevel.OFF -> currentRD.coerceAtMost(maxRD)
            OptimizationLevel.LIGHT -> currentRD.coerceAtMost((maxRD * 0.75).toInt().coerceAtLeast(minRD))
            OptimizationLevel.MODERATE -> currentRD.coerceAtMost((maxRD * 0.50).toInt().coerceAtLeast(minRD))
            OptimizationLevel.AGGRESSIVE -> currentRD.coerceAtMost((maxRD * 0.35).toInt().coerceAtLeast(minRD))
            OptimizationLevel.MAXIMUM -> currentRD.coerceAtMost(minRD)
        }
    }
}
