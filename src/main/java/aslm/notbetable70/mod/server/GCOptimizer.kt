package aslm.notbetable70.mod.server

import aslm.notbetable70.mod.config.ASLMConfig
import org.slf4j.LoggerFactory
import java.lang.management.GarbageCollectorMXBean
import java.lang.management.ManagementFactory

/**
 * GC Optimizer — Monitors garbage collection activity and sends GC hints
 * when memory usage is high under heavy load.
 */
class GCOptimizer(private val config: ASLMConfig) {
    private val logger = LoggerFactory.getLogger("aslm/gc")

    // Memory pressure tracking
    private val gcBeans: List<GarbageCollectorMXBean> = ManagementFactory.getGarbageCollectorMXBeans()
    private var lastGcCount = 0L
    private var lastGcTime = 0L
    private var ticksSinceLastHint = 0

    // Statistics
    var gcCountDelta = 0L
        private set
    var gcTimeDelta = 0L
        private set
    var hintsSent = 0
        private set

    companion object {
        // Send GC hint every N ticks under heavy load
        private const val GC_HINT_INTERVAL = 600 // ~30 seconds

        // Memory threshold for GC hints (%)
        private const val MEMORY_THRESHOLD_PERCENT = 85.0
    }

    /**
     * Monitors GC activity and sends hints when beneficial.
     */
    fun onTick(loadLevel: ServerLoadLevel) {
        if (!config.gcOptimizationEnabled) return

        // This also grows while load is low, so a hint can fire on the first HEAVY tick.
        ticksSinceLastHint++

        // Track GC statistics
        var currentCount = 0L
        for (gcBean in gcBeans) {
            currentCount += gcBean.collectionCount
        }

        var currentTime = 0L
        for (gcBean in gcBeans) {
            currentTime += gcBean.collectionTime
        }

        // Bean totals are cumulative, so these are per-tick deltas. On the first call they hold
        // the full totals because the last values start at 0.
        gcCountDelta = currentCount - lastGcCount
        gcTimeDelta = currentTime - lastGcTime
        lastGcCount = currentCount
        lastGcTime = currentTime

        // Send GC hint under heavy load when memory is high
        if (loadLevel.ordinal >= ServerLoadLevel.HEAVY.ordinal && ticksSinceLastHint >= GC_HINT_INTERVAL) {
            // Only HEAVY and CRITICAL reach here, because the check relies on enum order. E.g. 900
            // MB used of a 1024 MB max is about 87.9%, which is above the 85% threshold.
            val runtime = Runtime.getRuntime()
            val usedPercent = (runtime.totalMemory() - runtime.freeMemory()).toDouble() /
                    runtime.maxMemory() * 100.0

            // The counter resets only when a hint is sent. Once past 600 ticks, memory is
            // rechecked every tick until it exceeds the threshold.
            if (usedPercent > MEMORY_THRESHOLD_PERCENT) {
                System.gc()
                hintsSent++
                ticksSinceLastHint = 0
                logger.debug("[ASLM] GC hint sent (memory usage: {}%)", "%.1f".format(usedPercent))
            }
        }
    }

    /**
     * Get a summary of recent GC activity for monitoring.
     */
    fun getGcPauseSummary(): String {
        // Reports only the deltas from the last onTick, not running totals.
        return "GC: ${gcCountDelta} collections, ${gcTimeDelta}ms total"
    }
}
