/*
 * Registers the admin-only /wxmc command tree with Brigadier and runs its handlers. The bare
 * command prints WarningSystem's status summary. "storms" lists each storm from StormTracker, with
 * a peak dBZ and warning level that WarningGenerator computes on the spot. "changerisk" and its
 * alias "cr" show, set or clear the risk override held by ServerSoundingManager. Each handler
 * returns 1 when it succeeds and 0 when it fails. Chat colours are Minecraft § formatting codes
 * placed inline in the strings.
 */
package dev.miretix.weatheraddon.warnings;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.miretix.weatheraddon.sounding.ServerSoundingManager;
import dev.miretix.weatheraddon.util.PermissionHelper;

import java.util.Arrays;
import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

/**
 * Command for warning system administration
 * Usage: /wxmc
 */
public class WarningCommand {

    /**
     * Tab completion offers the folder name of each RiskCategory, but the player can still type
     * any word; setRiskOverride is where the input is checked.
     */
    private static final SuggestionProvider<CommandSourceStack> RISK_SUGGESTIONS = (context, builder) -> {
        return SharedSuggestionProvider.suggest(
            Arrays.stream(ServerSoundingManager.RiskCategory.values())
                .map(ServerSoundingManager.RiskCategory::getFolderName),
            builder
        );
    };

    /**
     * The requires() check sits on the root literal, so it also gates every subcommand below it.
     * The changerisk and cr branches are built the same way, so a change to one must be made to
     * the other as well.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("wxmc")
                .requires(source -> PermissionHelper.hasPermission(source, "wxmc.admin"))
                // /wxmc - show status
                .executes(context -> showStatus(context))
                // /wxmc storms - list tracked storms
                .then(Commands.literal("storms")
                    .executes(context -> listStorms(context)))
                // /wxmc changerisk - manage risk overrides for sounding data
                .then(Commands.literal("changerisk")
                    .executes(context -> showRiskStatus(context))
                    .then(Commands.argument("risk", StringArgumentType.word())
                        .suggests(RISK_SUGGESTIONS)
                        .executes(context -> setRiskOverride(context, StringArgumentType.getString(context, "risk"))))
                    .then(Commands.literal("clear")
                        .executes(context -> clearRiskOverride(context))))
                // /wxmc cr - alias for changerisk
                .then(Commands.literal("cr")
                    .executes(context -> showRiskStatus(context))
                    .then(Commands.argument("risk", StringArgumentType.word())
                        .suggests(RISK_SUGGESTIONS)
                        .executes(context -> setRiskOverride(context, StringArgumentType.getString(context, "risk"))))
                    .then(Commands.literal("clear")
                        .executes(context -> clearRiskOverride(context))))
        );
    }

    /**
     * WarningSystem returns the status as one multi-line string. It is split on newlines so that
     * each line is sent as its own chat message.
     */
    private static int showStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        String status = WarningSystem.getStatusSummary();

        // Split into lines and send each line separately
        String[] lines = status.split("\n");
        for (String line : lines) {
            // Passing false means the message goes only to the command source and is not broadcast
            // to other admins.
            source.sendSuccess(() -> Component.literal(line), false);
        }

        return 1;
    }

    /**
     * Returns 0 without listing anything when PMWeather is unavailable. Otherwise it prints a
     * header with the storm count, then a block of lines for each storm.
     */
    private static int listStorms(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        StormTracker tracker = StormTracker.getInstance();

        if (!tracker.isPMWeatherAvailable()) {
            source.sendFailure(Component.literal("§cPMWeather not available"));
            return 0;
        }

        Collection<TrackedStorm> storms = tracker.getTrackedStorms();

        source.sendSuccess(() -> Component.literal("§6=== Tracked Storms (" + storms.size() + ") ==="), false);

        for (TrackedStorm storm : storms) {
            // Show storm info with debugging stats
            float peakDBZ = WarningGenerator.calculatePeakDBZ(storm);
            // This level is calculated fresh from the storm's current data, not read from the
            // storm's stored currentWarningLevel.
            WarningLevel warningLevel = WarningGenerator.calculateWarningLevel(storm);

            String info = String.format(
                "§eStorm %d: §f%s §7stage §f%d§7, energy §f%d§7, maxStage §f%d",
                storm.getId(),
                storm.getStormTypeName(),
                storm.getStage(),
                storm.getEnergy(),
                storm.getMaxStage()
            );
            source.sendSuccess(() -> Component.literal(info), false);

            // Show dBZ and warning level
            String dbzInfo = String.format(
                "  §7Peak dBZ: §f%.0f §7→ §%s%s",
                peakDBZ,
                getColorCode(warningLevel),
                warningLevel == WarningLevel.NONE ? "No Warning" : warningLevel.getDisplayName()
            );
            // The char from getColorCode is placed right after §. For example, TOR_EMERGENCY
            // produces §5 ahead of the level's display name.
            source.sendSuccess(() -> Component.literal(dbzInfo), false);

            // Occlusion/cycling status
            String occlusionStatus = storm.isCycling() ? "§c§lOCCLUDING" : "§aNormal";
            // Occlusion is a fraction shown as a percentage, so 0.75 prints as 75%. isCycling
            // flags the storm as occluding only above 0.7.
            String occlusionInfo = String.format(
                "  §7Occlusion: §f%.0f%% §7(%s§7)",
                storm.getOcclusion() * 100,
                occlusionStatus
            );
            source.sendSuccess(() -> Component.literal(occlusionInfo), false);

            // Show max potential windspeed (even if not currently tornadic)
            if (storm.canProduceTornado()) {
                // Shown only for supercells whose maxStage is 3 or more, rated from the maximum
                // windspeed rather than the current one.
                String efRating = getEFRating(storm.getMaxWindspeed());
                String maxInfo;
                // The width part is dropped when the maximum width is zero or negative.
                if (storm.getMaxWidth() > 0) {
                    maxInfo = String.format(
                        "  §6Max Potential: §f%d mph (%s§f), §7width §f%.0f blocks",
                        storm.getMaxWindspeed(),
                        efRating,
                        storm.getMaxWidth()
                    );
                } else {
                    maxInfo = String.format(
                        "  §6Max Potential: §f%d mph (%s§f)",
                        storm.getMaxWindspeed(),
                        efRating
                    );
                }
                source.sendSuccess(() -> Component.literal(maxInfo), false);
            }

            // Show current tornado stats if at stage 3+
            if (storm.getStage() >= 3) {
                // This line depends only on the stage, not on the storm type or the ground-tick
                // count.
                String currentEF = getEFRating(storm.getWindspeed());
                // The ground time is whole seconds from integer division of ticks by 20. For
                // example, 610 ticks shows as 30s.
                String torInfo = String.format(
                    "  §cActive Tornado: §f%d mph (%s§f), §7width §f%.0f§7, ground §f%ds",
                    storm.getWindspeed(),
                    currentEF,
                    storm.getWidth(),
                    storm.getTornadoOnGroundSeconds()
                );
                source.sendSuccess(() -> Component.literal(torInfo), false);
            }
        }

        // Checked after the loop, so an empty list prints the header with a count of (0) and then
        // this line.
        if (storms.isEmpty()) {
            source.sendSuccess(() -> Component.literal("§7No storms currently tracked"), false);
        }

        return 1;
    }

    /**
     * Get color code for warning level display
     */
    private static char getColorCode(WarningLevel level) {
        // NONE and any other level not listed fall through to white ('f').
        return switch (level) {
            case TOR_EMERGENCY -> '5';          // Dark purple
            case TOR_PDS -> 'd';                // Light purple
            case TOR_CONFIRMED, TOR_INDICATED -> 'c'; // Red
            case SVR_PDS, SVR_DESTRUCTIVE -> '6';     // Gold
            case SVR_WARNING -> 'e';            // Yellow
            case STATEMENT -> '7';              // Gray
            default -> 'f';                     // White
        };
    }

    /**
     * Get EF rating from windspeed in mph
     */
    private static String getEFRating(int windspeed) {
        // Each upper bound is exclusive: 64 is Sub-EF0, 65 is EF0, 110 is EF1, 111 is EF2, and 201
        // or more is EF5. Every result carries its own colour prefix, which is why callers follow
        // it with §f.
        if (windspeed < 65) return "§7Sub-EF0";
        if (windspeed < 86) return "§aEF0";
        if (windspeed < 111) return "§eEF1";
        if (windspeed < 136) return "§6EF2";
        if (windspeed < 166) return "§cEF3";
        if (windspeed < 201) return "§4EF4";
        return "§5EF5";
    }

    // ==================== Risk Management ====================

    /**
     * Shows current risk override status
     */
    private static int showRiskStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        // A null override means none is set. A null current risk simply skips the "Current Risk"
        // line.
        ServerSoundingManager.RiskCategory override = ServerSoundingManager.getRiskOverride();
        ServerSoundingManager.RiskCategory current = ServerSoundingManager.getCurrentRisk();

        source.sendSuccess(() -> Component.literal("§6=== Risk Status ==="), false);

        if (override != null) {
            source.sendSuccess(() -> Component.literal("§eOverride Active: §c" + override.getFolderName()), false);
            source.sendSuccess(() -> Component.literal("§7(PMWeather risk calculation bypassed)"), false);
        } else {
            source.sendSuccess(() -> Component.literal("§eOverride: §aNone §7(using PMWeather calculation)"), false);
        }

        if (current != null) {
            source.sendSuccess(() -> Component.literal("§eCurrent Risk: §f" + current.getFolderName()), false);
        }

        source.sendSuccess(() -> Component.literal(""), false);
        // The usage text names only changerisk, although the cr alias accepts the same arguments.
        source.sendSuccess(() -> Component.literal("§7Usage: /wxmc changerisk <TSTM|MRGL|SLGT|ENH|MDT|HIGH>"), false);
        source.sendSuccess(() -> Component.literal("§7       /wxmc changerisk clear"), false);

        return 1;
    }

    /**
     * Sets a risk override
     */
    private static int setRiskOverride(CommandContext<CommandSourceStack> context, String riskName) {
        // Resolves the typed word to a RiskCategory and stores it as the override. An unknown word
        // leaves the existing override unchanged and returns 0.
        CommandSourceStack source = context.getSource();

        // Check for "clear" keyword
        if (riskName.equalsIgnoreCase("clear")) {
            // Handles "clear" in any letter case, for example "CLEAR", that reaches the argument
            // instead of the literal clear node.
            return clearRiskOverride(context);
        }

        // Parse risk category (case-insensitive)
        ServerSoundingManager.RiskCategory risk = null;
        // A linear scan that stops at the first category whose folder name matches the input,
        // ignoring case.
        for (ServerSoundingManager.RiskCategory cat : ServerSoundingManager.RiskCategory.values()) {
            if (cat.getFolderName().equalsIgnoreCase(riskName)) {
                risk = cat;
                break;
            }
        }

        if (risk == null) {
            source.sendFailure(Component.literal("§cUnknown risk category: " + riskName));
            source.sendFailure(Component.literal("§cValid options: TSTM, MRGL, SLGT, ENH, MDT, HIGH"));
            return 0;
        }

        ServerSoundingManager.setRiskOverride(risk);

        // The lambda below needs an effectively final variable, and risk cannot be used because
        // the loop reassigns it.
        final ServerSoundingManager.RiskCategory finalRisk = risk;
        // Passing true broadcasts this change to other admins. The two hint lines that follow go
        // only to the sender.
        source.sendSuccess(() -> Component.literal("§aRisk override set to: §e" + finalRisk.getFolderName()), true);
        source.sendSuccess(() -> Component.literal("§7Sounding data and storm generation will now match this risk level."), false);
        source.sendSuccess(() -> Component.literal("§7Use §f/wxmc changerisk clear §7to revert to PMWeather calculation."), false);

        return 1;
    }

    /**
     * Clears the risk override
     */
    private static int clearRiskOverride(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        // Clearing when no override exists still counts as success, so it returns 1.
        if (!ServerSoundingManager.hasRiskOverride()) {
            source.sendSuccess(() -> Component.literal("§7No risk override is currently active."), false);
            return 1;
        }

        ServerSoundingManager.clearRiskOverride();

        source.sendSuccess(() -> Component.literal("§aRisk override cleared."), true);
        source.sendSuccess(() -> Component.literal("§7Now using PMWeather's atmospheric calculation for risk."), false);

        return 1;
    }
}
