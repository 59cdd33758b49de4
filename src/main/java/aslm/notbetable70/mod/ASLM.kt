/*
 * Fabric server entry point that loads the config, builds the server subsystems and hands them all
 * to one LoadBalancer, then registers the tick handler, the commands and the lifecycle hooks. The
 * subsystems are built in dependency order: PlayerDensityTracker and RedstoneAnalyzer are each
 * created once and shared by the components that take them. Only config, loadBalancer and
 * dashboard are exposed, read-only from outside, and all are lateinit, so reading them before
 * onInitialize runs throws.
 */
package aslm.notbetable70.mod

import aslm.notbetable70.mod.config.ASLMConfig
import aslm.notbetable70.mod.server.ASLMCommands
import aslm.notbetable70.mod.server.BossBarDashboard
import aslm.notbetable70.mod.server.ChunkTickThrottler
import aslm.notbetable70.mod.server.EntityHibernation
import aslm.notbetable70.mod.server.EntityScheduler
import aslm.notbetable70.mod.server.GCOptimizer
import aslm.notbetable70.mod.server.LoadBalancer
import aslm.notbetable70.mod.server.MetricsCollector
import aslm.notbetable70.mod.server.PlayerDensityTracker
import aslm.notbetable70.mod.server.RedstoneAnalyzer
import aslm.notbetable70.mod.server.RedstoneThrottler
import aslm.notbetable70.mod.server.ServerTickHandler

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents

import org.slf4j.LoggerFactory

object ASLM : ModInitializer {
    private val logger = LoggerFactory.getLogger("aslm")
    const val MOD_ID = "aslm"

    /**
     * reloadConfig changes this object in place through updateFrom instead of reassigning it, so
     * every subsystem keeps holding the same reference.
     */
    lateinit var config: ASLMConfig
        private set
    lateinit var loadBalancer: LoadBalancer
        private set
    lateinit var dashboard: BossBarDashboard
        private set

    private lateinit var tickHandler: ServerTickHandler
    private lateinit var commands: ASLMCommands

    /**
     * Set true on SERVER_STARTED and back to false at the start of SERVER_STOPPING, before the
     * cleanup calls run.
     */
    var isServerReady: Boolean = false
        private set

    override fun onInitialize() {
        logger.info("[ASLM] Initializing Adaptive Server Load Manager...")

        // ── Config ──
        config = ASLMConfig.load()
        logger.info("[ASLM] Config loaded (profile: {})", config.activeProfile)

        // ── Core Systems ──
        val metrics = MetricsCollector(config)
        // A single tracker instance goes to hibernation, scheduler, chunk throttler and the load
        // balancer, so they all read the same density data.
        val densityTracker = PlayerDensityTracker()
        val entityHibernation = EntityHibernation(config, densityTracker)
        val entityScheduler = EntityScheduler(config, densityTracker)
        val chunkThrottler = ChunkTickThrottler(config, densityTracker)
        val redstoneAnalyzer = RedstoneAnalyzer(config)
        val redstoneThrottler = RedstoneThrottler(config, redstoneAnalyzer)
        val gcOptimizer = GCOptimizer(config)

        // ── Load Balancer (orchestrates everything) ──
        loadBalancer = LoadBalancer(
            config, metrics, densityTracker,
            entityHibernation, entityScheduler,
            chunkThrottler, redstoneAnalyzer,
            redstoneThrottler, gcOptimizer
        )

        // ── Dashboard ──
        dashboard = BossBarDashboard(config)

        // ── Tick Handler ──
        tickHandler = ServerTickHandler(config, loadBalancer, dashboard)
        // Registered only after loadBalancer and dashboard exist, because the handler is built
        // with both.
        tickHandler.register()

        // ── Commands ──
        commands = ASLMCommands(loadBalancer, dashboard)
        commands.register()

        // ── Lifecycle Events ──
        ServerLifecycleEvents.SERVER_STARTED.register { server ->
            isServerReady = true
            logger.info("[ASLM] Server started — all systems active")
        }

        ServerLifecycleEvents.SERVER_STOPPING.register { server ->
            isServerReady = false
            // The server from the event is passed to the load balancer cleanup, while the
            // dashboard cleanup takes no arguments.
            loadBalancer.cleanup(server)
            dashboard.cleanup()
            logger.info("[ASLM] Server stopping — cleaned up")
        }

        ServerPlayConnectionEvents.DISCONNECT.register { handler, server ->
            // Clean up dashboard state for disconnecting player
            val player = handler.field_14140
            // Whatever field_14140 holds on the disconnect handler is what gets removed from the
            // dashboard.
            dashboard.removePlayer(player)
        }

        logger.info("[ASLM] Initialization complete")
    }

    /**
     * Reload config from disk.
     */
    fun reloadConfig() {
        // If load throws, the exception leaves this method before updateFrom runs, so the current
        // config stays as it was.
        val newConfig = ASLMConfig.load()
        config.updateFrom(newConfig)
        logger.info("[ASLM] Config reloaded (profile: {})", config.activeProfile)
    }
}
