// Stand-in for the game's DebugHud (class_340): the F3 screen, hidden until toggled.
package net.minecraft;

public class class_340 {
    private boolean shown;

    /** shouldShowDebugHud */
    public boolean method_53536() {
        return shown;
    }

    /** What F3 does. */
    public void toggle() {
        shown = !shown;
    }
}
