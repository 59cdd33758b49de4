/*
 * Drives one boss bar shared by every subscribed player, showing TPS, MSPT, load level, entity
 * count, player count and memory use. Players join or leave the bar through togglePlayer and
 * removePlayer, which also keep the subscribedPlayers set in step. update, called with a
 * MetricsCollector, decides whether the bar is visible and rewrites its text, color and fill.
 * Visibility is one flag for the whole bar, so hiding it hides it from every subscriber at once.
 */
package aslm.notbetable70.mod.server

import aslm.notbetable70.mod.config.ASLMConfig

import net.minecraft.class_1259
import net.minecraft.class_2561
import net.minecraft.class_3213
import net.minecraft.class_3222

import org.slf4j.LoggerFactory

/**
 * Persistent ServerBossBar dashboard showing real-time performance metrics.
 * Automatically hides when server is healthy (if dashboardAutoHide is enabled).
 */
class BossBarDashboard(private val config: ASLMConfig) {
    private val logger = LoggerFactory.getLogger("aslm/dashboard")
    /**
     * The bar starts hidden, and update is the only place that makes it visible.
     */
    private val bossBar = class_3213(
        class_2561.method_43470("ASLM Loading..."),
        class_1259.class_1260.field_5785,
        class_1259.class_1261.field_5791
    ).apply { method_14091(false) }

    // Track which players have explicitly enabled the dashboard
    private val subscribedPlayers = mutableSetOf<String>()

    /**
     * Called periodically to update dashboard display.
     */
    fun update(metrics: MetricsCollector) {
        // The hide checks run in this order: feature disabled, no subscribers, then auto-hide on
        // HEALTHY. Each one hides the bar and skips the text update, so the last text shown stays
        // until the next visible update.
        if (!config.dashboardEnabled) {
            bossBar.method_14091(false)
            return
        }

        // Auto-hide logic
        if (subscribedPlayers.isEmpty()) {
            bossBar.method_14091(false)
            return
        }

        if (config.dashboardAutoHide && metrics.loadLevel == ServerLoadLevel.HEALTHY) {
            bossBar.method_14091(false)
            return
        }

        // Show and update dashboard
        bossBar.method_14091(true)

        // Rounds to one decimal, so 19.96 TPS shows as 20.0, while its color is still picked from
        // the unrounded 19.96.
        val tpsStr = "%.1f".format(metrics.currentTps)
        val msptStr = "%.1f".format(metrics.averageMspt)
        val level = metrics.loadLevel

        // Build dashboard text
        val text = buildString {
            append("§lASLM §r§7| ")
            // Each value is preceded by a § color code chosen from its raw number; for example, a
            // TPS of 17.2 gives §e.
            append("TPS: §${getTpsColor(metrics.currentTps)}$tpsStr ")
            append("§7| MSPT: §${getMsptColor(metrics.averageMspt)}$msptStr ")
            append("§7| ${getLoadPrefix(level)}${level.label} ")
            append("§7| §fE:${metrics.entityCount} P:${metrics.playerCount} ")
            append("M:${metrics.memoryUsagePercent.toInt()}%")
        }

        bossBar.method_5413(class_2561.method_43470(text))

        // Update color based on level
        bossBar.method_5416(when (level) {
            // LIGHT and MODERATE share one color, as do HEAVY and CRITICAL. HEALTHY reuses the
            // color the bar was built with.
            ServerLoadLevel.HEALTHY -> class_1259.class_1260.field_5785
            ServerLoadLevel.LIGHT -> class_1259.class_1260.field_5782
            ServerLoadLevel.MODERATE -> class_1259.class_1260.field_5782
            ServerLoadLevel.HEAVY -> class_1259.class_1260.field_5784
            ServerLoadLevel.CRITICAL -> class_1259.class_1260.field_5784
        })

        // Update progress (represents TPS health)
        bossBar.method_5408((metrics.currentTps / 20.0).toFloat().coerceIn(0f, 1f))
    }

    /**
     * Toggle dashboard visibility for a specific player.
     */
    fun togglePlayer(player: class_3222): Boolean {
        val uuid = player.method_5845()
        // The player joins or leaves the bar here at once, but whether the bar is showing is left
        // to the next update.
        return if (subscribedPlayers.contains(uuid)) {
            subscribedPlayers.remove(uuid)
            bossBar.method_14089(player)
            false
        } else {
            subscribedPlayers.add(uuid)
            bossBar.method_14088(player)
            true
        }
    }

    /**
     * Remove a player from the dashboard.
     */
    fun removePlayer(player: class_3222) {
        subscribedPlayers.remove(player.method_5845())
        bossBar.method_14089(player)
    }

    /**
     * Check if a player has the dashboard enabled.
     */
    fun isPlayerSubscribed(player: class_3222): Boolean {
        return subscribedPlayers.contains(player.method_5845())
    }

    /**
     * Remove all players and hide the dashboard.
     */
    fun cleanup() {
        // Clears the bar's players and hides it before forgetting subscribers, so update keeps it
        // hidden until someone toggles it on again.
        bossBar.method_14094()
        bossBar.method_14091(false)
        subscribedPlayers.clear()
    }

    private fun getTpsColor(tps: Double): Char {
        return when {
            // Each bound includes its own value: exactly 19.0 gives 'a', and 14.99 falls through
            // to '6'.
            tps >= 19.0 -> 'a'
            tps >= 15.0 -> 'e'
            tps >= 10.0 -> '6'
            else -> 'c'
        }
    }

    private fun getMsptColor(mspt: Double): Char {
        return when {
            // Here lower is better, so each bound is an upper limit: 50.0 ms gives 'a' and 50.1 ms
            // gives 'e'.
            mspt <= 50.0 -> 'a'
            mspt <= 80.0 -> 'e'
            mspt <= 100.0 -> '6'
            else -> 'c'
        }
    }

    private fun getLoadPrefix(level: ServerLoadLevel): String {
        return when (level) {
            ServerLoadLevel.HEALTHY -> "§a"
            ServerLoadLevel.LIGHT -> "§e"
            ServerLoadLevel.MODERATE -> "§6"
            ServerLoadLevel.HEAVY -> "§c"
            // CRITICAL is the only level that adds bold (§l) after its color code.
            ServerLoadLevel.CRITICAL -> "§4§l"
        }
    }
}
