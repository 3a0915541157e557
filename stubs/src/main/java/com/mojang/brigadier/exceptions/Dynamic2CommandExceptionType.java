// Stand-in for Brigadier's Dynamic2CommandExceptionType, written for this mod's calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

import java.util.function.BiFunction;

/**
 * Brigadier's reader-free create(a, b) is absent here.
 */
public record Dynamic2CommandExceptionType(BiFunction<Object, Object, Message> function) {
    public CommandSyntaxException createWithContext(StringReader reader, Object a, Object b) {
        return new CommandSyntaxException(function.apply(a, b), reader.getString(), reader.getCursor());
    }
}
