// Stand-in for Brigadier's ArgumentCommandNode: a node whose word is read by an ArgumentType and
// kept under the node's name.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement,
                               SuggestionProvider<S> customSuggestions) {
        super(command, requirement);
        this.name = name;
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        T value = type.parse(reader);
        // Brigadier's node makes no such check and returns nothing; its dispatcher looks for the
        // space after parsing, and it stores a ParsedArgument with its range rather than the bare
        // value.
        if (reader.canRead() && reader.peek() != ' ') {
            return false;
        }
        arguments.put(name, value);
        return true;
    }

    /** Without a SuggestionProvider the argument suggests nothing. */
    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
        throws CommandSyntaxException {
        // Here Brigadier instead falls back to the ArgumentType's own suggestions.
        if (customSuggestions == null) {
            return builder.buildFuture();
        }
        return customSuggestions.getSuggestions(context, builder);
    }
}
