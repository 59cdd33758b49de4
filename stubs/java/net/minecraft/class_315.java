// Stand-in for the game's GameOptions (class_315): holds the render distance option and prints
// each change made to it.
package net.minecraft;

public class class_315 {
    private final class_7172<Integer> viewDistance =
        new class_7172<>(12, value -> System.out.println("[options] render distance: " + value + " chunks"));

    /** getViewDistance, in chunks; the game's default is 12. */
    public class_7172<Integer> method_42503() {
        return viewDistance;
    }
}
