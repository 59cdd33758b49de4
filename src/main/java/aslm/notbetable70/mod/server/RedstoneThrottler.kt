/*
 * Gives each flagged chunk a per-tick allowance of redstone updates that shrinks as load rises,
 * and refuses updates past it. onTickStart must run at the start of every tick to reset the
 * allowances and the throttled count. shouldAllowRedstoneUpdate spends the allowances.
 * notifyOperators logs the count gathered since the last reset.
 */
package aslm.notbetable70.mod.server

import aslm.notbetable70.mod.config.ASLMConfig
import net.minecraft.class_1923
import net.minecraft.server.MinecraftServer
import org.slf4j.LoggerFactory

/**
 * Throttles redstone updates in chunks that exceed the
 * configured threshold to keep server TPS healthy.
 */
class RedstoneThrottler(
    private val config: ASLMConfig,
    private val analyzer: RedstoneAnalyzer
) {
    private val logger = LoggerFactory.getLogger("aslm/redstone-throttle")

    private val tickBudgets = mutableMapOf<Long, Int>()
    var throttledUpdates = 0
        private set

    fun onTickStart() {
        tickBudgets.clear()
        throttledUpdates = 0
    }

    /**
     * Returns true if redstone update should proceed, false if throttled.
     */
    fun shouldAllowRedstoneUpdate(chunkPos: class_1923, loadLevel: ServerLoadLevel): Boolean {
        if (!config.redstoneThrottlingEnabled) return true
        if (loadLevel == ServerLoadLevel.HEALTHY) return true
        val key = chunkPos.method_8324()
        // Only chunks flagged in the analyzer's last window are limited.
        if (!analyzer.isChunkFlagged(chunkPos)) return true

        // The first call for a chunk in a tick sets its budget. At HEAVY, ten updates pass and the
        // eleventh and later calls return false until onTickStart clears the map.
        val budget = tickBudgets.getOrPut(key) {
            getTickBudget(loadLevel)
        }
        return if (budget <= 0) {
            // Refused calls leave the budget at zero.
            throttledUpdates++
            false
        } else {
            tickBudgets[key] = budget - 1
            true
        }
    }

    /**
     * Smaller budgets mean stricter throttling as load worsens.
     */
    private fun getTickBudget(loadLevel: ServerLoadLevel): Int = when (loadLevel) {
        ServerLoadLevel.HEALTHY  -> Int.MAX_VALUE
        ServerLoadLevel.LIGHT    -> 50
        ServerLoadLevel.MODERATE -> 25
        ServerLoadLevel.HEAVY    -> 10
        ServerLoadLevel.CRITICAL -> 2
    }

    fun notifyOperators(server: MinecraftServer) {
        val flaggedCount = analyzer.flaggedChunkCount
        // Logs only when chunks are flagged and at least one update was refused this tick.
        if (flaggedCount > 0 && throttledUpdates > 0) {
            logger.info("[ASLM] Throttled {} redstone updates across {} flagged chunks",
                throttledUpdates, flaggedCount)
        }
    }
}
