/*
 * Five named client optimization tiers, OFF through MAXIMUM, each carrying a display label string.
 */
package aslm.notbetable70.mod.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
enum class OptimizationLevel(val label: String) {
    OFF("Off"),
    LIGHT("Light"),
    MODERATE("Moderate"),
    AGGRESSIVE("Aggressive"),
    MAXIMUM("Maximum")
}
