package aslm.notbetable70.mod.server

import aslm.notbetable70.mod.config.ASLMConfig
import net.minecraft.class_1296
import net.minecraft.class_1308
import net.minecraft.class_1588
import net.minecraft.server.MinecraftServer
import org.slf4j.LoggerFactory

/**
 * Entity Scheduler — Tick entities at different frequencies based on
 * their distance to the nearest player.
 *
 * Entities far from players don't need to tick as often.
 */
class EntityScheduler(
    private val config: ASLMConfig,
    private val densityTracker: PlayerDensityTracker
) {
    private val logger = LoggerFactory.getLogger("aslm/scheduler")
    private var serverTick: Long = 0

    // Statistics
    var scheduledSkips = 0
        private set

    /**
     * Increments the internal counter used for scheduling.
     */
    fun onTick(server: MinecraftServer) {
        serverTick++
    }

    /**
     * Determine if a specific entity should tick this server tick.
     *
     * @param entity The mob entity to check
     * @param loadLevel Current server load level
     * @return true if the entity should tick, false if it should be skipped
     */
    fun shouldTickEntity(entity: class_1308, loadLevel: ServerLoadLevel): Boolean {
        if (!config.entitySchedulingEnabled) return true

        // At healthy load, everything ticks normally
        if (loadLevel == ServerLoadLevel.HEALTHY) return true

        val pos = entity.method_24515()
        val nearestDist = densityTracker.getDistanceToNearestPlayer(pos)

        // Determine how often this mob should tick based on distance + load
        val interval = getTickInterval(entity, nearestDist, loadLevel)

        // With an interval of 1 the mob ticks every time, so the modulo check is skipped.
        if (interval <= 1) return true

        // Use the tick counter to determine if this entity should tick this tick
        val shouldTick = (serverTick + entity.method_5628()) % interval == 0L

        if (!shouldTick) {
            // This keeps growing across calls until resetCounters clears it.
            scheduledSkips++
        }

        return shouldTick
    }

    /**
     * Calculate how many ticks between updates for this entity.
     *
     * Base intervals:
     * - Hostiles: every tick (always when closer than 24 blocks)
     * - Passive mobs closer than 32 blocks: every 2 ticks
     * - Passive mobs further away: every 3 ticks
     * - Other mobs: every 2 ticks
     *
     * Load level multiplies the interval, capped at 8.
     */
    private fun getTickInterval(entity: class_1308, distToPlayer: Double, loadLevel: ServerLoadLevel): Long {
        if (entity is class_1588 && distToPlayer < 24) {
            // Close hostiles always get full AI
            return 1L
        }

        val baseInterval = when {
            // Far hostiles keep a base of 1, so only the load multiplier slows them.
            entity is class_1588 -> 1L
            entity is class_1296 && distToPlayer < 32 -> 2L
            entity is class_1296 -> 3L
            else -> 2L
        }

        // Apply load level multiplier
        val loadMultiplier = when (loadLevel) {
            ServerLoadLevel.HEALTHY, ServerLoadLevel.LIGHT -> 1L
            ServerLoadLevel.MODERATE -> 2L
            ServerLoadLevel.HEAVY -> 3L
            ServerLoadLevel.CRITICAL -> 4L
        }

        // E.g. a passive mob beyond 32 blocks at CRITICAL gives 3 × 4 = 12, which is capped to 8.
        return (baseInterval * loadMultiplier).coerceAtMost(8L)
    }

    /**
     * Reset skip counter.
     */
    fun resetCounters() {
        scheduledSkips = 0
    }
}
