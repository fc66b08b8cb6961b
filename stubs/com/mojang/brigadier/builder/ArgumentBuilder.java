// Stand-in for brigadier's ArgumentBuilder: here the builders themselves are the nodes of the command tree.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Has no requires predicate, unlike brigadier, so every source reaches every node.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;

    protected abstract T getThis();

    public abstract String getName();

    /** Reads this node at the cursor, storing an argument's value; false when a literal does not match. */
    public abstract boolean parse(StringReader reader, Map<String, Object> values) throws CommandSyntaxException;

    public abstract void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException;

    /** A child named like one already here is merged into it: its command and its children are added there. */
    public T then(ArgumentBuilder<S, ?> argument) {
        for (ArgumentBuilder<S, ?> existing : arguments) {
            if (existing.getName().equals(argument.getName())) {
                if (argument.command != null) existing.command = argument.command;
                argument.arguments.forEach(existing::then);
                return getThis();
            }
        }
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() { return command; }
    public List<ArgumentBuilder<S, ?>> getArguments() { return arguments; }
}
