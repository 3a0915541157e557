// Stand-in for Brigadier's CommandDispatcher, written for this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;

/** The command tree: parses a line word by word against it and runs the command reached. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Builds the literal, merges it under the root and returns the node now in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Gives the node in the tree, which is the older one after a merge. Brigadier returns the
        // newly built node.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** Host side: parses the line (no leading '/') for this source and runs it; returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = walk(root, reader, new CommandContext<>(source, new HashMap<>(), null));
        if (context.getCommand() == null) {
            // The line ended on a node that has no command of its own ("tdfx holes").
            throw BuiltInExceptions.UNKNOWN_COMMAND.createWithContext(reader);
        }
        return context.getCommand().run(context);
    }

    /**
     * Parses the rest of the line against the children of node. Children the source may not use are
     * invisible. The first child that parses its word owns the rest of the line, so errors further
     * down are reported as they are; a redirect continues at the target's children.
     */
    private CommandContext<S> walk(CommandNode<S> node, StringReader reader, CommandContext<S> context)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        int tried = 0;
        for (CommandNode<S> child : node.candidates(reader)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            tried++;
            reader.setCursor(start);
            CommandContext<S> next = context.next(child.getCommand());
            try {
                child.parse(reader, next);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw BuiltInExceptions.EXPECTED_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                failure = e;
                continue;
            }
            if (!reader.canRead()) {
                return next;
            }
            reader.skip();
            // Brigadier tries every candidate and keeps the best parse; here the first child that
            // parses wins.
            return walk(child.getRedirect() != null ? child.getRedirect() : child, reader, next);
        }
        if (tried == 1) {
            // A single candidate's own error (e.g. a number out of range) says more than a generic one.
            throw failure;
        }
        reader.setCursor(start);
        throw (node == root ? BuiltInExceptions.UNKNOWN_COMMAND : BuiltInExceptions.UNKNOWN_ARGUMENT)
                .createWithContext(reader);
    }
}
