// Stand-in for brigadier's CommandDispatcher: a small working command tree that runs and completes typed commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns the builder itself, unlike brigadier, which returns the built command node.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    /** Walks the tree word by word and runs the command of the deepest node matched. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> values = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead()) {
            if (node != root) reader.skip();
            node = child(node, reader, values);
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, values));
    }

    /** Completes the last word of the input from the children of the node the earlier words lead to. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        StringReader reader = new StringReader(input);
        Map<String, Object> values = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        SuggestionsBuilder builder;
        try {
            while (reader.getRemaining().indexOf(' ') >= 0) {
                node = child(node, reader, values);
                // A greedy argument took the rest of the line, so nothing is left to complete.
                if (!reader.canRead()) throw new CommandSyntaxException("Nothing to complete");
                reader.skip();
            }
            builder = new SuggestionsBuilder(input, reader.getCursor());
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                child.listSuggestions(new CommandContext<>(source, values), builder);
            }
        } catch (CommandSyntaxException error) {
            return CompletableFuture.completedFuture(new Suggestions(List.of()));
        }
        return builder.buildFuture();
    }

    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> values)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        // Children are tried in the order added; brigadier tries a matching literal before any
        // argument.
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            try {
                if (child.parse(reader, values)) return child;
            } catch (CommandSyntaxException error) {
                failure = error;
            }
            reader.setCursor(start);
        }
        throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command");
    }
}
