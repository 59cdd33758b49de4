// Stand-in for the game's RedstoneWireBlock (class_2457): its update counts each time its body runs.
package net.minecraft;

public class class_2457 {
    private int updatesRun;

    /** update: the RedstoneWireBlockMixin target. */
    public void method_10485(class_1937 world, class_2338 pos, class_2680 state, class_9904 orientation, boolean blockAdded) {
        updatesRun++;
    }

    public int getUpdatesRun() {
        return updatesRun;
    }
}
