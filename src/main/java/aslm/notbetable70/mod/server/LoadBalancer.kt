package aslm.notbetable70.mod.server

import aslm.notbetable70.mod.config.ASLMConfig
import net.minecraft.server.MinecraftServer
import org.slf4j.LoggerFactory

/**
 * Central coordinator that orchestrates all dynamic load-balancing subsystems.
 *
 * The LoadBalancer ties together the MetricsCollector (TPS/MSPT), player density
 * tracking, entity hibernation, entity scheduling, chunk throttling, redstone
 * analysis and GC optimization into a single decision-making layer. The
 * subsystems receive the current [ServerLoadLevel] on each optimization cycle.
 */
class LoadBalancer(
    private val config: ASLMConfig,
    val metrics: MetricsCollector,
    val densityTracker: PlayerDensityTracker,
    val entityHibernation: EntityHibernation,
    val entityScheduler: EntityScheduler,
    val chunkThrottler: ChunkTickThrottler,
    val redstoneAnalyzer: RedstoneAnalyzer,
    val redstoneThrottler: RedstoneThrottler,
    val gcOptimizer: GCOptimizer
) {
    private val logger = LoggerFactory.getLogger("aslm/loadbalancer")

    /** Track the last load level to detect transitions */
    private var lastLoggedLevel: ServerLoadLevel? = null

    /**
     * Per-tick update of the subsystems.
     * Updates player density tracking and starts per-tick analysis.
     */
    fun onTick(server: MinecraftServer) {
        // When disabled, no subsystem gets its tick, so their tick counters and analysis stop
        // advancing.
        if (!config.serverOptimizationsEnabled) return

        // Update player density clusters
        densityTracker.onTick(server)

        // Start per-tick redstone analysis
        redstoneAnalyzer.onTick(server)

        // Per-tick entity scheduling
        entityScheduler.onTick(server)
    }

    /**
     * Load evaluation and action decisions.
     * This is where the dynamic TPS-responsive behavior lives.
     */
    fun onOptimizationCycle(server: MinecraftServer) {
        if (!config.serverOptimizationsEnabled) return

        // Read once so every subsystem in this cycle, and the transition log, act on the same
        // level.
        val loadLevel = metrics.loadLevel

        // Log load level transitions
        if (loadLevel != lastLoggedLevel) {
            // On the first cycle the previous level is null, so a change from "Unknown" is always
            // logged, even to HEALTHY.
            val oldLabel = lastLoggedLevel?.label ?: "Unknown"
            // The numbers are formatted before logging because SLF4J placeholders take no format
            // specifiers. String.format uses the default locale, so the decimal separator may be a
            // comma.
            logger.info("[ASLM] Server load level changed: {} -> {} (TPS: {}, MSPT: {})",
                oldLabel,
                loadLevel.label,
                "%.1f".format(metrics.currentTps),
                "%.1f".format(metrics.averageMspt))
            // Stored after logging so each change is logged once, not on every cycle at the same
            // level.
            lastLoggedLevel = loadLevel
        }

        // Apply entity hibernation
        entityHibernation.update(server, loadLevel)

        // Apply chunk throttling
        chunkThrottler.update(server, loadLevel)

        // Notify operators of sustained high redstone load
        redstoneThrottler.notifyOperators(server)

        // Apply GC optimization
        gcOptimizer.onTick(loadLevel)

        // Reset the entity scheduler interval counters
        entityScheduler.resetCounters()
    }

    // ================================================================
    // Detailed status reporting
    // ================================================================

    /**
     * Generate a comprehensive status summary.
     *
     * @return List of status lines with color codes
     */
    fun getStatusSummary(): List<String> {
        val lines = mutableListOf<String>()
        // Read once so the colour and label on the load line describe the same level.
        val level = metrics.loadLevel

        lines.add("§6═══ ASLM Server Status ═══")
        // '§' plus one character is a Minecraft formatting code. The helpers below return only
        // that character.
        lines.add("§7TPS: §${getTpsColor(metrics.currentTps)}${"%.1f".format(metrics.currentTps)} §7| MSPT: §${getMsptColor(metrics.averageMspt)}${"%.1f".format(metrics.averageMspt)}")
        lines.add("§7Load Level: §${getLoadColor(level)}${level.label}")
        lines.add("§7Players: §f${metrics.playerCount} §7| Entities: §f${metrics.entityCount} §7| Chunks: §f${metrics.loadedChunkCount}")
        lines.add("§7Memory: §f${metrics.memoryUsedMb}/${metrics.memoryMaxMb} MB §7(§f${"%.0f".format(metrics.memoryUsagePercent)}%§7)")
        lines.add("")
        lines.add("§6── Active Optimizations ──")

        // Disabled features are left out of the summary rather than listed as off.
        if (config.entityHibernationEnabled) {
            lines.add("§7Entity Hibernation: §a${entityHibernation.hibernatedCount}§7/${entityHibernation.totalMobCount} mobs hibernated")
        }
        if (config.entitySchedulingEnabled) {
            // Counts skips since the last optimization cycle, which resets the scheduler counters
            // as its final step.
            lines.add("§7Entity Scheduling: §a${entityScheduler.scheduledSkips} §7skips this cycle")
        }
        if (config.chunkThrottlingEnabled) {
            val activeLabel = if (chunkThrottler.isCurrentlyThrottling()) "§aActive §7(${chunkThrottler.getThrottledWorldCount()} worlds)" else "§7Idle"
            lines.add("§7Chunk Throttling: $activeLabel")
        }
        if (config.redstoneThrottlingEnabled) {
            lines.add("§7Redstone: §a${redstoneAnalyzer.flaggedChunkCount} §7flagged chunks, §a${redstoneThrottler.throttledUpdates} §7throttled")
        }
        if (config.gcOptimizationEnabled) {
            lines.add("§7GC: §f${gcOptimizer.getGcPauseSummary()}")
        }

        return lines
    }

    /**
     * Lower bounds are inclusive and checked from the top, so the branch order matters. For
     * example, 19.0 is green and 18.9 is yellow.
     */
    private fun getTpsColor(tps: Double): Char = when {
        tps >= 19.0 -> 'a'
        tps >= 15.0 -> 'e'
        tps >= 10.0 -> '6'
        else -> 'c'
    }

    /**
     * 50 ms is the budget of one tick at 20 TPS (1000 / 20). Upper bounds are inclusive.
     */
    private fun getMsptColor(mspt: Double): Char = when {
        mspt <= 50.0 -> 'a'
        mspt <= 80.0 -> 'e'
        mspt <= 100.0 -> '6'
        else -> 'c'
    }

    /**
     * This has no else branch, so adding a ServerLoadLevel constant is a compile error until it
     * gets a colour here.
     */
    private fun getLoadColor(level: ServerLoadLevel): Char = when (level) {
        ServerLoadLevel.HEALTHY -> 'a'
        ServerLoadLevel.LIGHT -> 'e'
        ServerLoadLevel.MODERATE -> '6'
        ServerLoadLevel.HEAVY -> 'c'
        ServerLoadLevel.CRITICAL -> '4'
    }

    /**
     * Clean up resources used by the load balancer.
     */
    fun cleanup(server: MinecraftServer) {
        // Runs without checking serverOptimizationsEnabled, so it also runs when optimizations are
        // switched off.
        chunkThrottler.cleanup(server)
    }
}
