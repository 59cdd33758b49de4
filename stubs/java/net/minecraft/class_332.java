// Stand-in for the game's DrawContext (class_332): records each fill and each text drawn in one
// frame, with position and ARGB colour. As in the game, text whose colour has zero alpha is not drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final List<String> drawn = new ArrayList<>();

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill %d,%d to %d,%d color %08X", x1, y1, x2, y2, color));
    }

    /** drawText */
    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        if (color >>> 24 == 0) return;
        drawn.add(String.format("text \"%s\" at %d,%d color %08X%s", text.getString(), x, y, color, shadow ? " shadow" : ""));
    }

    public List<String> getDrawn() {
        return drawn;
    }
}
