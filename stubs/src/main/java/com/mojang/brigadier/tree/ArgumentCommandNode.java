// Stand-in for Brigadier's ArgumentCommandNode, written for this mod's calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;
    /**
     * Unread here; Brigadier suggests from it, else from the type.
     */
    private final SuggestionProvider<S> suggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement,
            CommandNode<S> redirect, SuggestionProvider<S> suggestions) {
        super(name, command, requirement, redirect);
        this.type = type;
        this.suggestions = suggestions;
    }

    @Override
    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        // Brigadier also records the parsed range.
        context.putArgument(getName(), type.parse(reader));
    }
}
