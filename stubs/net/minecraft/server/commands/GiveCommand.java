// Stand-in for Minecraft 1.21.1's net.minecraft.server.commands.GiveCommand (plain, for this mod's build and launcher).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import java.util.Collection;

/**
 * {@code /give <targets> <item> <count>}: puts the items into each target's inventory. Items that
 * do not fit are lost: there are no item entities here to drop them as.
 */
public class GiveCommand {
    /** Registers the command (operator level 2). */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        // The count is required here, whereas Minecraft lets it default to 1.
        dispatcher.register(Commands.literal("give").requires(source -> source.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("item", ItemArgument.item(context))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1, Integer.MAX_VALUE))
                                        .executes(ctx -> giveItem(ctx.getSource(), ItemArgument.getItem(ctx, "item"),
                                                EntityArgument.getPlayers(ctx, "targets"),
                                                IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    private static int giveItem(CommandSourceStack source, ItemInput item, Collection<ServerPlayer> targets, int count)
            throws CommandSyntaxException {
        for (ServerPlayer player : targets) {
            // The whole count goes in as a single stack here, whereas Minecraft splits it into
            // stacks of at most the item's maximum size and refuses a total above 100 stacks.
            player.getInventory().add(item.createItemStack(count, false));
        }
        Component name = item.createItemStack(count, false).getDisplayName();
        if (targets.size() == 1) {
            source.sendSuccess(() -> Component.literal("Gave " + count + " ").append(name)
                    .append(Component.literal(" to ")).append(targets.iterator().next().getDisplayName()), true);
        } else {
            source.sendSuccess(() -> Component.literal("Gave " + count + " ").append(name)
                    .append(Component.literal(" to " + targets.size() + " players")), true);
        }
        return targets.size();
    }
}
