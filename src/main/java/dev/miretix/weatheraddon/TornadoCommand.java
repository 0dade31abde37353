/*
 * Registers Brigadier commands that let players report tornadoes, hail and wind near them, and
 * view or reset per-player tornado report counts. A tornado report asks TornadoDetector for a
 * tornado in the player's view and counts it in PlayerData at most once per storm. It then flags
 * the matching StormTracker storm as spotter-confirmed, refreshes that storm's warning and fires
 * an event through BukkitEventBridge. Hail and wind reports pick the nearest tracked storm within
 * 512 blocks, set a spotter flag on it and refresh its warning. The only mutable state the class
 * holds is a static per-player wind cooldown map.
 */
package dev.miretix.weatheraddon;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import dev.miretix.weatheraddon.compat.BukkitEventBridge;
import dev.miretix.weatheraddon.util.PermissionHelper;
import dev.miretix.weatheraddon.warnings.StormTracker;
import dev.miretix.weatheraddon.warnings.TrackedStorm;
import dev.miretix.weatheraddon.warnings.WarningGenerator;
import dev.miretix.weatheraddon.warnings.WarningSystem;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds no instance state; register wires every handler in as a static method reference.
 */
public class TornadoCommand {

    // Track last wind report time per player to prevent spam
    private static final Map<UUID, Long> windReportCooldowns = new ConcurrentHashMap<>();
    /**
     * Compared against elapsed milliseconds, so a report at time 0 blocks the next one until 30000
     * ms have passed.
     */
    private static final long WIND_REPORT_COOLDOWN_MS = 30000; // 30 seconds

    /**
     * Builds one /report tree and four count trees with the same shape; each requires predicate
     * hides that subcommand from any source that fails it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /report tornado - report nearby tornado (anyone can use)
        // /report hail - report nearby hail (anyone can use)
        // /report wind - report nearby wind gust (anyone can use)
        dispatcher.register(
                Commands.literal("report")
                        .requires(source -> source.hasPermission(0)) // Level 0 = anyone
                        .then(Commands.literal("tornado")
                                .executes(TornadoCommand::reportTornado))
                        .then(Commands.literal("hail")
                                .executes(TornadoCommand::reportHail))
                        .then(Commands.literal("wind")
                                .executes(TornadoCommand::reportWind))
        );

        // Register command aliases: /tornadocount, /torcount, /tcount, /tc
        String[] aliases = {"tornadocount", "torcount", "tcount", "tc"};
        // Each alias is registered as its own root literal with a full copy of the subcommands,
        // not as a redirect, so all four behave the same; list carries no extra permission check.
        for (String alias : aliases) {
            dispatcher.register(
                    Commands.literal(alias)
                            .requires(source -> source.hasPermission(0)) // Level 0 = anyone
                            // Base command - view own count
                            .executes(TornadoCommand::viewOwnCount)
                            // View another player's count - requires wxmc.tornadocount permission
                            .then(Commands.literal("view")
                                    .requires(source -> PermissionHelper.hasPermission(source, "wxmc.tornadocount"))
                                    .then(Commands.argument("player", EntityArgument.player())
                                            .executes(TornadoCommand::viewPlayerCount)))
                            // Reset a player's count - requires wxmc.admin permission
                            .then(Commands.literal("reset")
                                    .requires(source -> PermissionHelper.hasPermission(source, "wxmc.admin"))
                                    .then(Commands.argument("player", EntityArgument.player())
                                            .executes(TornadoCommand::resetPlayerCount)))
                            // List all tornadoes in current dimension
                            .then(Commands.literal("list")
                                    .executes(TornadoCommand::listTornadoes))
            );
        }
    }

    /**
     * Returns 1 only when a new, previously unreported tornado is counted; every other outcome
     * sends a message and returns 0.
     */
    private static int reportTornado(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();

        if (!source.isPlayer()) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }

        ServerPlayer player = source.getPlayer();

        // Check if PMWeather is available
        if (!TornadoDetector.isPMWeatherAvailable()) {
            source.sendFailure(Component.literal("§c[ERROR] PMWeather mod is not installed - tornado reporting unavailable"));
            return 0;
        }

        // Try to find a tornado in player's view
        TornadoDetector.TornadoInfo tornado = TornadoDetector.findTornadoInPlayerView(player);

        // A null result means no tornado was found in the player's view, so nothing is counted.
        if (tornado == null) {
            // No tornado found - send the no-tornado message
            String noTornadoMsg = Config.REPORT_NO_TORNADO_MESSAGE.get();
            // In the source the pattern is written "\\\\n|\\n", which becomes the regex \\n|\n: it
            // splits on a literal backslash-n pair or on a real newline, so the config text may
            // use either to break lines.
            for (String line : noTornadoMsg.split("\\\\n|\\n")) {
                player.sendSystemMessage(ColorUtils.parseColorCodes(line));
            }
            return 0;
        }

        // Tornado found - check if already reported
        if (PlayerData.hasPlayerSeenTornado(player, tornado.stormId)) {
            player.sendSystemMessage(ColorUtils.parseColorCodes(Config.REPORT_ALREADY_SEEN_MESSAGE.get()));
            return 0;
        }

        // Mark as seen and increment count
        PlayerData.markTornadoAsSeen(player, tornado.stormId);
        PlayerData.incrementTornadoCount(player);
        // The detector's tornado may not be tracked by StormTracker; on null the count still
        // rises, but the storm is not confirmed and no warning is refreshed.
        TrackedStorm trackedStorm = StormTracker.getInstance().getStorm(tornado.stormId);
        if (trackedStorm != null) {
            trackedStorm.setSpotterConfirmed(true);
            WXMCWeatherAddon.LOGGER.info("Tornado {} marked as spotter confirmed by {}", tornado.stormId, player.getName().getString());
            WarningSystem.refreshWarningForStorm(trackedStorm, player.serverLevel());
        }
        // Read after the increment, so the placeholders show the new total.
        int newCount = PlayerData.getTornadoCount(player);

        // Send success message with tornado details
        String successMsg = Config.REPORT_SUCCESS_MESSAGE.get()
                .replace("{count}", String.valueOf(newCount))
                .replace("{distance}", String.valueOf(Math.round(tornado.distance)))
                .replace("{windspeed}", String.valueOf(tornado.windspeed))
                .replace("{direction}", tornado.direction);
        player.sendSystemMessage(ColorUtils.parseColorCodes(successMsg));

        // Send count message
        String countMsg = Config.REPORT_COUNT_MESSAGE.get()
                .replace("{count}", String.valueOf(newCount));
        player.sendSystemMessage(ColorUtils.parseColorCodes(countMsg));

        WXMCWeatherAddon.LOGGER.info("Player {} reported tornado ID {} at distance {} blocks (windspeed: {} mph)",
                player.getName().getString(), tornado.stormId, Math.round(tornado.distance), tornado.windspeed);

        // Fire custom event for Bukkit plugins
        BukkitEventBridge.fireTornadoReported(player, tornado.stormId, newCount,
                tornado.position.x, tornado.position.z, tornado.windspeed);

        return 1;
    }

    /**
     * Returns 1 only when the nearest tracked storm has an estimated hail size other than "None"
     * or "Unknown".
     */
    private static int reportHail(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (!source.isPlayer()) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }

        ServerPlayer player = source.getPlayer();
        TrackedStorm nearestStorm = findNearestStorm(player);
        
        if (nearestStorm == null) {
            player.sendSystemMessage(ColorUtils.parseColorCodes("&cThere is no hail to report"));
            return 0;
        }

        String hailSize = WarningGenerator.estimateHailSize(nearestStorm);
        // Both marker strings are treated as no hail, so the player gets the same reply as when no
        // storm is in range.
        if (hailSize.equals("None") || hailSize.equals("Unknown")) {
            player.sendSystemMessage(ColorUtils.parseColorCodes("&cThere is no hail to report"));
            return 0;
        }
        
        // The flag is set before refreshWarningForStorm so that the refreshed warning sees the
        // spotter report.
        nearestStorm.setSpotterReportedHail(true);
        player.sendSystemMessage(ColorUtils.parseColorCodes("&aHail size of " + hailSize + " successfully reported!"));
        WXMCWeatherAddon.LOGGER.info("Player {} reported hail ({}) for storm ID {}", 
            player.getName().getString(), hailSize, nearestStorm.getId());
        WarningSystem.refreshWarningForStorm(nearestStorm, player.serverLevel());
        return 1;
    }

    /**
     * Checks the cooldown first, so a player on cooldown gets the time left even when no storm is
     * nearby.
     */
    private static int reportWind(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (!source.isPlayer()) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }

        ServerPlayer player = source.getPlayer();
        UUID playerUUID = player.getUUID();

        long now = System.currentTimeMillis();
        Long lastReport = windReportCooldowns.get(playerUUID);
        
        // Example: last report at 10000, now 25500 gives 15500 elapsed, under 30000, so timeLeft
        // is ceil(14500 / 1000.0) = 15 seconds.
        if (lastReport != null && (now - lastReport) < WIND_REPORT_COOLDOWN_MS) {
            int timeLeft = (int) Math.ceil((WIND_REPORT_COOLDOWN_MS - (now - lastReport)) / 1000.0);
            player.sendSystemMessage(ColorUtils.parseColorCodes("&cYou cannot report wind for another " + timeLeft + " seconds."));
            return 0;
        }

        TrackedStorm nearestStorm = findNearestStorm(player);
        
        if (nearestStorm == null) {
            player.sendSystemMessage(ColorUtils.parseColorCodes("&cThere is no wind to report"));
            return 0;
        }

        int windSpeed = nearestStorm.getWindspeed();
        // Storms below 30 mph count as having no wind; exactly 30 is accepted.
        if (windSpeed < 30) {
            player.sendSystemMessage(ColorUtils.parseColorCodes("&cThere is no wind to report"));
            return 0;
        }

        nearestStorm.setSpotterReportedWind(true);
        // The cooldown starts only on a successful report, so failed attempts never lock the
        // player out; it stores a fresh timestamp instead of reusing now.
        windReportCooldowns.put(playerUUID, System.currentTimeMillis());
        
        player.sendSystemMessage(ColorUtils.parseColorCodes("&aWind gust of " + windSpeed + " mph reported!"));
        WXMCWeatherAddon.LOGGER.info("Player {} reported wind ({} mph) for storm ID {}", 
            player.getName().getString(), windSpeed, nearestStorm.getId());
        WarningSystem.refreshWarningForStorm(nearestStorm, player.serverLevel());
        return 1;
    }

    /**
     * Scans every tracked storm and measures the straight-line distance from storm.getPosition()
     * to the player; it returns null when the list is empty or no storm is within 512 blocks.
     */
    private static TrackedStorm findNearestStorm(ServerPlayer player) {
        StormTracker tracker = StormTracker.getInstance();
        double maxRange = 512.0; 
        TrackedStorm nearestStorm = null;
        double minDistance = Double.MAX_VALUE;

        for (TrackedStorm storm : tracker.getTrackedStorms()) {
            double distance = storm.getPosition().distanceTo(player.position());
            // The strict less-than keeps the first storm met when two are equally close.
            if (distance < minDistance && distance <= maxRange) {
                minDistance = distance;
                nearestStorm = storm;
            }
        }
        return nearestStorm;
    }

    /**
     * Lists every tornado TornadoDetector returns for the player and marks each one with whether
     * this player has already reported it.
     */
    private static int listTornadoes(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();

        if (!source.isPlayer()) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }

        ServerPlayer player = source.getPlayer();

        // Check if PMWeather is available
        if (!TornadoDetector.isPMWeatherAvailable()) {
            source.sendFailure(Component.literal("§c[ERROR] PMWeather mod is not installed"));
            return 0;
        }

        // Get all tornadoes in current dimension
        List<TornadoDetector.TornadoInfo> tornadoes = TornadoDetector.getAllTornadoes(player);

        // An empty list still counts as success and returns 1, only with a different message.
        if (tornadoes.isEmpty()) {
            source.sendSuccess(() -> Component.literal("§7No active tornadoes in this dimension"), false);
            return 1;
        }

        // List all tornadoes
        source.sendSuccess(() -> Component.literal("§6=== Active Tornadoes ==="), false);

        for (TornadoDetector.TornadoInfo tornado : tornadoes) {
            boolean alreadyReported = PlayerData.hasPlayerSeenTornado(player, tornado.stormId);
            String status = alreadyReported ? "§a[REPORTED]" : "§e[NOT REPORTED]";

            // Coordinates are rounded to whole blocks for display, for example 101.5 becomes 102.
            int tornadoX = (int) Math.round(tornado.position.x);
            int tornadoZ = (int) Math.round(tornado.position.z);

            // The storm ID's string form is cut to its first 8 characters; shorter IDs are shown
            // whole thanks to the Math.min bound.
            final String info = String.format("%s §7%s - §f%d blocks %s §7(§f%d mph§7) §8[%d, %d]",
                    status,
                    String.valueOf(tornado.stormId).substring(0, Math.min(8, String.valueOf(tornado.stormId).length())),
                    Math.round(tornado.distance),
                    tornado.direction,
                    tornado.windspeed,
                    tornadoX, tornadoZ);

            // info is final so the message-supplier lambda can capture it; false keeps the line
            // from being echoed to other admins.
            source.sendSuccess(() -> Component.literal(info), false);
        }

        return 1;
    }

    /**
     * Fills COUNT_MESSAGE with the caller's own count and name, sent only to that player.
     */
    private static int viewOwnCount(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();

        if (!source.isPlayer()) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }

        ServerPlayer player = source.getPlayer();
        int count = PlayerData.getTornadoCount(player);

        String message = Config.COUNT_MESSAGE.get()
                .replace("{count}", String.valueOf(count))
                .replace("{player}", player.getName().getString());

        player.sendSystemMessage(ColorUtils.parseColorCodes(message));
        return 1;
    }

    /**
     * EntityArgument.getPlayer throws when the selector matches no player; the broad catch turns
     * that, or any other failure in the block, into "Player not found".
     */
    private static int viewPlayerCount(CommandContext<CommandSourceStack> ctx) {
        try {
            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
            int count = PlayerData.getTornadoCount(target);

            String message = Config.COUNT_MESSAGE_OTHER.get()
                    .replace("{count}", String.valueOf(count))
                    .replace("{player}", target.getName().getString());

            ctx.getSource().sendSuccess(() -> ColorUtils.parseColorCodes(message), false);
            return 1;
        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.literal("Player not found"));
            return 0;
        }
    }

    /**
     * Resets the target's count through PlayerData, then tells both the command source and the
     * target player.
     */
    private static int resetPlayerCount(CommandContext<CommandSourceStack> ctx) {
        try {
            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
            PlayerData.resetTornadoCount(target);

            String message = "§aReset tornado count for " + target.getName().getString();
            // Passing true lets the feedback also go to other admins who receive command feedback,
            // so resets are visible to them.
            ctx.getSource().sendSuccess(() -> Component.literal(message), true);

            target.sendSystemMessage(Component.literal("§eYour tornado report count has been reset"));
            return 1;
        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.literal("Player not found"));
            return 0;
        }
    }
}
