// Stand-in for the game's InputUtil (class_3675): only its input types.
package net.minecraft;

public class class_3675 {
    /** InputUtil.Type; field_1668 is KEYSYM, a keyboard key code. */
    public enum class_307 {
        field_1668
    }
}
