/*
 * Five load states from HEALTHY to CRITICAL, each carrying a display label and an integer color.
 */
package aslm.notbetable70.mod.server

/**
 * Represents the server load state.
 */
enum class ServerLoadLevel(val label: String, val color: Int) {
    HEALTHY("Healthy", 0x55FF55),
    LIGHT("Light Load", 0xFFFF55),
    MODERATE("Moderate Load", 0xFFAA00),
    HEAVY("Heavy Load", 0xFF5555),
    CRITICAL("Critical", 0xAA0000)
}
