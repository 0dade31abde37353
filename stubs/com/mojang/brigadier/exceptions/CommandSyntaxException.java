// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (plain, for this mod's build and launcher).
package com.mojang.brigadier.exceptions;

/** A command could not be parsed or an argument was invalid; carries the input and the cursor where it failed. */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message plus, when the input is known, where it failed (as Brigadier formats it). */
    @Override
    public String getMessage() {
        String context = getContext();
        if (context == null) {
            return rawMessage;
        }
        return rawMessage + " at position " + cursor + ": " + context;
    }

    /**
     * A String here, where Brigadier returns a Message.
     */
    public String getRawMessage() {
        return rawMessage;
    }

    /** Up to ten characters of input before the cursor, then {@code <--[HERE]}; null without input. */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int c = Math.min(input.length(), cursor);
        StringBuilder builder = new StringBuilder();
        if (c > CONTEXT_AMOUNT) {
            builder.append("...");
        }
        builder.append(input, Math.max(0, c - CONTEXT_AMOUNT), c);
        builder.append("<--[HERE]");
        return builder.toString();
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
