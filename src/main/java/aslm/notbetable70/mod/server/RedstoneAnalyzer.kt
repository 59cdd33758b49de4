/*
 * Counts redstone updates per chunk key and, on every 20th call to onTick, turns those counts into
 * the set of chunks at or above the configured threshold. recordRedstoneUpdate fills updateCounts.
 * onTick totals, flags and then clears the counts. isChunkFlagged and getFlaggedChunks read the
 * result of the last completed window.
 */
package aslm.notbetable70.mod.server

import aslm.notbetable70.mod.config.ASLMConfig
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.class_1923
import net.minecraft.server.MinecraftServer
import org.slf4j.LoggerFactory

/**
 * Analyzes redstone update frequency per chunk to identify overloaded areas.
 */
class RedstoneAnalyzer(private val config: ASLMConfig) {

    private val logger = LoggerFactory.getLogger("aslm/redstone-analyzer")

    /**
     * Keys come from chunkPos.method_8324(). Counts grow only while throttling is enabled.
     */
    private val updateCounts = ConcurrentHashMap<Long, Int>()
    private val flaggedChunks = mutableSetOf<Long>()
    private var tickCounter = 0L

    var totalUpdatesThisWindow = 0
        private set
    var flaggedChunkCount = 0
        private set

    fun recordRedstoneUpdate(chunkPos: class_1923) {
        if (!config.redstoneThrottlingEnabled) return
        val key = chunkPos.method_8324()
        // The first update for a key stores 1, and each later one adds 1 to the stored count.
        updateCounts.merge(key, 1) { old, new -> old + new }
    }

    fun onTick(server: MinecraftServer) {
        if (!config.redstoneThrottlingEnabled) return
        // The counter only advances while throttling is enabled, so windows fall on the 20th,
        // 40th, and later enabled ticks.
        tickCounter++
        if (tickCounter % 20 != 0L) return

        totalUpdatesThisWindow = 0
        // The flags are rebuilt from scratch, so a chunk that falls under the threshold is
        // unflagged after one window.
        flaggedChunks.clear()
        val threshold = config.redstoneThresholdPerChunk

        for ((chunkKey, count) in updateCounts) {
            totalUpdatesThisWindow += count
            // The comparison is inclusive: with a threshold of 100, exactly 100 updates flags the
            // chunk.
            if (count >= threshold) flaggedChunks.add(chunkKey)
        }
        flaggedChunkCount = flaggedChunks.size

        if (flaggedChunkCount > 0) {
            logger.debug("[ASLM] Redstone: {} chunks flagged ({} total updates)",
                flaggedChunkCount, totalUpdatesThisWindow)
        }
        // Clearing the counts here starts the next window at zero.
        updateCounts.clear()
    }

    fun isChunkFlagged(chunkPos: class_1923): Boolean {
        return flaggedChunks.contains(chunkPos.method_8324())
    }

    /**
     * Returns a copy, so callers cannot alter the analyzer's set.
     */
    fun getFlaggedChunks(): Set<Long> = flaggedChunks.toSet()
}
