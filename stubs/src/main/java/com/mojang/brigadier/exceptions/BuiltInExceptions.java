// Stand-in for Brigadier's built-in errors, written for this mod's calls.
package com.mojang.brigadier.exceptions;

/** The parser's own errors, worded as a vanilla client shows them. */
public final class BuiltInExceptions {
    public static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            simple("Unknown or incomplete command, see below for error");
    public static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    public static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
            simple("Expected whitespace to end one argument, but found trailing data");
    public static final SimpleCommandExceptionType EXPECTED_INT = simple("Expected integer");
    public static final DynamicCommandExceptionType INVALID_INT = dynamic("Invalid integer '%s'");
    public static final SimpleCommandExceptionType EXPECTED_FLOAT = simple("Expected float");
    public static final DynamicCommandExceptionType INVALID_FLOAT = dynamic("Invalid float '%s'");
    public static final DynamicCommandExceptionType EXPECTED_SYMBOL = dynamic("Expected '%s'");
    public static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = new Dynamic2CommandExceptionType(
            (min, found) -> () -> "Integer must not be less than " + min + ", found " + found);
    public static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH = new Dynamic2CommandExceptionType(
            (max, found) -> () -> "Integer must not be more than " + max + ", found " + found);

    private BuiltInExceptions() {
    }

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(() -> text);
    }

    private static DynamicCommandExceptionType dynamic(String format) {
        return new DynamicCommandExceptionType(arg -> () -> String.format(format, arg));
    }
}
