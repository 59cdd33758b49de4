package aslm.notbetable70.mod.server

import aslm.notbetable70.mod.config.ASLMConfig
import net.minecraft.class_1297
import net.minecraft.class_1308
import net.minecraft.class_1510
import net.minecraft.class_1528
import net.minecraft.class_1657
import net.minecraft.server.MinecraftServer
import org.slf4j.LoggerFactory

/**
 * Entity Hibernation — Marks mobs as hibernated when no players are nearby.
 */
class EntityHibernation(
    private val config: ASLMConfig,
    private val densityTracker: PlayerDensityTracker
) {
    private val logger = LoggerFactory.getLogger("aslm/hibernate")

    // Set of entity IDs that are currently hibernated
    private val hibernatedEntities: MutableSet<Int> = mutableSetOf()

    // Statistics
    var hibernatedCount = 0
        private set
    var totalMobCount = 0
        private set

    /**
     * Updates hibernation status for all mobs.
     */
    fun update(server: MinecraftServer, loadLevel: ServerLoadLevel) {
        if (!config.entityHibernationEnabled) {
            if (hibernatedEntities.isNotEmpty()) {
                hibernatedEntities.clear()
                hibernatedCount = 0
            }
            return
        }

        // Nothing hibernates at HEALTHY load, even with the feature enabled, and any earlier marks
        // are dropped.
        if (loadLevel == ServerLoadLevel.HEALTHY) {
            hibernatedEntities.clear()
            hibernatedCount = 0
            return
        }

        val distSq = getHibernationDistanceSq(loadLevel)
        // The set is rebuilt from scratch on every update, so a mob that comes back near a player
        // or is removed leaves the set on the next call.
        hibernatedEntities.clear()
        var mobCount = 0

        for (world in server.method_3738()) {
            for (entity in world.method_27909()) {
                if (entity !is class_1308) continue
                // Counted before the exemption check, so totalMobCount includes exempt mobs.
                mobCount++

                // Skip entities that should never hibernate
                if (isExempt(entity)) continue

                val pos = entity.method_24515()
                val nearestDist = densityTracker.getDistanceToNearestPlayer(pos)

                // Squared distances are compared to avoid a square root. E.g. a base of 64 at
                // HEAVY gives 32, so distSq is 1024; a mob 40 blocks away (1600) hibernates.
                if (nearestDist * nearestDist > distSq) {
                    hibernatedEntities.add(entity.method_5628())
                }
            }
        }

        totalMobCount = mobCount
        hibernatedCount = hibernatedEntities.size
    }

    /**
     * Check if a specific entity is currently hibernated.
     */
    fun isHibernated(entityId: Int): Boolean = entityId in hibernatedEntities

    /**
     * Check if a mob should never hibernate.
     */
    private fun isExempt(entity: class_1297): Boolean {
        // Boss mobs
        if (entity is class_1510 || entity is class_1528) return true
        // Mobs with a custom name
        if (entity.method_16914()) return true
        // Players
        if (entity is class_1657) return true
        return false
    }

    /**
     * Adjust hibernation distance based on server load.
     */
    private fun getHibernationDistanceSq(loadLevel: ServerLoadLevel): Double {
        val baseDist = config.entityHibernationDistance
        val adjustedDist = when (loadLevel) {
            ServerLoadLevel.HEALTHY, ServerLoadLevel.LIGHT -> baseDist.toDouble()
            // Higher load shrinks the radius, so more mobs count as far away.
            ServerLoadLevel.MODERATE -> baseDist * 0.75
            ServerLoadLevel.HEAVY -> baseDist * 0.5
            ServerLoadLevel.CRITICAL -> baseDist * 0.35
        }
        return adjustedDist * adjustedDist
    }
}
