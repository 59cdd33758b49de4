/*
 * Registers the /aslm command tree through Fabric's command callback, behind a permission check at
 * level 2, and routes each subcommand to a handler that reports back to the caller. status prints
 * the LoadBalancer's summary lines, and profile copies a preset into ASLM.config and saves it.
 * reload asks ASLM to reread the config, and dashboard toggles the calling player's subscription
 * on the shared BossBarDashboard. Each handler returns 1 on success and 0 when it reports an
 * error.
 */
package aslm.notbetable70.mod.server

import aslm.notbetable70.mod.ASLM
import aslm.notbetable70.mod.config.ASLMProfile

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.suggestion.SuggestionProvider

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2561

import org.slf4j.LoggerFactory

/**
 * Registers and handles all /aslm commands.
 */
class ASLMCommands(
    private val loadBalancer: LoadBalancer,
    private val dashboard: BossBarDashboard
) {
    private val logger = LoggerFactory.getLogger("aslm/commands")

    /**
     * Offers the upper-case enum names. Because executeProfile upper-cases its input, both these
     * names and their lower-case forms are accepted.
     */
    private val profileSuggestions = SuggestionProvider<class_2168> { _, builder ->
        ASLMProfile.entries.forEach { builder.suggest(it.name) }
        builder.buildFuture()
    }

    fun register() {
        // The commands are added only when this callback fires, so register has to be called
        // before that happens. The log line below marks the listener being attached, not the
        // commands being added.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            registerCommands(dispatcher)
        }
        logger.info("[ASLM] Commands registered")
    }

    private fun registerCommands(dispatcher: CommandDispatcher<class_2168>) {
        dispatcher.register(
            class_2170.method_9247("aslm")
                .requires { source -> source.method_9259(2) }

                // /aslm status - Show current performance status
                .then(class_2170.method_9247("status")
                    .executes { ctx -> executeStatus(ctx) })

                // /aslm profile <name> - Switch optimization profile
                .then(class_2170.method_9247("profile")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .suggests(profileSuggestions)
                        .executes { ctx -> executeProfile(ctx) }))

                // /aslm reload - Reload configuration
                .then(class_2170.method_9247("reload")
                    .executes { ctx -> executeReload(ctx) })

                // /aslm dashboard - Toggle own dashboard visibility
                .then(class_2170.method_9247("dashboard")
                    .executes { ctx -> executeDashboard(ctx) })
        )
    }

    private fun executeStatus(ctx: CommandContext<class_2168>): Int {
        val source = ctx.source
        val lines = loadBalancer.getStatusSummary()
        for (line in lines) {
            // Each summary line is sent as its own message, and false keeps it from being
            // broadcast beyond the caller.
            source.method_9226({ class_2561.method_43470(line) }, false)
        }
        return 1
    }

    private fun executeProfile(ctx: CommandContext<class_2168>): Int {
        val source = ctx.source
        val name = StringArgumentType.getString(ctx, "name")

        val profile = try {
            // The argument is upper-cased first, so "quality" selects QUALITY. An unknown name
            // throws IllegalArgumentException, which is answered with the list of valid names and
            // a return of 0.
            ASLMProfile.valueOf(name.uppercase())
        } catch (e: IllegalArgumentException) {
            source.method_9213(class_2561.method_43470(
                "§cUnknown profile: $name. Available: ${ASLMProfile.entries.joinToString(", ") { it.name }}"
            ))
            return 0
        }

        // Apply profile
        val config = ASLM.config
        // The steps run in order: apply writes the thresholds, the name is recorded, and save
        // persists both together. Choosing CUSTOM writes no thresholds and only records the name.
        profile.apply(config)
        config.activeProfile = profile.name
        config.save()

        // The true flag also announces the switch to other operators.
        source.method_9226({
            class_2561.method_43470("§a[ASLM] Profile switched to §e${profile.label}")
        }, true)

        return 1
    }

    private fun executeReload(ctx: CommandContext<class_2168>): Int {
        val source = ctx.source
        return try {
            // Any exception from the reload, not only I/O errors, is reported with its message and
            // yields 0.
            ASLM.reloadConfig()
            source.method_9226({
                class_2561.method_43470("§a[ASLM] Configuration reloaded successfully.")
            }, true)
            1
        } catch (e: Exception) {
            source.method_9213(class_2561.method_43470("§c[ASLM] Failed to reload config: ${e.message}"))
            0
        }
    }

    private fun executeDashboard(ctx: CommandContext<class_2168>): Int {
        val source = ctx.source
        val player = source.method_9207()

        // togglePlayer returns the new state, so true means the player was just added to the bar.
        val isSubscribed = dashboard.togglePlayer(player)
        source.method_9226({
            class_2561.method_43470(
                if (isSubscribed) "§a[ASLM] Dashboard enabled"
                else "§e[ASLM] Dashboard disabled"
            )
        }, false)

        return 1
    }
}
