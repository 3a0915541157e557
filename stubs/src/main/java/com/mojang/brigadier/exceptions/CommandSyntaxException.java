// Stand-in for Brigadier's CommandSyntaxException, written for this mod's calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command error; parse errors also carry the input and the cursor where it failed (else null, -1). */
public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message, String input, int cursor) {
        // Unlike Brigadier, getMessage adds no position or context.
        super(message.getString());
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public Message getRawMessage() {
        return message;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
