// Stand-in for the game's World (class_1937): the side it runs on.
package net.minecraft;

public abstract class class_1937 {
    /** isClient */
    public abstract boolean method_8608();
}
