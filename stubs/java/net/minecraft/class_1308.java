// Stand-in for the game's MobEntity (class_1308): its tick counts the ticks it ran and spends the
// mob's work, busy time standing for its AI and movement.
package net.minecraft;

public class class_1308 extends class_1297 {
    private int ticksRun;
    private long workNanos;

    public class_1308(String kind, class_2338 pos) {
        super(kind, pos);
    }

    /** tick: the MobEntityMixin target. */
    public void method_5773() {
        ticksRun++;
        long end = System.nanoTime() + workNanos;
        while (System.nanoTime() < end) {
            Thread.onSpinWait();
        }
    }

    public int getTicksRun() {
        return ticksRun;
    }

    public void setWorkNanos(long workNanos) {
        this.workNanos = workNanos;
    }
}
