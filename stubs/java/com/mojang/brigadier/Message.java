// Stand-in for Brigadier's Message: a piece of text that can be shown to a command's sender.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
