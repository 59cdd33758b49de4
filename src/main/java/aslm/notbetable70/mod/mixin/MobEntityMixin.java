/*
 * Injects at the head of method_5773 of class_1308 and can cancel that method for the current
 * instance. Once the ASLM instance reports the server ready, it cancels for entities whose
 * method_5628 id is hibernated. Otherwise it asks the entity scheduler, passing the load level
 * from the load balancer's metrics, and cancels when the scheduler refuses.
 */
package aslm.notbetable70.mod.mixin;

import aslm.notbetable70.mod.ASLM;
import aslm.notbetable70.mod.server.EntityHibernation;
import aslm.notbetable70.mod.server.EntityScheduler;
import aslm.notbetable70.mod.server.LoadBalancer;
import aslm.notbetable70.mod.server.ServerLoadLevel;

import net.minecraft.class_1308;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class MobEntityMixin {

    @Inject(method = "method_5773", at = @At("HEAD"), cancellable = true)
    private void aslm$onMobTick(CallbackInfo ci) {
        // Until the server is ready, the original method always runs unchanged.
        if (!ASLM.INSTANCE.isServerReady()) return;
        
        class_1308 self = (class_1308) (Object) this;
        LoadBalancer loadBalancer = ASLM.INSTANCE.getLoadBalancer();
        ServerLoadLevel loadLevel = loadBalancer.getMetrics().getLoadLevel();
        
        EntityHibernation hibernation = loadBalancer.getEntityHibernation();
        // Hibernation is checked first, so a hibernated entity never reaches shouldTickEntity.
        if (hibernation.isHibernated(self.method_5628())) {
            ci.cancel();
            return;
        }
        
        EntityScheduler scheduler = loadBalancer.getEntityScheduler();
        if (!scheduler.shouldTickEntity(self, loadLevel)) {
            ci.cancel();
        }
    }
}
