// Stand-in for the game's TextRenderer (class_327): a font of one width, 6 px for every character.
package net.minecraft;

public class class_327 {
    private static final int CHAR_WIDTH = 6;

    /** getWidth: `§` and the character after it are a formatting code and take no room. */
    public int method_1727(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') {
                i++;
            } else {
                width += CHAR_WIDTH;
            }
        }
        return width;
    }
}
