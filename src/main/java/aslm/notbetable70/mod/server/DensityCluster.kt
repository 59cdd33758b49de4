package aslm.notbetable70.mod.server

import net.minecraft.class_2338

/**
 * Represents a cluster of players that are close together.
 */
data class DensityCluster(
    val centroid: class_2338,
    val playerCount: Int
)
