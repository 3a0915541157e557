// Stand-in for Brigadier's RootCommandNode, written for this mod's calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/** The nameless top of the tree; parsing starts at its children. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, source -> true, null);
    }

    @Override
    public void parse(StringReader reader, CommandContext<S> context) {
        // The root consumes no text.
    }
}
