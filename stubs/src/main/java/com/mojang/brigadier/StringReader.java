// Stand-in for Brigadier's StringReader, written for this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Function;

/** A cursor over command text; its errors carry the text and cursor so they can point at it. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public void expect(char c) throws CommandSyntaxException {
        if (!canRead() || peek() != c) {
            throw BuiltInExceptions.EXPECTED_SYMBOL.createWithContext(this, c);
        }
        cursor++;
    }

    public int readInt() throws CommandSyntaxException {
        // Unlike Brigadier, whose readInt also accepts '.', so that "1.5" is read whole and
        // rejected as an invalid integer, this stub stops at the '.' and returns 1 with the cursor
        // left on it.
        return readNumber("0123456789-", Integer::parseInt, BuiltInExceptions.EXPECTED_INT, BuiltInExceptions.INVALID_INT);
    }

    public float readFloat() throws CommandSyntaxException {
        return readNumber("0123456789-.", Float::parseFloat, BuiltInExceptions.EXPECTED_FLOAT,
                BuiltInExceptions.INVALID_FLOAT);
    }

    /** Letters, digits and _-.+ as in Brigadier (so no ':' and no spaces). */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && (Character.isLetterOrDigit(peek()) && peek() < 128 || "_-.+".indexOf(peek()) >= 0)) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    private <N> N readNumber(String chars, Function<String, N> parser, SimpleCommandExceptionType expected,
            DynamicCommandExceptionType invalid) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && chars.indexOf(peek()) >= 0) {
            cursor++;
        }
        String number = string.substring(start, cursor);
        if (number.isEmpty()) {
            throw expected.createWithContext(this);
        }
        try {
            return parser.apply(number);
        } catch (NumberFormatException e) {
            cursor = start; // point at the start of the bad number
            throw invalid.createWithContext(this, number);
        }
    }
}
