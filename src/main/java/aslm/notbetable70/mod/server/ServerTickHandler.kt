/*
 * Hooks Fabric's server tick start and end events to drive metrics, redstone throttling, load
 * balancing and the boss-bar dashboard. Tick start resets per-tick state unconditionally. Tick end
 * runs only when server optimizations are enabled and counts its own ticks to schedule the
 * periodic work.
 */
package aslm.notbetable70.mod.server

import aslm.notbetable70.mod.config.ASLMConfig
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.server.MinecraftServer
import org.slf4j.LoggerFactory

/**
 * Event hooks for server tick events.
 */
class ServerTickHandler(
    private val config: ASLMConfig,
    private val loadBalancer: LoadBalancer,
    private val dashboard: BossBarDashboard
) {
    private val logger = LoggerFactory.getLogger("aslm/tick")
    private val metrics = loadBalancer.metrics
    /**
     * Counts only enabled tick ends, so the periodic schedules pause while optimizations are
     * disabled.
     */
    private var tickCounter = 0L

    fun register() {
        ServerTickEvents.START_SERVER_TICK.register { server ->
            onTickStart(server)
        }
        ServerTickEvents.END_SERVER_TICK.register { server ->
            onTickEnd(server)
        }
        logger.info("[ASLM] Server tick handler registered")
    }

    private fun onTickStart(server: MinecraftServer) {
        // Runs even when optimizations are disabled, so per-tick throttle budgets are reset every
        // tick.
        metrics.onTickStart()
        loadBalancer.redstoneThrottler.onTickStart()
    }

    private fun onTickEnd(server: MinecraftServer) {
        if (!config.serverOptimizationsEnabled) return

        tickCounter++
        metrics.onTickEnd(server)
        loadBalancer.onTick(server)

        // Periodic full optimization cycle
        if (tickCounter % config.serverTickInterval == 0L) {
            // With a serverTickInterval of 20, this runs on counted ticks 20, 40, 60 and so on.
            loadBalancer.onOptimizationCycle(server)
        }

        // Update boss bar every 10 ticks
        if (tickCounter % 10 == 0L) {
            // Runs on counted ticks 10, 20, 30 and so on, after this tick's metrics were recorded.
            dashboard.update(metrics)
        }
    }
}
