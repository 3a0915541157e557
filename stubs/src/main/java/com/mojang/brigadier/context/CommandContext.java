// Stand-in for Brigadier's CommandContext, written for this mod's calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.HashMap;
import java.util.Map;

/** What a parse produced: the source, the argument values and the command to run. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final Command<S> command;

    public CommandContext(S source, Map<String, Object> arguments, Command<S> command) {
        this.source = source;
        this.arguments = arguments;
        this.command = command;
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return command;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("No argument '" + name + "' of " + type + " on this command");
        }
        return type.cast(value);
    }

    /** Host side: the context after one more node; a copy, so a failed branch leaves this one as it was. */
    public CommandContext<S> next(Command<S> command) {
        return new CommandContext<>(source, new HashMap<>(arguments), command);
    }

    /** Host side: records a parsed argument value. */
    public void putArgument(String name, Object value) {
        arguments.put(name, value);
    }
}
