// Stand-in for Brigadier's ArgumentBuilder, written for this mod's calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Self-typed so a whole then/executes/requires chain keeps its concrete builder type. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    protected Command<S> command;
    protected Predicate<S> requirement = source -> true;
    protected CommandNode<S> target;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> child) {
        if (target != null) {
            throw new IllegalStateException("Cannot add children to a redirected node");
        }
        children.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T redirect(CommandNode<S> target) {
        if (!children.isEmpty()) {
            throw new IllegalStateException("Cannot redirect a node with children");
        }
        this.target = target;
        return getThis();
    }

    public abstract CommandNode<S> build();

    /** Builds the children into the given node. */
    protected <N extends CommandNode<S>> N withChildren(N node) {
        // Children are built here rather than in then() as Brigadier does, so edits to a child
        // builder after then() still reach the built tree in this stub.
        children.forEach(child -> node.addChild(child.build()));
        return node;
    }
}
