// Stand-in for Brigadier's StringArgumentType, written for this mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/** Only the single-word form the mod uses. */
public class StringArgumentType implements ArgumentType<String> {
    private static final StringArgumentType WORD = new StringArgumentType();

    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return WORD;
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }
}
