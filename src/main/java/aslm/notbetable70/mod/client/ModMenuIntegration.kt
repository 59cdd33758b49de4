/*
 * Builds the Mod Menu configuration screen for ASLM with Cloth Config. It has one category each
 * for the profile, render distance, client throttling, FPS thresholds, server optimizations, TPS
 * thresholds and the dashboard. Every entry starts from the current value on the shared
 * ASLM.config object, and its save consumer writes the edited value back to that same object. The
 * profile entry applies its preset and saves at once, and the later entries then overwrite fields
 * with what they display. The saving runnable then reapplies the preset only if the profile
 * changed since the screen opened, and saves again.
 */
package aslm.notbetable70.mod.client

import aslm.notbetable70.mod.ASLM
import aslm.notbetable70.mod.config.ASLMProfile

import com.terraformersmc.modmenu.api.ConfigScreenFactory
import com.terraformersmc.modmenu.api.ModMenuApi

import me.shedaniel.clothconfig2.api.ConfigBuilder

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_437

/**
 * Fabric's annotation marks the class as client-only, so it is not meant to be loaded on a
 * dedicated server.
 */
@Environment(EnvType.CLIENT)
class ModMenuIntegration : ModMenuApi {

    /**
     * Mod Menu calls the returned factory each time the screen is opened, and each call runs
     * buildConfigScreen anew, so the opening profile and every initial value are read fresh from
     * the config at that moment.
     */
    override fun getModConfigScreenFactory(): ConfigScreenFactory<*> {
        return ConfigScreenFactory { parent -> buildConfigScreen(parent) }
    }

    /**
     * Takes the parent screen to return to when this one closes. The built screen holds the live
     * config object, and nothing is written to it until Cloth runs the save consumers and the
     * saving runnable.
     */
    private fun buildConfigScreen(parent: class_437): class_437 {
        val config = ASLM.config
        // Snapshot of the profile at open time, which the saving runnable compares against to tell
        // whether a different profile was picked during this session.
        val openingProfile = ASLMProfile.fromString(config.activeProfile)

        val builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(class_2561.method_43470("ASLM — Adaptive Server Load Manager"))

        // One entry builder serves every category below, and entries appear in the order they are
        // added.
        val entryBuilder = builder.entryBuilder()

        // =====================
        // Profile Category
        // =====================
        val general = builder.getOrCreateCategory(class_2561.method_43470("Profile"))

        // Passing the enum class lets the selector offer every ASLMProfile constant, and the reset
        // button restores BALANCED.
        general.addEntry(
            entryBuilder.startEnumSelector(
                class_2561.method_43470("Active Profile"),
                ASLMProfile::class.java,
                ASLMProfile.fromString(config.activeProfile)
            )
                .setDefaultValue(ASLMProfile.BALANCED)
                .setTooltip(class_2561.method_43470("Performance: max FPS | Balanced: good mix | Quality: best visuals | Aggressive: maximum savings | Custom: manual"))
                .setSaveConsumer { newProfile ->
                    config.activeProfile = newProfile.name
                    // The name just stored in activeProfile is the string fromString parses on the
                    // next open and in the saving runnable. apply then writes the preset's values
                    // into the same config object.
                    newProfile.apply(config)
                    // Written here right away. The fields after this entry then write back the
                    // values they show, so the saving runnable applies a changed profile again.
                    config.save()
                }
                .build()
        )

        // This toggle and the next are the client and server master switches, and their consumers
        // only flip flags on the config.
        general.addEntry(
            entryBuilder.startBooleanToggle(
                class_2561.method_43470("Client Adaptive Management"),
                config.adaptiveManagementEnabled
            )
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Enable automatic client-side resource management based on FPS"))
                .setSaveConsumer { config.adaptiveManagementEnabled = it }
                .build()
        )

        general.addEntry(
            entryBuilder.startBooleanToggle(
                class_2561.method_43470("Server Optimizations"),
                config.serverOptimizationsEnabled
            )
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Enable server-side load management (TPS-based entity hibernation, chunk throttling, redstone throttling)"))
                .setSaveConsumer { config.serverOptimizationsEnabled = it }
                .build()
        )

        // =====================
        // Render Distance Category
        // =====================
        val render = builder.getOrCreateCategory(class_2561.method_43470("Render Distance"))

        // This is only a flag. The two int fields below give the bounds the adaptive distance
        // moves between.
        render.addEntry(
            entryBuilder.startBooleanToggle(
                class_2561.method_43470("Adaptive Render Distance"),
                config.adaptiveRenderDistance
            )
                .setDefaultValue(true)
                .setSaveConsumer { config.adaptiveRenderDistance = it }
                .build()
        )

        // setMin and setMax bound what the field accepts: 2 to 32 here, and 2 to 16 for the
        // minimum below.
        render.addEntry(
            entryBuilder.startIntField(
                class_2561.method_43470("Max Render Distance"),
                config.maxRenderDistance
            )
                .setDefaultValue(16)
                .setMin(2)
                .setMax(32)
                .setTooltip(class_2561.method_43470("Maximum render distance when performance is good"))
                .setSaveConsumer { config.maxRenderDistance = it }
                .build()
        )

        render.addEntry(
            entryBuilder.startIntField(
                class_2561.method_43470("Min Render Distance"),
                config.minRenderDistance
            )
                .setDefaultValue(4)
                .setMin(2)
                .setMax(16)
                .setTooltip(class_2561.method_43470("Minimum render distance when performance is poor"))
                .setSaveConsumer { config.minRenderDistance = it }
                .build()
        )

        // =====================
        // Client Throttling Category
        // =====================
        val throttling = builder.getOrCreateCategory(class_2561.method_43470("Client Throttling"))

        // Each Triple holds a label, a tooltip and the value read now, captured at build time and
        // not re-read at save. This list, toggleDefaults and toggleSetters are matched by index,
        // so a new feature needs an entry at the same position in all three. Otherwise the loop
        // throws IndexOutOfBoundsException on the shorter list, either while building or when
        // saving.
        val throttleFeatures = listOf(
            Triple("Particle Throttling", "Reduce particles when FPS drops", config.particleThrottling),
            Triple("Entity Render Culling", "Reduce entity render distance when FPS drops", config.entityRenderCulling),
            Triple("Chunk Loading Priority", "Prioritize loading chunks near the player", config.chunkLoadingPriority),
            Triple("Fog Reduction", "Reduce fog distance when performance drops", config.fogReduction),
            Triple("Terrain Detail Reduction", "Reduce terrain rendering detail when FPS drops", config.terrainDetailReduction),
            Triple("Sound Throttling", "Reduce sound processing when heavily lagging", config.soundThrottling),
            Triple("Animation Reduction", "Reduce animation speed when FPS drops", config.animationReduction),
            Triple("Sky Rendering Reduction", "Reduce sky rendering when heavily lagging (visual impact)", config.skyRenderingReduction)
        )

        // Default value of each toggle above, in the same order
        val toggleDefaults = listOf(true, true, true, true, true, true, true, false)

        // The explicit function type lets each lambda's it be typed as Boolean.
        val toggleSetters = listOf<(Boolean) -> Unit>(
            { config.particleThrottling = it },
            { config.entityRenderCulling = it },
            { config.chunkLoadingPriority = it },
            { config.fogReduction = it },
            { config.terrainDetailReduction = it },
            { config.soundThrottling = it },
            { config.animationReduction = it },
            { config.skyRenderingReduction = it }
        )

        // Each iteration has its own i, so every save consumer closes over its own index. For
        // example, i = 7 pairs Sky Rendering Reduction with default false and the
        // skyRenderingReduction setter.
        for (i in throttleFeatures.indices) {
            val (name, tooltip, current) = throttleFeatures[i]
            throttling.addEntry(
                entryBuilder.startBooleanToggle(class_2561.method_43470(name), current)
                    .setDefaultValue(toggleDefaults[i])
                    .setTooltip(class_2561.method_43470(tooltip))
                    .setSaveConsumer { toggleSetters[i](it) }
                    .build()
            )
        }

        // =====================
        // FPS Thresholds Category
        // =====================
        val thresholds = builder.getOrCreateCategory(class_2561.method_43470("FPS Thresholds"))

        // Defaults descend 60, 45, 30, 15 across the four FPS tiers, matching the tooltips from no
        // optimizations down to maximum.
        thresholds.addEntry(
            entryBuilder.startIntField(class_2561.method_43470("High FPS Threshold"), config.fpsThresholdHigh)
                .setDefaultValue(60).setMin(30).setMax(240)
                .setTooltip(class_2561.method_43470("FPS above this = no optimizations"))
                .setSaveConsumer { config.fpsThresholdHigh = it }
                .build()
        )

        thresholds.addEntry(
            entryBuilder.startIntField(class_2561.method_43470("Medium FPS Threshold"), config.fpsThresholdMedium)
                .setDefaultValue(45).setMin(20).setMax(120)
                .setTooltip(class_2561.method_43470("FPS above this = light optimizations"))
                .setSaveConsumer { config.fpsThresholdMedium = it }
                .build()
        )

        thresholds.addEntry(
            entryBuilder.startIntField(class_2561.method_43470("Low FPS Threshold"), config.fpsThresholdLow)
                .setDefaultValue(30).setMin(10).setMax(60)
                .setTooltip(class_2561.method_43470("FPS above this = moderate optimizations"))
                .setSaveConsumer { config.fpsThresholdLow = it }
                .build()
        )

        thresholds.addEntry(
            entryBuilder.startIntField(class_2561.method_43470("Critical FPS Threshold"), config.fpsThresholdCritical)
                .setDefaultValue(15).setMin(5).setMax(30)
                .setTooltip(class_2561.method_43470("FPS below this = maximum optimizations"))
                .setSaveConsumer { config.fpsThresholdCritical = it }
                .build()
        )

        // =====================
        // Server Optimizations Category
        // =====================
        val serverOpt = builder.getOrCreateCategory(class_2561.method_43470("Server Optimizations"))

        // Entity Hibernation
        serverOpt.addEntry(
            entryBuilder.startBooleanToggle(class_2561.method_43470("Entity Hibernation"), config.entityHibernationEnabled)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Skip ticking mobs far from players to reduce server load"))
                .setSaveConsumer { config.entityHibernationEnabled = it }
                .build()
        )

        // Saved regardless of the Entity Hibernation toggle above, because the screen sets no
        // dependency between the two entries.
        serverOpt.addEntry(
            entryBuilder.startIntField(class_2561.method_43470("Hibernation Distance"), config.entityHibernationDistance)
                .setDefaultValue(48).setMin(16).setMax(128)
                .setTooltip(class_2561.method_43470("Distance from nearest player before entities are hibernated"))
                .setSaveConsumer { config.entityHibernationDistance = it }
                .build()
        )

        // Entity Scheduling
        serverOpt.addEntry(
            entryBuilder.startBooleanToggle(class_2561.method_43470("Entity Scheduling"), config.entitySchedulingEnabled)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Spread entity ticks across server ticks to avoid lag spikes"))
                .setSaveConsumer { config.entitySchedulingEnabled = it }
                .build()
        )

        // Chunk Throttling
        serverOpt.addEntry(
            entryBuilder.startBooleanToggle(class_2561.method_43470("Chunk Tick Throttling"), config.chunkThrottlingEnabled)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Reduce random tick speed in distant chunks under load"))
                .setSaveConsumer { config.chunkThrottlingEnabled = it }
                .build()
        )

        // Redstone Throttling
        serverOpt.addEntry(
            entryBuilder.startBooleanToggle(class_2561.method_43470("Redstone Throttling"), config.redstoneThrottlingEnabled)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Detect and throttle high-frequency redstone circuits"))
                .setSaveConsumer { config.redstoneThrottlingEnabled = it }
                .build()
        )

        // Like the hibernation distance, this field is saved independently of the Redstone
        // Throttling toggle above it.
        serverOpt.addEntry(
            entryBuilder.startIntField(class_2561.method_43470("Redstone Threshold/Chunk"), config.redstoneThresholdPerChunk)
                .setDefaultValue(100).setMin(20).setMax(500)
                .setTooltip(class_2561.method_43470("Redstone updates per second per chunk before throttling kicks in"))
                .setSaveConsumer { config.redstoneThresholdPerChunk = it }
                .build()
        )

        // GC Optimizations
        serverOpt.addEntry(
            entryBuilder.startBooleanToggle(class_2561.method_43470("GC Optimization"), config.gcOptimizationEnabled)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Send GC hints during high memory pressure"))
                .setSaveConsumer { config.gcOptimizationEnabled = it }
                .build()
        )

        // Measured in server ticks. At the standard 20 ticks per second, the default of 20 runs
        // once a second, and the range of 5 to 100 spans a quarter second to five seconds.
        serverOpt.addEntry(
            entryBuilder.startIntField(class_2561.method_43470("Optimization Tick Interval"), config.serverTickInterval)
                .setDefaultValue(20).setMin(5).setMax(100)
                .setTooltip(class_2561.method_43470("How often (in ticks) the load balancer runs optimizations"))
                .setSaveConsumer { config.serverTickInterval = it }
                .build()
        )

        // =====================
        // TPS Threshold Category
        // =====================
        val tpsThresholds = builder.getOrCreateCategory(class_2561.method_43470("TPS Thresholds"))

        // These are double fields because TPS is fractional, and the cap of 20.0 matches the
        // standard server tick rate. Defaults descend 19, 17, 14, 10 across the four tiers.
        tpsThresholds.addEntry(
            entryBuilder.startDoubleField(class_2561.method_43470("Healthy TPS Threshold"), config.tpsThresholdHealthy)
                .setDefaultValue(19.0).setMin(10.0).setMax(20.0)
                .setTooltip(class_2561.method_43470("TPS above this = no server optimizations"))
                .setSaveConsumer { config.tpsThresholdHealthy = it }
                .build()
        )

        tpsThresholds.addEntry(
            entryBuilder.startDoubleField(class_2561.method_43470("Light Load TPS Threshold"), config.tpsThresholdLight)
                .setDefaultValue(17.0).setMin(8.0).setMax(20.0)
                .setTooltip(class_2561.method_43470("TPS above this = light optimizations"))
                .setSaveConsumer { config.tpsThresholdLight = it }
                .build()
        )

        tpsThresholds.addEntry(
            entryBuilder.startDoubleField(class_2561.method_43470("Moderate Load TPS Threshold"), config.tpsThresholdModerate)
                .setDefaultValue(14.0).setMin(5.0).setMax(20.0)
                .setTooltip(class_2561.method_43470("TPS above this = moderate optimizations"))
                .setSaveConsumer { config.tpsThresholdModerate = it }
                .build()
        )

        tpsThresholds.addEntry(
            entryBuilder.startDoubleField(class_2561.method_43470("Heavy Load TPS Threshold"), config.tpsThresholdHeavy)
                .setDefaultValue(10.0).setMin(2.0).setMax(18.0)
                .setTooltip(class_2561.method_43470("TPS below this = critical optimizations"))
                .setSaveConsumer { config.tpsThresholdHeavy = it }
                .build()
        )

        // =====================
        // Dashboard Category
        // =====================
        val dashboardCat = builder.getOrCreateCategory(class_2561.method_43470("Dashboard"))

        dashboardCat.addEntry(
            entryBuilder.startBooleanToggle(class_2561.method_43470("Boss Bar Dashboard"), config.dashboardEnabled)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Enable the boss bar TPS/MSPT dashboard for operators"))
                .setSaveConsumer { config.dashboardEnabled = it }
                .build()
        )

        // Defaults to true like the toggle above, and each of the two dashboard flags is saved
        // whether or not the other is on.
        dashboardCat.addEntry(
            entryBuilder.startBooleanToggle(class_2561.method_43470("Auto-Hide When Healthy"), config.dashboardAutoHide)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Automatically hide the dashboard when server load is healthy"))
                .setSaveConsumer { config.dashboardAutoHide = it }
                .build()
        )

        // =====================
        // Save
        // =====================
        builder.setSavingRunnable {
            // Runs after all save consumers. takeIf returns null when the profile equals
            // openingProfile, so ?. skips apply and the fields keep their own values. Example: the
            // screen opens on BALANCED, and the user switches to PERFORMANCE and also edits Max
            // Render Distance. The field's consumer writes the edit after the profile consumer,
            // then this line sees PERFORMANCE differs from BALANCED and applies PERFORMANCE again.
            // Any field that preset sets ends up with the preset value rather than the edit.
            ASLMProfile.fromString(config.activeProfile).takeIf { it != openingProfile }?.apply(config)
            // Saves on every confirm, whether or not the profile changed, so manual edits persist
            // even when no preset is reapplied.
            config.save()
        }

        // The consumers and the runnable run only when the user saves from this screen, so closing
        // it without saving leaves the config untouched.
        return builder.build()
    }
}
