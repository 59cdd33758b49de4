// Stand-in for the game's MinecraftClient (class_310): the one client, with its options, text
// renderer, debug screen, FPS figure and open screen. Members only the stand-in host uses have
// readable names.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    /** options */
    public final class_315 field_1690 = new class_315();
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    private final class_340 debugHud = new class_340();
    private int fps = 60;
    private class_437 screen;

    private class_310() {
    }

    /** getInstance */
    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** getCurrentFps: the figure the host sets, as a device would give it. */
    public int method_47599() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    /** getDebugHud */
    public class_340 method_53526() {
        return debugHud;
    }

    /** The open screen, or null while playing. */
    public class_437 getScreen() {
        return screen;
    }

    public void setScreen(class_437 screen) {
        this.screen = screen;
    }
}
