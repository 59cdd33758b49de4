/*
 * Keeps the mod's settings in one mutable data class that is stored as pretty-printed JSON in the
 * Fabric config directory. load reads the file through Gson and writes defaults first when the
 * file is missing. save writes the current instance back, and updateFrom copies another instance's
 * values into this one in place, so holders of the existing reference see them. The Gson instance
 * and file path are shared companion state.
 */
package aslm.notbetable70.mod.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import net.fabricmc.loader.api.FabricLoader
import org.slf4j.LoggerFactory

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor; Gson uses it, and
 * keys absent from the JSON keep these defaults.
 */
data class ASLMConfig(
    var activeProfile: String = "BALANCED",
    var adaptiveManagementEnabled: Boolean = true,
    var serverOptimizationsEnabled: Boolean = true,
    var adaptiveRenderDistance: Boolean = true,
    var maxRenderDistance: Int = 16,
    var minRenderDistance: Int = 4,
    var particleThrottling: Boolean = true,
    var entityRenderCulling: Boolean = true,
    var chunkLoadingPriority: Boolean = true,
    var fogReduction: Boolean = true,
    var terrainDetailReduction: Boolean = true,
    var soundThrottling: Boolean = true,
    var animationReduction: Boolean = true,
    var skyRenderingReduction: Boolean = false,
    var fpsThresholdHigh: Int = 60,
    var fpsThresholdMedium: Int = 45,
    var fpsThresholdLow: Int = 30,
    var fpsThresholdCritical: Int = 15,
    var entityHibernationEnabled: Boolean = true,
    var entityHibernationDistance: Int = 48,
    var entitySchedulingEnabled: Boolean = true,
    var chunkThrottlingEnabled: Boolean = true,
    var redstoneThrottlingEnabled: Boolean = true,
    var redstoneThresholdPerChunk: Int = 100,
    var gcOptimizationEnabled: Boolean = true,
    var dashboardEnabled: Boolean = true,
    var dashboardAutoHide: Boolean = true,
    var serverTickInterval: Int = 20,
    var tpsThresholdHealthy: Double = 19.0,
    var tpsThresholdLight: Double = 17.0,
    var tpsThresholdModerate: Double = 14.0,
    var tpsThresholdHeavy: Double = 10.0
) {
    fun save() {
        // Creates the config directory if it is missing, so the first write cannot fail for lack
        // of a parent.
        CONFIG_FILE.parentFile?.mkdirs()
        // Replaces the whole file; I/O errors are not caught here and reach the caller.
        CONFIG_FILE.writeText(GSON.toJson(this))
    }

    /**
     * Copies one field at a time, so any new property must also get a line here or it will not be
     * carried over.
     */
    fun updateFrom(other: ASLMConfig) {
        activeProfile = other.activeProfile
        adaptiveManagementEnabled = other.adaptiveManagementEnabled
        serverOptimizationsEnabled = other.serverOptimizationsEnabled
        adaptiveRenderDistance = other.adaptiveRenderDistance
        maxRenderDistance = other.maxRenderDistance
        minRenderDistance = other.minRenderDistance
        particleThrottling = other.particleThrottling
        entityRenderCulling = other.entityRenderCulling
        chunkLoadingPriority = other.chunkLoadingPriority
        fogReduction = other.fogReduction
        terrainDetailReduction = other.terrainDetailReduction
        soundThrottling = other.soundThrottling
        animationReduction = other.animationReduction
        skyRenderingReduction = other.skyRenderingReduction
        fpsThresholdHigh = other.fpsThresholdHigh
        fpsThresholdMedium = other.fpsThresholdMedium
        fpsThresholdLow = other.fpsThresholdLow
        fpsThresholdCritical = other.fpsThresholdCritical
        entityHibernationEnabled = other.entityHibernationEnabled
        entityHibernationDistance = other.entityHibernationDistance
        entitySchedulingEnabled = other.entitySchedulingEnabled
        chunkThrottlingEnabled = other.chunkThrottlingEnabled
        redstoneThrottlingEnabled = other.redstoneThrottlingEnabled
        redstoneThresholdPerChunk = other.redstoneThresholdPerChunk
        gcOptimizationEnabled = other.gcOptimizationEnabled
        dashboardEnabled = other.dashboardEnabled
        dashboardAutoHide = other.dashboardAutoHide
        serverTickInterval = other.serverTickInterval
        tpsThresholdHealthy = other.tpsThresholdHealthy
        tpsThresholdLight = other.tpsThresholdLight
        tpsThresholdModerate = other.tpsThresholdModerate
        tpsThresholdHeavy = other.tpsThresholdHeavy
    }

    companion object {
        private val GSON: Gson = GsonBuilder().setPrettyPrinting().create()
        private val logger = LoggerFactory.getLogger("aslm/config")
        private val CONFIG_FILE: File = FabricLoader.getInstance().configDir.resolve("aslm.json").toFile()

        fun load(): ASLMConfig {
            if (!CONFIG_FILE.exists()) {
                // On first run the defaults are written out; a failure in save is outside the try
                // and escapes load.
                return ASLMConfig().also { it.save() }
            }
            return try {
                // Gson returns null for empty file content, so an empty file falls back to
                // defaults.
                GSON.fromJson(CONFIG_FILE.readText(), ASLMConfig::class.java) ?: ASLMConfig()
            } catch (e: Exception) {
                // The exception is passed after the placeholder argument, so SLF4J logs its stack
                // trace.
                logger.warn("[ASLM] Could not read {}, using defaults", CONFIG_FILE, e)
                ASLMConfig()
            }
        }
    }
}
