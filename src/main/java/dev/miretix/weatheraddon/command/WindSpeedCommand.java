/*
 * Adds a windspeed branch under /wxmc for per-block wind speed thresholds held by
 * WindSpeedManager. Block arguments are parsed as items and turned into blocks with Block.byItem.
 * An item with no block comes out as air, which every handler rejects. The two set paths require
 * isPMWeatherAvailable before writing, while get and remove don't check it. Successful changes are
 * broadcast to operators and logged through WXMCDebugLogger.
 */
package dev.miretix.weatheraddon.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import dev.miretix.weatheraddon.util.PermissionHelper;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;
import dev.miretix.weatheraddon.util.WindSpeedManager;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Command for managing custom wind speed thresholds for blocks.
 * Usage: /wxmc windspeed get [block]
 *        /wxmc windspeed set [block] [speed]
 *        /wxmc windspeed set hand [speed]
 *        /wxmc windspeed remove [block]
 */
public class WindSpeedCommand {
    
    /**
     * These bounds are handed to IntegerArgumentType, so a speed outside 0–400 fails while the
     * command is being parsed and the handlers never see it. The help text shows the same bounds.
     */
    private static final int MIN_WIND_SPEED = 0;
    private static final int MAX_WIND_SPEED = 400;
    
    /**
     * Holds only static members, so no instances are created.
     */
    private WindSpeedCommand() {}
    
    /**
     * buildContext is required by ItemArgument to resolve item IDs. Brigadier prefers a literal
     * child that matches the input, so "set hand" reaches the hand literal rather than being
     * parsed as an item named hand.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext) {
        // The windspeed branch, including help, is gated by the wxmc.op node (the merged /wxmc root
        // keeps the requirement of its first registration).
        dispatcher.register(Commands.literal("wxmc")
            .then(Commands.literal("windspeed")
                .requires(source -> PermissionHelper.hasPermission(source, "wxmc.op"))
                // No args - show help
                .executes(WindSpeedCommand::showHelp)
                // Get wind speed for a block
                .then(Commands.literal("get")
                    .then(Commands.argument("block", ItemArgument.item(buildContext))
                        .executes(WindSpeedCommand::getBlockWindSpeed)))
                // Set wind speed for a block or hand item
                .then(Commands.literal("set")
                    .then(Commands.literal("hand")
                        .then(Commands.argument("speed", IntegerArgumentType.integer(MIN_WIND_SPEED, MAX_WIND_SPEED))
                            .executes(WindSpeedCommand::setHandWindSpeed)))
                    .then(Commands.argument("block", ItemArgument.item(buildContext))
                        .then(Commands.argument("speed", IntegerArgumentType.integer(MIN_WIND_SPEED, MAX_WIND_SPEED))
                            .executes(WindSpeedCommand::setBlockWindSpeed))))
                // Remove custom wind speed for a block
                .then(Commands.literal("remove")
                    .then(Commands.argument("block", ItemArgument.item(buildContext))
                        .executes(WindSpeedCommand::removeBlockWindSpeed)))
            ));
    }
    
    /**
     * Show help for wind speed commands
     */
    private static int showHelp(CommandContext<CommandSourceStack> context) {
        // Plain text only, with no permission or player checks beyond the branch requirement. It
        // returns 1 as its success count.
        CommandSourceStack source = context.getSource();
        source.sendSuccess(() -> Component.literal("§6=== WXMC Wind Speed Commands ==="), false);
        source.sendSuccess(() -> Component.literal("§e/wxmc windspeed get <block> §7- Get wind speed threshold"), false);
        source.sendSuccess(() -> Component.literal("§e/wxmc windspeed set <block> <speed> §7- Set threshold"), false);
        source.sendSuccess(() -> Component.literal("§e/wxmc windspeed set hand <speed> §7- Set for held block"), false);
        source.sendSuccess(() -> Component.literal("§e/wxmc windspeed remove <block> §7- Remove custom threshold"), false);
        source.sendSuccess(() -> Component.literal(""), false);
        source.sendSuccess(() -> Component.literal("§7Speed range: " + MIN_WIND_SPEED + "-" + MAX_WIND_SPEED + " MPH"), false);
        return 1;
    }
    
    /**
     * Get the wind speed threshold for a block
     */
    private static int getBlockWindSpeed(CommandContext<CommandSourceStack> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // The stack is built only to reach its Item. A count of 1 is enough for that.
        ItemStack itemStack = ItemArgument.getItem(context, "block").createItemStack(1, false);
        Block block = Block.byItem(itemStack.getItem());
        
        // Non-block items come out of Block.byItem as air, so this single check rejects both them
        // and air itself.
        if (block.defaultBlockState().isAir()) {
            context.getSource().sendFailure(Component.literal("§cInvalid block specified"));
            return 0;
        }
        
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
        // Formatted with one decimal place below, so a stored 120 is shown as "120.0 MPH".
        float windSpeed = WindSpeedManager.getBlockWindSpeed(block);
        // The custom or default tag tells whether the value came from an override or from the
        // block's default.
        boolean isCustom = WindSpeedManager.hasCustomWindSpeed(block);
        
        String customTag = isCustom ? " §a(custom)" : " §7(default)";
        context.getSource().sendSuccess(() -> Component.literal(String.format(
            "§eBlock §f%s §ehas wind speed threshold: §f%.1f MPH%s",
            blockId.toString(), windSpeed, customTag
        )), false);
        
        return 1;
    }
    
    /**
     * Set wind speed threshold for a block
     */
    private static int setBlockWindSpeed(CommandContext<CommandSourceStack> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ItemStack itemStack = ItemArgument.getItem(context, "block").createItemStack(1, false);
        Block block = Block.byItem(itemStack.getItem());
        // The speed is already range-checked by the argument type, so the handler stores it
        // without further bounds checks.
        int windSpeed = IntegerArgumentType.getInteger(context, "speed");
        
        if (block.defaultBlockState().isAir()) {
            context.getSource().sendFailure(Component.literal("§cInvalid block specified"));
            return 0;
        }
        
        // Set is refused without the integration, while get still reports values without it.
        if (!WindSpeedManager.isPMWeatherAvailable()) {
            context.getSource().sendFailure(Component.literal("§cPMWeather integration not available"));
            return 0;
        }
        
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
        WindSpeedManager.setBlockWindSpeed(block, windSpeed);
        
        // The true flag broadcasts the change to other operators as well as the caller.
        context.getSource().sendSuccess(() -> Component.literal(String.format(
            "§aSet wind speed threshold for §f%s §ato §f%d MPH",
            blockId.toString(), windSpeed
        )), true);
        
        WXMCDebugLogger.info("[WindSpeed] {} set wind speed for {} to {} MPH", 
            context.getSource().getTextName(), blockId, windSpeed);
        return 1;
    }
    
    /**
     * Set wind speed threshold for the item in the player's hand
     */
    private static int setHandWindSpeed(CommandContext<CommandSourceStack> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        
        // The hand path needs an inventory, so only player sources can use it.
        if (!source.isPlayer()) {
            source.sendFailure(Component.literal("§cThis command can only be used by players"));
            return 0;
        }
        
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("§cCould not find player"));
            return 0;
        }
        
        // Get item in main hand
        ItemStack heldItem = player.getMainHandItem();
        if (heldItem.isEmpty()) {
            source.sendFailure(Component.literal("§cYou are not holding any item"));
            return 0;
        }
        
        // Check if it's a block item
        if (!(heldItem.getItem() instanceof BlockItem blockItem)) {
            source.sendFailure(Component.literal("§cYou must be holding a block item"));
            return 0;
        }
        
        Block block = blockItem.getBlock();
        if (block.defaultBlockState().isAir()) {
            source.sendFailure(Component.literal("§cInvalid block"));
            return 0;
        }
        
        if (!WindSpeedManager.isPMWeatherAvailable()) {
            source.sendFailure(Component.literal("§cPMWeather integration not available"));
            return 0;
        }
        
        // The speed is read only after every check has passed. It has the same 0–400 range as the
        // block variant.
        int windSpeed = IntegerArgumentType.getInteger(context, "speed");
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
        WindSpeedManager.setBlockWindSpeed(block, windSpeed);
        
        source.sendSuccess(() -> Component.literal(String.format(
            "§aSet wind speed threshold for §f%s §ato §f%d MPH",
            blockId.toString(), windSpeed
        )), true);
        
        WXMCDebugLogger.info("[WindSpeed] {} set wind speed for {} (from hand) to {} MPH", 
            player.getName().getString(), blockId, windSpeed);
        return 1;
    }
    
    /**
     * Remove custom wind speed threshold for a block (revert to default)
     */
    private static int removeBlockWindSpeed(CommandContext<CommandSourceStack> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ItemStack itemStack = ItemArgument.getItem(context, "block").createItemStack(1, false);
        Block block = Block.byItem(itemStack.getItem());
        
        if (block.defaultBlockState().isAir()) {
            context.getSource().sendFailure(Component.literal("§cInvalid block specified"));
            return 0;
        }
        
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
        
        // Refuses when there is nothing to remove, so the command never reports a revert that
        // didn't happen.
        if (!WindSpeedManager.hasCustomWindSpeed(block)) {
            context.getSource().sendFailure(Component.literal(String.format(
                "§cBlock §f%s §chas no custom wind speed set",
                blockId.toString()
            )));
            return 0;
        }
        
        WindSpeedManager.removeBlockWindSpeed(block);
        // The default is read after the removal and echoed so the caller sees the value now in
        // effect.
        float defaultSpeed = WindSpeedManager.getDefaultBlockWindSpeed(block);
        
        context.getSource().sendSuccess(() -> Component.literal(String.format(
            "§aRemoved custom wind speed for §f%s §a(reverted to default: §f%.1f MPH§a)",
            blockId.toString(), defaultSpeed
        )), true);
        
        // Logs the source's text name and block ID, but not the old value, which is not read
        // before removal.
        WXMCDebugLogger.info("[WindSpeed] {} removed custom wind speed for {}", 
            context.getSource().getTextName(), blockId);
        return 1;
    }
}
