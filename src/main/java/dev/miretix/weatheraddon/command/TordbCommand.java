/*
 * Registers /tordb and /tornadodb as two separate roots that run the same handler. The handler
 * sends a player a copy of every database entry through the non-admin sendDatabaseEntries.
 * Permission level 0 lets any source pass the requirement, so sources that are not players are
 * turned away inside the handler instead.
 */
package dev.miretix.weatheraddon.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import dev.miretix.weatheraddon.data.TornadoDatabase;
import dev.miretix.weatheraddon.data.TornadoEntry;
import dev.miretix.weatheraddon.network.DamageAssessmentNetworkHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class TordbCommand {
    
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The same requirement and executor are repeated for the alias because each literal is its
        // own root node.
        dispatcher.register(Commands.literal("tordb")
            .requires(source -> source.hasPermission(0))
            .executes(TordbCommand::openDatabase)
        );
        
        dispatcher.register(Commands.literal("tornadodb")
            .requires(source -> source.hasPermission(0))
            .executes(TordbCommand::openDatabase)
        );
    }
    
    private static int openDatabase(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        
        if (!source.isPlayer()) {
            source.sendFailure(Component.literal("This command can only be used by players."));
            return 0;
        }
        
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("Could not find player."));
            return 0;
        }
        
        // Copied into a new list before sending, the same as the admin path, so the handler gets
        // its own list instance.
        List<TornadoEntry> entries = TornadoDatabase.getOrCreate(player.getServer()).getEntries();
        DamageAssessmentNetworkHandler.sendDatabaseEntries(player, new ArrayList<>(entries));
        return Command.SINGLE_SUCCESS;
    }
}
