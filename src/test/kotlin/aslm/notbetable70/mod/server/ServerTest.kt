/*
 * Runs one server host through an ordered chain of tests of the aslm command, load levels and the
 * load responses: mob hibernation, redstone throttling, random-tick throttling and the boss-bar
 * dashboard. State carries from test to test: Alice's dashboard subscription, the redstone clock
 * and the load phase begun at order 8 are what orders 9 to 13 observe, and order 14 sees the
 * recovery. Only the config is reset after each test, by copying defaults in place and saving.
 * Results are read from the host's replies and from status lines picked by index.
 */
package aslm.notbetable70.mod.server

import aslm.notbetable70.mod.ASLM
import aslm.notbetable70.mod.config.ASLMConfig
import aslm.notbetable70.mod.config.ASLMProfile

import com.google.gson.Gson
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1259
import net.minecraft.class_1308
import net.minecraft.class_1928
import net.minecraft.server.Main
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder

/**
 * One server for the whole class, in order: commands while healthy, then one load phase to CRITICAL
 * that several tests look at, its recovery, and a last load phase that the stop ends.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class ServerTest {
    companion object {
        /**
         * Kept in the companion so the host outlives the new test instance JUnit makes for each
         * method.
         */
        private lateinit var host: Main

        @BeforeAll
        @JvmStatic
        fun start() {
            host = Main.start()
            // The config is reset before the first ticks, so the density tracker's first sample
            // runs under defaults.
            restoreConfig()
            // The density tracker takes its first sample of the players' positions at its 40th tick.
            repeat(40) { host.tick() }
        }

        /** Leaves the tick-time average as fresh as a new server's, for the test classes after this one. */
        @AfterAll
        @JvmStatic
        fun resetMetrics() = ASLM.loadBalancer.metrics.reset()

        private fun restoreConfig() {
            ASLM.config.updateFrom(ASLMConfig())
            ASLM.config.save()
        }
    }

    @AfterEach
    fun restore() = restoreConfig()

    private val level get() = ASLM.loadBalancer.metrics.loadLevel

    private fun ticks(count: Int) = repeat(count) { host.tick() }

    /** Ticks spending a second of work each: 11 fill the 100-tick average to 110 ms (CRITICAL). */
    private fun load(seconds: Int) {
        // Work is set back to 0 at once, so later ticks are light and only slowly push the heavy
        // ones out of the average.
        host.command("work 1000")
        ticks(seconds)
        host.command("work 0")
    }

    /**
     * Indices used below: 1 TPS, 2 load level, 3 counts, 7 hibernation, 9 chunk throttling, 10
     * redstone.
     */
    private fun status() = host.command("aslm status").lines()

    /**
     * Keyed by custom name, else kind; associateBy keeps the last of duplicate keys, so two
     * unnamed mobs of one kind would collapse into one entry.
     */
    private fun mobs() = host.server.method_3738().flatMap { it.method_27909() }.filterIsInstance<class_1308>()
        .associateBy { it.customName ?: it.kind }

    /** How many ticks each mob ran in the next ticks. */
    private fun ticksRun(count: Int): Map<String, Int> {
        val before = mobs().mapValues { it.value.ticksRun }
        ticks(count)
        // getValue throws if a mob appeared during the ticks, since it has no starting count.
        return mobs().mapValues { it.value.ticksRun - before.getValue(it.key) }
    }

    private fun randomTickSpeeds() =
        host.server.method_3738().map { it.method_64395().method_20746(class_1928.field_19399).method_20763() }

    private fun savedConfig() =
        Gson().fromJson(FabricLoader.getInstance().configDir.resolve("aslm.json").toFile().readText(), ASLMConfig::class.java)

    @Test
    @Order(1)
    fun statusShowsTheServersFigures() {
        val lines = status()
        assertTrue(lines[1].startsWith("§7TPS: §a20"), lines[1])
        assertEquals("§7Load Level: §aHealthy", lines[2])
        assertEquals("§7Players: §f2 §7| Entities: §f8 §7| Chunks: §f6", lines[3])
        assertEquals("§7Chunk Throttling: §7Idle", lines[9])
        assertEquals("§7Redstone: §a0 §7flagged chunks, §a0 §7throttled", lines[10])
        // The host's last reply line is the command's result, 1 on success.
        assertEquals("Returned 1", lines.last())
    }

    @Test
    @Order(2)
    fun profileInLowerCaseAppliesThePresetAndWritesTheFile() {
        // A leading slash and lower case are accepted, although fromString alone gives BALANCED
        // for "quality".
        assertEquals("§a[ASLM] Profile switched to §eQuality\nReturned 1", host.command("/aslm profile quality"))
        val quality = ASLMConfig(activeProfile = "QUALITY").also { ASLMProfile.QUALITY.apply(it) }
        assertEquals(quality, ASLM.config)
        assertEquals(quality, savedConfig())
    }

    @Test
    @Order(3)
    fun unknownProfileGivesTheErrorAndZero() {
        val reply = host.command("aslm profile turbo").lines()
        assertTrue(reply[0].startsWith("§cUnknown profile: turbo. Available: PERFORMANCE"), reply[0])
        assertEquals("Returned 0", reply[1])
        // Defaults are still in place because restore ran after the previous test, and the failed
        // switch changed nothing.
        assertEquals(ASLMConfig(), ASLM.config)
    }

    @Test
    @Order(4)
    fun profileSuggestionsListTheProfiles() {
        // The trailing space makes the last word empty, so every profile is suggested,
        // space-separated in declaration order.
        assertEquals(ASLMProfile.entries.joinToString(" ") { it.name }, host.command("suggest aslm profile "))
    }

    @Test
    @Order(5)
    fun reloadTakesTheEditedFileIntoTheRunningSystems() {
        // The file is edited directly, without touching ASLM.config, so only reload can bring the
        // change in.
        ASLMConfig(redstoneThrottlingEnabled = false, gcOptimizationEnabled = false).save()
        assertEquals("§a[ASLM] Configuration reloaded successfully.\nReturned 1", host.command("aslm reload"))
        // The status is built by the load balancer from the config it was given at start.
        assertFalse(status().any { it.startsWith("§7Redstone") || it.startsWith("§7GC") })
    }

    @Test
    @Order(6)
    fun dashboardTogglesForAPlayerAndErrsFromTheConsole() {
        val alice = host.player("Alice")
        assertEquals("§a[ASLM] Dashboard enabled\nReturned 1", host.command("as Alice aslm dashboard"))
        assertEquals(1, alice.bossBars.size)
        assertEquals("§e[ASLM] Dashboard disabled\nReturned 1", host.command("as Alice /aslm dashboard"))
        assertTrue(alice.bossBars.isEmpty())
        // The console error has no result line, since the command never ran.
        assertEquals("A player is required to run this command here", host.command("aslm dashboard"))
    }

    @Test
    @Order(7)
    fun aPlayerWithoutPermissionCannotRunAslm() {
        // The dispatcher hides nodes a source may not use, so Bob gets the unknown-command reply
        // instead of a permission error.
        assertEquals("Unknown or incomplete command: aslm status", host.command("as Bob aslm status"))
    }

    @Test
    @Order(8)
    fun loadLevelComesFromTickTime() {
        // The load phase the next tests share: a redstone clock and Alice watching the dashboard.
        host.command("redstone 10")
        // This subscription is kept for orders 13 to 15.
        host.command("as Alice aslm dashboard")
        assertEquals(ServerLoadLevel.HEALTHY, level)
        load(11)
        // After these 20 light ticks the 11 heavy ones are still in the 100-tick window, so the
        // level holds at CRITICAL.
        ticks(20)
        assertEquals(ServerLoadLevel.CRITICAL, level)
        assertEquals("§7Load Level: §4Critical", status()[2])
    }

    @Test
    @Order(9)
    fun farMobsHibernateUnderLoadButNearAndExemptOnesDoNot() {
        val ran = ticksRun(16)
        assertEquals(0, ran["sheep"])
        assertEquals(0, ran["skeleton"])
        for (mob in listOf("cow", "zombie", "wither", "Bessie")) assertTrue(ran.getValue(mob) > 0, mob)
        // Two of six mobs are hibernated: the sheep and the skeleton, which ran no ticks.
        assertEquals("§7Entity Hibernation: §a2§7/6 mobs hibernated", status()[7])
    }

    @Test
    @Order(10)
    fun farPassiveMobSkipsTicksUnderLoadWhileANearHostileTicksEveryTick() {
        val ran = ticksRun(16)
        // Bessie is named, so never hibernated; a passive mob beyond 32 blocks at CRITICAL ticks every 8th tick.
        assertEquals(2, ran["Bessie"])
        // 16 ticks at every 8th tick gives Bessie's 2, while the near zombie runs all 16.
        assertEquals(16, ran["zombie"])
    }

    @Test
    @Order(11)
    fun redstoneIsThrottledToTheLevelsBudgetAndCounted() {
        val before = host.wire.updatesRun
        // The redstone clock makes 10 wire updates each tick in one flagged chunk.
        ticks(1)
        // At CRITICAL a flagged chunk gets 2 of its 10 updates a tick.
        assertEquals(2, host.wire.updatesRun - before)
        // The 8 throttled are the 10 updates less the 2 that ran.
        assertEquals("§7Redstone: §a1 §7flagged chunks, §a8 §7throttled", status()[10])
    }

    @Test
    @Order(12)
    fun chunkThrottlingHoldsEveryWorldDownUnderLoad() {
        // Under CRITICAL both worlds' random tick speed is held at 0.
        assertEquals(listOf(0, 0), randomTickSpeeds())
        assertEquals("§7Chunk Throttling: §aActive §7(2 worlds)", status()[9])
    }

    @Test
    @Order(13)
    fun dashboardShowsTheLoad() {
        val bar = host.player("Alice").bossBars.single()
        assertTrue(bar.isVisible)
        assertTrue(bar.name.string.contains("§4§lCritical §7| §fE:8 P:2 "), bar.name.string)
        // Percent is TPS over 20; for example, 10 TPS gives 0.5.
        assertEquals(class_1259.class_1260.field_5784, bar.color)
        assertEquals(ASLM.loadBalancer.metrics.currentTps / 20, bar.percent.toDouble(), 0.01)
    }

    @Test
    @Order(14)
    fun recoveryRestoresRandomTickSpeedAndAutoHidesTheDashboard() {
        // 100 light ticks replace the whole 100-tick window, so the average returns to healthy.
        ticks(100)
        assertEquals(ServerLoadLevel.HEALTHY, level)
        assertEquals(listOf(3, 3), randomTickSpeeds())
        assertEquals("§7Chunk Throttling: §7Idle", status()[9])
        // Alice stays subscribed; the bar is only hidden.
        assertFalse(host.player("Alice").bossBars.single().isVisible)
    }

    @Test
    @Order(15)
    fun aPlayerWhoLeavesIsTakenOffTheDashboard() {
        val alice = host.player("Alice")
        assertEquals("Alice left the game", host.command("leave Alice"))
        assertTrue(alice.bossBars.isEmpty())
        assertFalse(ASLM.dashboard.isPlayerSubscribed(alice))
    }

    @Test
    @Order(16)
    fun stopRestoresRandomTickSpeed() {
        // 8 heavy ticks give an 80 ms average, a milder level than CRITICAL, at which each world's
        // speed is 1 instead of 0.
        load(8)
        ticks(20)
        assertEquals(listOf(1, 1), randomTickSpeeds())
        assertEquals("Stopped", host.command("stop"))
        // Stopping restores the normal speed of 3 even though the load level is still raised.
        assertEquals(listOf(3, 3), randomTickSpeeds())
    }
}
