// Stand-in for Brigadier's LiteralCommandNode, written for this mod's calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        super(literal, command, requirement, redirect);
    }

    @Override
    public void parse(StringReader reader, CommandContext<S> context) {
        // candidates() only offers a literal whose word matches, so it just steps over it.
        reader.setCursor(reader.getCursor() + getName().length());
    }
}
