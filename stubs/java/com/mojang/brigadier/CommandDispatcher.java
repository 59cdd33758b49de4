// Stand-in for Brigadier's CommandDispatcher: holds the command tree, runs lines through it and
// lists suggestions for a partly typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command to the tree; a literal already there is merged with the new one. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        StringReader reader = parse.getReader();
        if (reader.canRead() && parse.getNode() != root) {
            throw new CommandSyntaxException(
                () -> "Incorrect argument for command at position " + reader.getCursor() + ": " + input);
        }
        Command<S> command = parse.getNode().getCommand();
        if (reader.canRead() || command == null) {
            throw new CommandSyntaxException(() -> "Unknown or incomplete command: " + input);
        }
        return command.run(parse.getContext());
    }

    /**
     * Walks the tree one space-separated word at a time, as far as the words match nodes the
     * source may use. The reader's cursor is left at the end of the last matched word.
     */
    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (node == root ? reader.canRead() : reader.canRead(2) && reader.peek() == ' ') {
            int end = reader.getCursor();
            if (node != root) {
                reader.skip();
            }
            CommandNode<S> next = parseChild(node, reader, source, arguments);
            if (next == null) {
                reader.setCursor(end);
                break;
            }
            node = next;
        }
        return new ParseResults<>(new CommandContext<>(source, arguments), reader, node);
    }

    private CommandNode<S> parseChild(CommandNode<S> node, StringReader reader, S source,
                                      Map<String, Object> arguments) {
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            try {
                if (child.parse(reader, arguments)) {
                    return child;
                }
            } catch (CommandSyntaxException e) {
                // The word is not a valid value for this argument; try the next child.
            }
        }
        return null;
    }

    /**
     * Suggests completions for the last word of the line: the words before it must all match, and
     * then every child the source may use is asked.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        S source = parse.getContext().getSource();
        int start = input.lastIndexOf(' ') + 1;
        ParseResults<S> head = parse(input.substring(0, start), source);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        if (start == 0 || head.getNode() != root && head.getReader().getCursor() == start - 1) {
            for (CommandNode<S> child : head.getNode().getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                try {
                    futures.add(child.listSuggestions(head.getContext(), new SuggestionsBuilder(input, start)));
                } catch (CommandSyntaxException e) {
                    // This child has nothing to suggest.
                }
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            List<Suggestion> all = new ArrayList<>();
            for (CompletableFuture<Suggestions> future : futures) {
                all.addAll(future.join().getList());
            }
            return new Suggestions(all);
        });
    }
}
