/*
 * Injects at the head of method_10485 of class_2457 and can cancel it. Each call that gets past
 * the early returns builds a chunk position from pos and records it with the redstone analyzer.
 * The throttler then decides, using the current load level, whether the rest of the method runs,
 * and a refused update is cancelled.
 */
package aslm.notbetable70.mod.mixin;

import aslm.notbetable70.mod.ASLM;
import aslm.notbetable70.mod.server.LoadBalancer;
import aslm.notbetable70.mod.server.RedstoneAnalyzer;
import aslm.notbetable70.mod.server.RedstoneThrottler;
import aslm.notbetable70.mod.server.ServerLoadLevel;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2457;
import net.minecraft.class_2680;
import net.minecraft.class_9904;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2457.class)
public abstract class RedstoneWireBlockMixin {

    @Inject(method = "method_10485", at = @At("HEAD"), cancellable = true)
    private void aslm$onRedstoneUpdate(class_1937 world, class_2338 pos, class_2680 state, class_9904 wireOrientation, boolean notify, CallbackInfo ci) {
        // When world.method_8608() is true the hook does nothing, so no update is recorded or
        // throttled.
        if (world.method_8608()) return;
        if (!ASLM.INSTANCE.isServerReady()) return;

        LoadBalancer loadBalancer = ASLM.INSTANCE.getLoadBalancer();
        class_1923 chunkPos = new class_1923(pos);

        RedstoneAnalyzer analyzer = loadBalancer.getRedstoneAnalyzer();
        // Recording happens before the throttle check, so updates that are then cancelled are
        // still counted.
        analyzer.recordRedstoneUpdate(chunkPos);

        RedstoneThrottler throttler = loadBalancer.getRedstoneThrottler();
        ServerLoadLevel loadLevel = loadBalancer.getMetrics().getLoadLevel();

        // Cancelling skips the original method body for this call only.
        if (!throttler.shouldAllowRedstoneUpdate(chunkPos, loadLevel)) {
            ci.cancel();
        }
    }
}
