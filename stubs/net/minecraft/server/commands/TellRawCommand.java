// Stand-in for Minecraft 1.21.1's net.minecraft.server.commands.TellRawCommand (plain, for this mod's build and launcher).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ComponentArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.Collection;

/** {@code /tellraw <targets> <message>}: sends a JSON chat text to the players. */
public class TellRawCommand {
    /** Registers the command (operator level 2). */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tellraw").requires(source -> source.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("message", ComponentArgument.textComponent())
                                .executes(context -> {
                                    // The same component goes to every target here, whereas
                                    // Minecraft first resolves selectors, scores and similar parts
                                    // of it separately for each player.
                                    Component message = ComponentArgument.getComponent(context, "message");
                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "targets");
                                    for (ServerPlayer player : targets) {
                                        player.sendSystemMessage(message);
                                    }
                                    return targets.size();
                                }))));
    }
}
