/*
 * Registers a /sounding command whose subcommands report on and refresh the sounding data held by
 * ServerSoundingManager. The status subcommand reads the config flags and the manager's current
 * sounding, risk and counts, then sends one styled chat line per item. The reload subcommand calls
 * the manager's reload and then reports the new total. getRiskColor picks the colour of the risk
 * name in the status output. Every message passes false to sendSuccess, so it is not broadcast to
 * operators.
 */
package dev.miretix.weatheraddon.sounding;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import dev.miretix.weatheraddon.Config;
import dev.miretix.weatheraddon.util.PermissionHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Server command for sounding management.
 * Provides status and reload functionality.
 */
public class SoundingCommand {

    /**
     * Registers the /sounding command.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate sits on the root literal, so a source that fails the wxmc.admin
        // check can run neither status nor reload.
        dispatcher.register(Commands.literal("sounding")
                // Permission: wxmc.admin
                .requires(source -> PermissionHelper.hasPermission(source, "wxmc.admin"))
                
                .then(Commands.literal("status")
                        .executes(SoundingCommand::showStatus))
                
                .then(Commands.literal("reload")
                        .executes(SoundingCommand::reloadFiles))
        );
    }

    /**
     * Shows the status of sounding detection.
     */
    private static int showStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        
        // These values are read once into locals, and the message lambdas below capture them,
        // since lambdas can only capture effectively final locals.
        boolean enabled = Config.isRealWorldSoundingsEnabled();
        SoundingData currentSounding = ServerSoundingManager.getCurrentSounding();
        ServerSoundingManager.RiskCategory currentRisk = ServerSoundingManager.getCurrentRisk();
        // The total is coloured red when it is zero, which marks a server with no sounding files
        // loaded.
        int totalCount = ServerSoundingManager.getTotalSoundingCount();
        
        source.sendSuccess(() -> Component.literal("=== Server Sounding Status ===")
                .withStyle(ChatFormatting.GOLD), false);
        
        source.sendSuccess(() -> Component.literal("Enabled: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(enabled ? "Yes" : "No")
                        .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED)), false);
        
        source.sendSuccess(() -> Component.literal("Match Risk: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(Config.shouldMatchSoundingToRisk() ? "Yes" : "No")
                        .withStyle(ChatFormatting.WHITE)), false);
        
        source.sendSuccess(() -> Component.literal("Change Interval: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(Config.getSoundingChangeIntervalMinutes() + " minutes")
                        .withStyle(ChatFormatting.WHITE)), false);
        
        source.sendSuccess(() -> Component.literal("Total Soundings: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.valueOf(totalCount))
                        .withStyle(totalCount > 0 ? ChatFormatting.GREEN : ChatFormatting.RED)), false);
        
        // Show breakdown by category
        source.sendSuccess(() -> Component.literal("By Category:")
                .withStyle(ChatFormatting.GRAY), false);
        // Categories are visited in their enum declaration order, and any category with zero
        // soundings is skipped. If nothing is loaded, only the "By Category:" header appears.
        for (ServerSoundingManager.RiskCategory cat : ServerSoundingManager.RiskCategory.values()) {
            int count = ServerSoundingManager.getSoundingCount(cat);
            if (count > 0) {
                // Both cat and count are fresh variables on each pass, so each lambda captures its
                // own category name and count.
                source.sendSuccess(() -> Component.literal("  " + cat.getFolderName() + ": ")
                        .withStyle(ChatFormatting.DARK_GRAY)
                        .append(Component.literal(String.valueOf(count))
                                .withStyle(ChatFormatting.WHITE)), false);
            }
        }
        
        // The sounding and the risk are read separately, so the risk may be null even when a
        // sounding exists. That case prints "Unknown" in gray.
        if (currentSounding != null) {
            source.sendSuccess(() -> Component.literal("")
                    .append(Component.literal("Current Sounding:")
                            .withStyle(ChatFormatting.AQUA)), false);
            
            // getStationName gives formatted coordinates when both latitude and longitude are
            // nonzero, and otherwise the valid-time string. For example, station OUN at 35.2 and
            // -97.44 prints as "OUN (35.20, -97.44)".
            source.sendSuccess(() -> Component.literal("  Station: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(currentSounding.getStationId() + 
                            " (" + currentSounding.getStationName() + ")")
                            .withStyle(ChatFormatting.WHITE)), false);
            
            source.sendSuccess(() -> Component.literal("  Risk: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(currentRisk != null ? 
                            currentRisk.getFolderName() : "Unknown")
                            .withStyle(getRiskColor(currentRisk))), false);
            
            // The (int) casts truncate the heights toward zero, so 123.9 becomes 123. A sounding
            // with no levels shows "0 (0m - 0m)".
            source.sendSuccess(() -> Component.literal("  Levels: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.valueOf(currentSounding.getLevelCount()))
                            .withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" (" + (int)currentSounding.getMinHeight() + 
                            "m - " + (int)currentSounding.getMaxHeight() + "m)")
                            .withStyle(ChatFormatting.DARK_GRAY)), false);
        } else {
            source.sendSuccess(() -> Component.literal("Current Sounding: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("None loaded")
                            .withStyle(ChatFormatting.RED)), false);
        }
        
        // Returning 1 tells Brigadier the command succeeded, whatever the sounding state is.
        return 1;
    }

    /**
     * Reloads sounding files.
     */
    private static int reloadFiles(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        
        source.sendSuccess(() -> Component.literal("Reloading sounding files...")
                .withStyle(ChatFormatting.YELLOW), false);
        
        // The reload runs before the count is read, so the reported total reflects the freshly
        // loaded files.
        ServerSoundingManager.reload();
        
        int totalCount = ServerSoundingManager.getTotalSoundingCount();
        
        source.sendSuccess(() -> Component.literal("Loaded ")
                .withStyle(ChatFormatting.GREEN)
                .append(Component.literal(String.valueOf(totalCount))
                        .withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" sounding files")
                        .withStyle(ChatFormatting.GREEN)), false);
        
        return 1;
    }

    /**
     * Gets color for risk category.
     */
    private static ChatFormatting getRiskColor(ServerSoundingManager.RiskCategory risk) {
        // A null risk gets gray, matching the "Unknown" label shown beside it.
        if (risk == null) return ChatFormatting.GRAY;
        // The switch expression has no default branch, so it must cover all six RiskCategory
        // constants. Adding a constant to the enum without adding a case here stops this class
        // from compiling.
        return switch (risk) {
            case HIGH -> ChatFormatting.LIGHT_PURPLE;
            case MDT -> ChatFormatting.RED;
            case ENH -> ChatFormatting.GOLD;
            case SLGT -> ChatFormatting.YELLOW;
            case MRGL -> ChatFormatting.GREEN;
            case TSTM -> ChatFormatting.DARK_GREEN;
        };
    }
}
