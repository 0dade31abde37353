// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher (plain, for this mod's build and launcher).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the command tree and runs command lines against it: the input is parsed word by word
 * (a matching literal first, else the argument children), skipping nodes whose requirement the
 * source fails, and the command of the deepest node reached runs.
 */
public class CommandDispatcher<S> {
    /** Minecraft's text for an unknown or incomplete command. */
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    /** Minecraft's text for a known command with an unparsable rest. */
    private static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command to the root, merging into an existing root child of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    /** Parses and runs one command line (without a leading slash); returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Parse<S> parse = parseNodes(root, reader, source, new LinkedHashMap<>(), null);
        if (parse.cursor < input.length()) {
            if (parse.error != null) {
                throw parse.error;
            }
            String message = parse.cursor == 0 ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT;
            throw new CommandSyntaxException(message, input, parse.cursor);
        }
        if (parse.command == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND, input, parse.cursor);
        }
        // This runs one context only: redirects and forks are never followed here, unlike
        // Brigadier.
        return parse.command.run(new CommandContext<>(source, parse.arguments));
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                                Command<S> command) {
        Parse<S> best = null;
        CommandSyntaxException error = null;
        int errors = 0;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader childReader = new StringReader(reader);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(childReader, childArguments);
                if (childReader.canRead() && childReader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            childReader.getString(), childReader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                error = e;
                errors++;
                continue;
            }
            Command<S> childCommand = child.getCommand();
            Parse<S> parse;
            if (childReader.canRead(2)) {
                childReader.skip();
                parse = parseNodes(child, childReader, source, childArguments, childCommand);
            } else {
                parse = new Parse<>(childReader.getCursor(), childArguments, childCommand, null);
            }
            if (best == null || isBetter(parse, best, reader.getString().length())) {
                best = parse;
            }
        }
        if (best != null) {
            return best;
        }
        // Nothing below matched: stop here, keeping the single argument error if there was exactly one.
        return new Parse<>(reader.getCursor(), arguments, command, errors == 1 ? error : null);
    }

    /** A parse that consumed all input beats one that did not; then one without an error wins. */
    private static boolean isBetter(Parse<?> a, Parse<?> b, int length) {
        boolean aDone = a.cursor >= length;
        boolean bDone = b.cursor >= length;
        if (aDone != bDone) {
            return aDone;
        }
        return a.error == null && b.error != null;
    }

    private record Parse<S>(int cursor, Map<String, Object> arguments, Command<S> command,
                            CommandSyntaxException error) {
    }
}
