// Stand-in for Minecraft 1.21.1's net.minecraft.commands.Commands (plain, for this mod's build and launcher).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.commands.EffectCommands;
import net.minecraft.server.commands.GiveCommand;
import net.minecraft.server.commands.PlaySoundCommand;
import net.minecraft.server.commands.TellRawCommand;
import org.slf4j.Logger;

/** The server's command dispatcher, with vanilla's commands, and the way command lines are run through it. */
public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int CONTEXT_AMOUNT = 10;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** A dispatcher with the vanilla commands that mods' command lines run. */
    public Commands() {
        CommandBuildContext context = new CommandBuildContext() {
        };
        // Only these four vanilla commands are registered, unlike Minecraft's full set.
        EffectCommands.register(dispatcher, context);
        GiveCommand.register(dispatcher, context);
        PlaySoundCommand.register(dispatcher);
        TellRawCommand.register(dispatcher);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Runs a command line (a leading slash is dropped) as {@code source}. A syntax error is reported
     * to the source as Minecraft does: the message, then the input up to the error and
     * {@code <--[HERE]}; any other failure is logged and reported as an unexpected error.
     */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                MutableComponent line = Component.empty().withStyle(ChatFormatting.GRAY);
                if (cursor > CONTEXT_AMOUNT) {
                    line.append(Component.literal("..."));
                }
                line.append(Component.literal(e.getInput().substring(Math.max(0, cursor - CONTEXT_AMOUNT), cursor)));
                if (cursor < e.getInput().length()) {
                    line.append(Component.literal(e.getInput().substring(cursor))
                            .withStyle(style -> style.withColor(ChatFormatting.RED).withUnderlined(true)));
                }
                line.append(Component.literal("<--[HERE]").withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
                source.sendFailure(line);
            }
        } catch (Exception e) {
            // The error is always logged here, whereas Minecraft logs it only when debug logging
            // is enabled.
            LOGGER.error("Command exception: /{}", input, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }
}
