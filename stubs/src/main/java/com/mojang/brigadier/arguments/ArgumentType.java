// Stand-in for Brigadier's ArgumentType, written for this mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one typed value at the reader's cursor. */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
