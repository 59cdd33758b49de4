package aslm.notbetable70.mod.server

import aslm.notbetable70.mod.config.ASLMConfig
import net.minecraft.server.MinecraftServer
import org.slf4j.LoggerFactory
import java.util.ArrayDeque

/**
 * Collects and computes real-time server performance metrics including TPS, MSPT,
 * entity counts, chunk counts, and memory usage.
 *
 * This collector samples tick times over a rolling window and exposes computed
 * metrics that other server optimization subsystems use to make load-adaptive
 * decisions.
 */
class MetricsCollector(private val config: ASLMConfig) {

    private val logger = LoggerFactory.getLogger("aslm/metrics")

    // ================================================================
    // Rolling sample storage
    // ================================================================

    /** Rolling buffer of recent tick durations in nanoseconds */
    private val tickTimes = ArrayDeque<Long>(SAMPLE_WINDOW)

    /** Computed metrics (updated at the end of each tick) */
    var currentMspt: Double = 0.0
        private set
    var averageMspt: Double = 0.0
        private set
    var minMspt: Double = 0.0
        private set
    var maxMspt: Double = 0.0
        private set
    var currentTps: Double = 20.0
        private set
    var entityCount: Int = 0
        private set
    var loadedChunkCount: Int = 0
        private set
    var playerCount: Int = 0
        private set
    var memoryUsedMb: Long = 0
        private set
    var memoryMaxMb: Long = 0
        private set
    var memoryUsagePercent: Double = 0.0
        private set

    // ================================================================
    // Tick timing state
    // ================================================================

    private var lastTickStartNanos: Long = 0L
    private var lastTickEndNanos: Long = 0L

    // ================================================================
    // Load state classification
    // ================================================================

    var loadLevel: ServerLoadLevel = ServerLoadLevel.HEALTHY
        private set

    // ================================================================
    // Tick hooks
    // ================================================================

    /**
     * Records the tick start timestamp for tick timing.
     */
    fun onTickStart() {
        lastTickStartNanos = System.nanoTime()
    }

    /**
     * Records the tick duration and updates metrics.
     */
    fun onTickEnd(server: MinecraftServer) {
        lastTickEndNanos = System.nanoTime()
        // This expects onTickStart to have run earlier in the same tick. If the start is still 0,
        // the difference is measured from nanoTime's arbitrary origin.
        val tickTimeNanos = lastTickEndNanos - lastTickStartNanos
        val tickTimeMs = tickTimeNanos / 1_000_000.0

        // Add to rolling window
        tickTimes.addLast(tickTimeNanos)
        // Exactly one sample is added per call, so a single removal keeps the window at 100.
        if (tickTimes.size > SAMPLE_WINDOW) {
            tickTimes.removeFirst()
        }

        // Update running metrics
        currentMspt = tickTimeMs

        // Always true here, since a sample was just added. It also keeps min() and max() from
        // throwing on an empty list.
        if (tickTimes.isNotEmpty()) {
            val samples = tickTimes.map { it / 1_000_000.0 }
            averageMspt = samples.average()
            minMspt = samples.min()
            maxMspt = samples.max()
        }

        // TPS comes from the window average, capped at 20. For example, 40 ms gives 25, capped to
        // 20, and 80 ms gives 12.5. An average of 0 yields 20 instead of dividing by zero.
        currentTps = if (averageMspt > 0) {
            (1000.0 / averageMspt).coerceAtMost(20.0)
        } else 20.0

        // Gather environment metrics
        entityCount = 0
        loadedChunkCount = 0
        for (world in server.method_3738()) {
            entityCount += world.method_27909().count()
            loadedChunkCount += world.method_14178().method_14151()
        }
        playerCount = server.method_3760().method_14571().size

        // Memory usage
        val runtime = Runtime.getRuntime()
        // Integer division truncates to whole MB. For example, 4,294,967,296 bytes gives 4096.
        memoryMaxMb = runtime.maxMemory() / (1024 * 1024)
        memoryUsedMb = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)
        // Guards the division when the maximum rounds down to 0 MB.
        memoryUsagePercent = if (memoryMaxMb > 0) {
            (memoryUsedMb.toDouble() / memoryMaxMb) * 100.0
        } else 0.0

        // Update load level
        loadLevel = determineLoadLevel()
    }

    /**
     * Determine the current server load level based on TPS thresholds.
     */
    private fun determineLoadLevel(): ServerLoadLevel {
        // Checked from highest to lowest, so the config thresholds must be in descending order or
        // later branches never match. TPS never exceeds 20, so a healthy threshold above 20 is
        // never reached.
        return when {
            currentTps >= config.tpsThresholdHealthy -> ServerLoadLevel.HEALTHY
            currentTps >= config.tpsThresholdLight -> ServerLoadLevel.LIGHT
            currentTps >= config.tpsThresholdModerate -> ServerLoadLevel.MODERATE
            currentTps >= config.tpsThresholdHeavy -> ServerLoadLevel.HEAVY
            else -> ServerLoadLevel.CRITICAL
        }
    }

    /**
     * Reset the tick-time metrics and the load level.
     */
    fun reset() {
        // Entity, chunk, player and memory figures are kept. They are refreshed on the next
        // onTickEnd.
        tickTimes.clear()
        currentMspt = 0.0
        averageMspt = 0.0
        minMspt = 0.0
        maxMspt = 0.0
        currentTps = 20.0
        loadLevel = ServerLoadLevel.HEALTHY
    }

    companion object {
        /** Number of tick samples to keep in the rolling average window */
        private const val SAMPLE_WINDOW = 100
    }
}
