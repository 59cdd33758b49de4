// Stand-in for Brigadier's ParseResults: how far a line was parsed, the node it stopped on and the
// arguments read on the way.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    private final CommandNode<S> node;

    ParseResults(CommandContext<S> context, StringReader reader, CommandNode<S> node) {
        this.context = context;
        this.reader = reader;
        this.node = node;
    }

    public CommandContext<S> getContext() {
        return context;
    }

    /** The whole line, with the cursor where parsing stopped. */
    public StringReader getReader() {
        return reader;
    }

    CommandNode<S> getNode() {
        return node;
    }
}
