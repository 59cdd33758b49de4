// Stand-in for the game's Text (class_2561): a piece of chat text; `§` codes stay in the string.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
    /** literal: plain text. */
    static class_5250 method_43470(String string) {
        return new class_5250(string);
    }
}
