/*
 * Defines named presets of render-distance, FPS, TPS, entity-hibernation and redstone thresholds,
 * and copies a preset's values into an ASLMConfig through apply. Every preset lists its FPS values
 * in falling order (high, medium, low, critical) and its TPS values likewise (healthy, light,
 * moderate, heavy). fromString turns a stored name back into a preset. CUSTOM is the one preset
 * that apply leaves untouched, so selecting it keeps whatever values the config already holds.
 */
package aslm.notbetable70.mod.config

/**
 * Preset configuration profiles for different optimization strategies.
 * Each profile adjusts the main optimization thresholds.
 */
enum class ASLMProfile(
    val label: String,
    val maxRD: Int,
    val minRD: Int,
    val highFps: Int,
    val medFps: Int,
    val lowFps: Int,
    val critFps: Int,
    val tpsHealthy: Double,
    val tpsLight: Double,
    val tpsMod: Double,
    val tpsHeavy: Double,
    val hibernateDist: Int,
    val redstoneThreshold: Int
) {
    PERFORMANCE(
        label = "Performance",
        maxRD = 8,
        minRD = 2,
        highFps = 45,
        medFps = 30,
        lowFps = 20,
        critFps = 10,
        tpsHealthy = 18.5,
        tpsLight = 16.0,
        tpsMod = 12.0,
        tpsHeavy = 8.0,
        hibernateDist = 32,
        redstoneThreshold = 60
    ),

    BALANCED(
        label = "Balanced",
        maxRD = 16,
        minRD = 4,
        highFps = 60,
        medFps = 45,
        lowFps = 30,
        critFps = 15,
        tpsHealthy = 19.0,
        tpsLight = 17.0,
        tpsMod = 14.0,
        tpsHeavy = 10.0,
        hibernateDist = 48,
        redstoneThreshold = 100
    ),

    QUALITY(
        label = "Quality",
        maxRD = 24,
        minRD = 6,
        highFps = 80,
        medFps = 60,
        lowFps = 40,
        critFps = 20,
        tpsHealthy = 19.5,
        tpsLight = 18.0,
        tpsMod = 16.0,
        tpsHeavy = 13.0,
        hibernateDist = 64,
        redstoneThreshold = 200
    ),

    /**
     * Holds the lowest value of all five presets for every threshold except minRD, which it shares
     * with PERFORMANCE.
     */
    AGGRESSIVE(
        label = "Aggressive",
        maxRD = 6,
        minRD = 2,
        highFps = 30,
        medFps = 20,
        lowFps = 12,
        critFps = 8,
        tpsHealthy = 18.0,
        tpsLight = 15.0,
        tpsMod = 10.0,
        tpsHeavy = 6.0,
        hibernateDist = 24,
        redstoneThreshold = 40
    ),

    /**
     * Its values equal BALANCED's but are never copied anywhere, because apply returns at once for
     * CUSTOM.
     */
    CUSTOM(
        label = "Custom",
        maxRD = 16,
        minRD = 4,
        highFps = 60,
        medFps = 45,
        lowFps = 30,
        critFps = 15,
        tpsHealthy = 19.0,
        tpsLight = 17.0,
        tpsMod = 14.0,
        tpsHeavy = 10.0,
        hibernateDist = 48,
        redstoneThreshold = 100
    );

    /**
     * Apply this profile's settings to the given config.
     */
    fun apply(config: ASLMConfig) {
        // Leaves every config field as it is for CUSTOM, so values edited by hand survive a switch
        // to it.
        if (this == CUSTOM) return
        config.maxRenderDistance = maxRD
        config.minRenderDistance = minRD
        config.fpsThresholdHigh = highFps
        config.fpsThresholdMedium = medFps
        config.fpsThresholdLow = lowFps
        config.fpsThresholdCritical = critFps
        config.tpsThresholdHealthy = tpsHealthy
        config.tpsThresholdLight = tpsLight
        config.tpsThresholdModerate = tpsMod
        config.tpsThresholdHeavy = tpsHeavy
        config.entityHibernationDistance = hibernateDist
        config.redstoneThresholdPerChunk = redstoneThreshold
    }

    companion object {
        fun fromString(s: String): ASLMProfile {
            // Matches the exact enum name, case included, and falls back to BALANCED when nothing
            // matches: "QUALITY" gives QUALITY, while "quality" gives BALANCED.
            return entries.find { it.name == s } ?: BALANCED
        }
    }
}
