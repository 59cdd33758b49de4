package aslm.notbetable70.mod

import aslm.notbetable70.mod.client.ASLMClient
import aslm.notbetable70.mod.server.ServerLoadLevel
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.loader.api.FabricLoader
import net.fabricmc.loader.impl.FabricLoaderImpl
import net.minecraft.class_1296
import net.minecraft.class_1923
import net.minecraft.class_1928
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_2457
import net.minecraft.class_2680
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_5321
import net.minecraft.class_9904
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The mod as the loader starts it from fabric.mod.json, with its mixins applied by sponge-mixin. */
class LoaderTest {
    private val server = MinecraftServer()
    private val world = class_3218(class_5321(class_2960("minecraft", "overworld")), class_1928())
    private var wasReady = false

    @BeforeEach
    fun start() {
        FabricLoaderImpl.INSTANCE.startClient()
        server.addWorld(world)
        wasReady = ASLM.isServerReady
    }

    /** Leaves the mod as ready as it was found, for tests that run a server of their own. */
    @AfterEach
    fun restoreReady() {
        if (ASLM.isServerReady != wasReady) {
            if (wasReady) ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server)
            else ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server)
        }
    }

    @Test
    fun startingAClientRunsTheMainEntrypointThenTheClientOne() {
        assertTrue(FabricLoader.getInstance().configDir.resolve("aslm.json").toFile().exists())
        // onInitializeClient reads ASLM.config, which throws unless onInitialize ran first.
        assertNotNull(ASLM.loadBalancer)
        assertNotNull(ASLMClient.adaptiveManager)
    }

    @Test
    fun aHibernatedMobRunsNoTickBodyOnceTheServerIsReady() {
        val mob = class_1296("cow", class_2338(5000, 64, 5000))
        world.spawn(mob)
        val hibernation = ASLM.loadBalancer.entityHibernation
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server)
        // No player has been sampled, so every mob that isn't exempt is far from all of them.
        hibernation.update(server, ServerLoadLevel.HEAVY)
        mob.method_5773()
        assertEquals(1, mob.ticksRun)

        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server)
        mob.method_5773()
        assertEquals(1, mob.ticksRun)

        hibernation.update(server, ServerLoadLevel.HEALTHY)
        mob.method_5773()
        assertEquals(2, mob.ticksRun)
    }

    @Test
    fun aWireInAFlaggedChunkRunsOnlyItsBudgetOfUpdatesInATick() {
        val balancer = ASLM.loadBalancer
        val wire = class_2457()
        val pos = class_2338(-7000, 64, 7000)
        fun update(times: Int) = repeat(times) { wire.method_10485(world, pos, class_2680(), class_9904(), false) }
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server)
        // A healthy threshold above 20 TPS puts every tick under at least light load.
        ASLM.config.tpsThresholdHealthy = 20.5
        try {
            balancer.metrics.onTickStart()
            balancer.metrics.onTickEnd(server)
            assertEquals(ServerLoadLevel.LIGHT, balancer.metrics.loadLevel)

            update(ASLM.config.redstoneThresholdPerChunk)
            // One of any 20 analyzer ticks closes the window and flags the chunk.
            repeat(20) { balancer.redstoneAnalyzer.onTick(server) }
            assertTrue(balancer.redstoneAnalyzer.isChunkFlagged(class_1923(pos)))

            balancer.redstoneThrottler.onTickStart()
            val before = wire.updatesRun
            update(60)
            // Light load allows 50 updates a tick in a flagged chunk.
            assertEquals(50, wire.updatesRun - before)
            assertEquals(10, balancer.redstoneThrottler.throttledUpdates)
        } finally {
            ASLM.config.tpsThresholdHealthy = 19.0
            balancer.metrics.onTickStart()
            balancer.metrics.onTickEnd(server)
        }
    }
}
