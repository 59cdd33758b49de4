package aslm.notbetable70.mod.server

import aslm.notbetable70.mod.config.ASLMConfig

import net.minecraft.class_1928
import net.minecraft.server.MinecraftServer

import org.slf4j.LoggerFactory

/**
 * Mildly throttles chunk ticking speed under high server load.
 * Uses world gamerule randomTickSpeed to reduce block updates temporarily.
 * Only activates at MODERATE+ load levels.
 */
class ChunkTickThrottler(
    private val config: ASLMConfig,
    private val densityTracker: PlayerDensityTracker
) {
    private val logger = LoggerFactory.getLogger("aslm/chunkthrottle")

    // Original gamerule values (restored when load decreases)
    private val originalTickSpeeds = mutableMapOf<String, Int>()
    private var isThrottling = false
    private var throttledWorldCount = 0

    /**
     * Called each optimization cycle to adjust chunk tick speed.
     */
    fun update(server: MinecraftServer, loadLevel: ServerLoadLevel) {
        // Turning the feature off while throttled restores the saved values on the next cycle.
        if (!config.chunkThrottlingEnabled) {
            if (isThrottling) restoreAll(server)
            return
        }

        when {
            // Relies on MODERATE and every heavier level being declared after it in
            // ServerLoadLevel. Reordering the enum changes which levels throttle.
            loadLevel.ordinal >= ServerLoadLevel.MODERATE.ordinal -> {
                throttle(server, loadLevel)
            }
            isThrottling -> {
                restoreAll(server)
            }
        }
    }

    private fun throttle(server: MinecraftServer, loadLevel: ServerLoadLevel) {
        val targetSpeed = getTargetRandomTickSpeed(loadLevel)
        var count = 0

        // Save original values before lowering any: worlds can share one rule store, and a later
        // world would otherwise record the value already lowered for an earlier one.
        for (world in server.method_3738()) {
            val worldKey = world.method_27983().method_29177().toString()
            if (!originalTickSpeeds.containsKey(worldKey)) {
                originalTickSpeeds[worldKey] = world.method_64395().method_20746(class_1928.field_19399).method_20763()
            }
        }

        for (world in server.method_3738()) {
            val worldKey = world.method_27983().method_29177().toString()
            val currentSpeed = world.method_64395().method_20746(class_1928.field_19399).method_20763()

            // Only reduce if current speed is higher than target
            if (currentSpeed > targetSpeed) {
                world.method_64395().method_20746(class_1928.field_19399).method_35236(targetSpeed, server)
            }
            if (minOf(currentSpeed, targetSpeed) < originalTickSpeeds.getValue(worldKey)) count++
        }

        // Set even when no world is held below its original (count 0), so restoreAll still runs
        // later and writes back the recorded values.
        isThrottling = true
        throttledWorldCount = count
    }

    private fun restoreAll(server: MinecraftServer) {
        for (world in server.method_3738()) {
            val worldKey = world.method_27983().method_29177().toString()
            // Worlds with no recorded value, such as one first seen after throttling began, are
            // left untouched.
            val original = originalTickSpeeds[worldKey] ?: continue

            world.method_64395().method_20746(class_1928.field_19399).method_35236(original, server)
        }

        // Clearing makes the next throttle capture fresh originals, including manual changes made
        // in between.
        originalTickSpeeds.clear()
        isThrottling = false
        throttledWorldCount = 0
    }

    /**
     * Determine target random tick speed based on load level.
     * MODERATE → 2, HEAVY → 1, CRITICAL → 0
     */
    private fun getTargetRandomTickSpeed(loadLevel: ServerLoadLevel): Int {
        return when (loadLevel) {
            // HEALTHY and LIGHT never reach throttle because update calls it only from MODERATE
            // upward. These branches keep the when exhaustive.
            ServerLoadLevel.HEALTHY -> 3 // Default
            ServerLoadLevel.LIGHT -> 3
            ServerLoadLevel.MODERATE -> 2
            ServerLoadLevel.HEAVY -> 1
            ServerLoadLevel.CRITICAL -> 0
        }
    }

    /**
     * Get current throttling status.
     */
    fun isCurrentlyThrottling(): Boolean = isThrottling
    fun getThrottledWorldCount(): Int = throttledWorldCount

    /**
     * Cleanup - restore all worlds to original state.
     */
    fun cleanup(server: MinecraftServer) {
        if (isThrottling) restoreAll(server)
    }
}
