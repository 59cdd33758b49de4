package aslm.notbetable70.mod.server

import net.minecraft.class_2338
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import org.slf4j.LoggerFactory

/**
 * Tracks player density hotspots across the server world.
 *
 * This subsystem identifies areas with high player concentration and provides
 * the distance to the nearest player, the nearest player itself, and whether
 * a position lies in a cluster of several players.
 *
 * The tracker samples player positions at a fixed interval and clusters
 * nearby players into density zones. Distance lookups use the cached
 * positions from the last sample.
 */
class PlayerDensityTracker {

    private val logger = LoggerFactory.getLogger("aslm/density")

    /** Map of player UUID to their last known position */
    private val playerPositions = mutableMapOf<String, class_2338>()

    /** Cluster density data for each active cluster */
    private val densityClusters = mutableListOf<DensityCluster>()

    /** Sample counter for batching updates */
    private var tickCounter = 0L

    /**
     * Called every tick to update player positions (batched internally).
     */
    fun onTick(server: MinecraftServer) {
        // The first sample happens at tick 40. Until then no positions or clusters exist.
        tickCounter++

        // Update player positions every 40 ticks (2 seconds) to reduce overhead
        if (tickCounter % UPDATE_INTERVAL != 0L) return

        updatePlayerPositions(server)
        computeClusters()
    }

    /**
     * Update the cached positions of all online players.
     */
    private fun updatePlayerPositions(server: MinecraftServer) {
        // Cleared so players who left drop out. Between samples, lookups use data up to 39 ticks
        // old.
        playerPositions.clear()
        for (player in server.method_3760().method_14571()) {
            playerPositions[player.method_5845()] = player.method_24515()
        }
    }

    /**
     * Compute density clusters from player positions.
     * Uses simple O(n^2) greedy clustering with a fixed radius.
     */
    private fun computeClusters() {
        densityClusters.clear()

        if (playerPositions.isEmpty()) return

        val positions = playerPositions.values.toMutableList()
        val visited = mutableSetOf<Int>()

        // Greedy: each cluster takes only players within 64 blocks of its seed, not of its other
        // members, and the result depends on map iteration order. With A at x=0, B at 60 and C at
        // 120, seeding A gives {A, B} and {C}.
        for (i in positions.indices) {
            if (i in visited) continue

            val cluster = mutableListOf(positions[i])
            visited.add(i)

            for (j in i + 1 until positions.size) {
                if (j in visited) continue

                // Compared against the squared radius (4096.0), so no square root is needed.
                val distSq = positions[i].method_10262(positions[j])
                if (distSq <= CLUSTER_RADIUS_SQ) {
                    cluster.add(positions[j])
                    visited.add(j)
                }
            }

            // Compute centroid
            val centerX = cluster.sumOf { it.method_10263().toLong() } / cluster.size
            val centerY = cluster.sumOf { it.method_10264().toLong() } / cluster.size
            val centerZ = cluster.sumOf { it.method_10260().toLong() } / cluster.size
            // The sums are Long so they cannot overflow Int. Division truncates toward zero: x of
            // 10 and 13 gives 11, and -10 and -13 gives -11.
            val centroid = class_2338(centerX.toInt(), centerY.toInt(), centerZ.toInt())

            // A lone player also forms a cluster with a count of 1, and getClusterCount includes
            // it.
            densityClusters.add(
                DensityCluster(
                    centroid = centroid,
                    playerCount = cluster.size
                )
            )
        }
    }

    /**
     * Get the distance from the given position to the nearest player.
     *
     * @param pos The position to check
     * @return Distance in blocks to the nearest player, or Double.MAX_VALUE if no players
     */
    fun getDistanceToNearestPlayer(pos: class_2338): Double {
        // MAX_VALUE also results before the first sample, even with players online.
        if (playerPositions.isEmpty()) return Double.MAX_VALUE
        return playerPositions.values.minOf { it.method_10262(pos) }.let { Math.sqrt(it) }
    }

    /**
     * Check if a position is in a high-density cluster (e.g., near player bases).
     *
     * @param pos The position to check
     * @return true if this position is within a cluster of 2+ players
     */
    fun isHighDensityArea(pos: class_2338): Boolean {
        // Membership is tested against the centroid, not against individual players. Single-player
        // clusters never count.
        return densityClusters.any { cluster ->
            cluster.playerCount >= 2 && cluster.centroid.method_10262(pos) <= CLUSTER_RADIUS_SQ
        }
    }

    /**
     * Get the player closest to the given position.
     *
     * @return the player, or null if no players are online
     */
    fun getNearestPlayer(server: MinecraftServer, pos: class_2338): class_3222? {
        // Unlike the other lookups, this reads the live player list rather than the cached sample.
        // It returns null only when that list is empty.
        val players = server.method_3760().method_14571()
        return players.minByOrNull { it.method_24515().method_10262(pos) }
    }

    /**
     * Get the number of active density clusters.
     */
    fun getClusterCount(): Int = densityClusters.size

    /**
     * Get the number of tracked players.
     */
    fun getTrackedPlayerCount(): Int = playerPositions.size

    companion object {
        /** How often (in ticks) to update player positions - 40 ticks = 2 seconds */
        private const val UPDATE_INTERVAL = 40L

        /** Radius within which players are considered part of the same cluster (blocks) */
        private const val CLUSTER_RADIUS = 64.0

        /** Squared cluster radius for distance comparisons */
        private const val CLUSTER_RADIUS_SQ = CLUSTER_RADIUS * CLUSTER_RADIUS
    }
}
