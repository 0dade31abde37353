package dev.miretix.weatheraddon.util;

import java.lang.reflect.Method;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * Helper class for WXMC permission checking.
 * Uses LuckPerms or Bukkit permissions when present,
 * otherwise falls back to vanilla OP levels.
 */
public class PermissionHelper {

    // WXMC Permission nodes
    public static final String ADMIN = "wxmc.admin";
    public static final String OP = "wxmc.op";
    public static final String DAMAGE_ASSESSMENT_SUBMIT = "wxmc.damageassessment.submit";
    public static final String DAMAGE_ASSESSMENT_DELETE = "wxmc.damageassessment.delete";
    public static final String TORNADO_COUNT = "wxmc.tornadocount";
    public static final String TORNADO_COUNT_ADMIN = "wxmc.tornadocount.admin";
    public static final String WARNING_MANAGE = "wxmc.warning.manage";
    public static final String TORNADO_REPORTS_10 = "wxmc.tornadoreports.10";

    /**
     * Tri-state cache: null means not yet probed, and later failures can flip it to false for the
     * rest of the run.
     */
    private static Boolean luckPermsAvailable = null;
    private static Boolean bukkitAvailable = null;

    /**
     * Check if LuckPerms is available via reflection.
     */
    public static boolean isLuckPermsAvailable() {
        // Probes once and caches the answer, but the check is not synchronized, so two threads may
        // both probe and log.
        if (luckPermsAvailable == null) {
            try {
                Class.forName("net.luckperms.api.LuckPermsProvider");
                luckPermsAvailable = true;
                WXMCDebugLogger.info("LuckPerms API detected - using LuckPerms for permissions");
            } catch (ClassNotFoundException e) {
                luckPermsAvailable = false;
                WXMCDebugLogger.info("LuckPerms API not found directly");
            }
        }
        return luckPermsAvailable;
    }

    /**
     * Check if Bukkit/Paper is available (hybrid server support).
     */
    public static boolean isBukkitAvailable() {
        if (bukkitAvailable == null) {
            try {
                Class.forName("org.bukkit.Bukkit");
                bukkitAvailable = true;
                WXMCDebugLogger.info("Bukkit API detected - using Bukkit permissions (hybrid server)");
            } catch (ClassNotFoundException e) {
                bukkitAvailable = false;
                WXMCDebugLogger.info("Bukkit API not found - using vanilla OP levels for permissions");
            }
        }
        return bukkitAvailable;
    }

    /**
     * Check if any permission system is available (LuckPerms or Bukkit/Paper).
     */
    public static boolean isPermissionSystemAvailable() {
        return isLuckPermsAvailable() || isBukkitAvailable();
    }

    /**
     * Check if a player has the specified permission.
     * Uses LuckPerms if available, then Bukkit, otherwise the vanilla OP level for the permission.
     *
     * @param player The player to check
     * @param permission The permission node (e.g., "wxmc.op")
     * @return true if the player has the permission
     */
    public static boolean hasPermission(ServerPlayer player, String permission) {
        if (player == null) return false;

        // When LuckPerms is present its answer is final, and neither Bukkit nor the OP level is
        // consulted even if it returns false.
        if (isLuckPermsAvailable()) {
            return checkLuckPerms(player.getUUID(), permission);
        }

        if (isBukkitAvailable()) {
            // Throwable is caught so that linkage errors from Bukkit classes also fall through to
            // the vanilla OP check instead of failing the command.
            try {
                Boolean result = checkBukkitPermission(player, permission);
                if (result != null) {
                    return result;
                }
            } catch (Throwable t) {
                WXMCDebugLogger.debug("Bukkit permission check failed: {}", t.getMessage());
            }
        }

        // Fallback to vanilla OP system
        return player.hasPermissions(getFallbackOpLevel(permission));
    }

    /**
     * Check if a command source has the specified permission.
     *
     * @param source The command source
     * @param permission The permission node
     * @return true if the source has the permission
     */
    public static boolean hasPermission(CommandSourceStack source, String permission) {
        if (source == null) return false;

        // Player entities go through the permission systems; any other source is held to the
        // node's OP level with its own permission level (the console has level 4).
        if (source.getEntity() instanceof ServerPlayer) {
            ServerPlayer player = (ServerPlayer) source.getEntity();
            return hasPermission(player, permission);
        }

        // Non-player sources (console, command blocks) - vanilla OP level of the source
        return source.hasPermission(getFallbackOpLevel(permission));
    }

    /**
     * Check permission using the LuckPerms API.
     * On failure LuckPerms is disabled for future checks.
     */
    private static boolean checkLuckPerms(UUID playerUuid, String permission) {
        try {
            // Calls go through the nested class so that LuckPerms types are only resolved when
            // this path actually runs.
            return LuckPermsChecker.hasPermission(playerUuid, permission);
        } catch (Throwable t) {
            WXMCDebugLogger.debug("LuckPerms check failed, falling back to OP level: {}", t.getMessage());
            // A single failure turns LuckPerms off for the process, so later checks use Bukkit or
            // the OP level; this check itself still denies.
            luckPermsAvailable = false; // Disable for future checks
            return false;
        }
    }

    /**
     * Check permission using Bukkit API via reflection.
     * This avoids hard dependency on Bukkit and works on hybrid servers.
     */
    private static Boolean checkBukkitPermission(ServerPlayer player, String permission) {
        try {
            // Use reflection to avoid hard dependency on Bukkit
            Class<?> bukkitClass = Class.forName("org.bukkit.Bukkit");
            Method getPlayerMethod = bukkitClass.getMethod("getPlayer", UUID.class);
            Object bukkitPlayer = getPlayerMethod.invoke(null, player.getUUID());

            // The Bukkit side may not know this player, in which case null makes the caller use
            // the OP level.
            if (bukkitPlayer == null) {
                WXMCDebugLogger.debug("Bukkit player not found for UUID: {}", player.getUUID());
                return null; // Fall back to vanilla check
            }

            // Call hasPermission(String) on the Bukkit player
            Method hasPermissionMethod = bukkitPlayer.getClass().getMethod("hasPermission", String.class);
            // A null return here also makes the caller use the OP level.
            return (Boolean) hasPermissionMethod.invoke(bukkitPlayer, permission);
        } catch (ClassNotFoundException e) {
            WXMCDebugLogger.debug("Bukkit class not found: {}", e.getMessage());
            bukkitAvailable = false; // Disable for future checks
            return null;
        } catch (Exception e) {
            WXMCDebugLogger.debug("Bukkit permission check error: {}", e.getMessage());
            return null; // Fall back to vanilla check
        }
    }

    /**
     * Grant a permission to a player using LuckPerms.
     *
     * @param playerUuid The player's UUID
     * @param permission The permission to grant
     * @return true if successful
     */
    public static boolean grantPermission(UUID playerUuid, String permission) {
        // Granting and removing need LuckPerms; Bukkit and OP levels have no write path here.
        if (!isLuckPermsAvailable()) {
            WXMCDebugLogger.debug("Cannot grant permission {} - LuckPerms not available", permission);
            return false;
        }

        try {
            return LuckPermsChecker.grantPermission(playerUuid, permission);
        } catch (Throwable t) {
            WXMCDebugLogger.debug("Failed to grant permission {}: {}", permission, t.getMessage());
            return false;
        }
    }

    /**
     * Remove a permission from a player using LuckPerms.
     *
     * @param playerUuid The player's UUID
     * @param permission The permission to remove
     * @return true if successful
     */
    public static boolean removePermission(UUID playerUuid, String permission) {
        if (!isLuckPermsAvailable()) {
            WXMCDebugLogger.debug("Cannot remove permission {} - LuckPerms not available", permission);
            return false;
        }

        try {
            return LuckPermsChecker.removePermission(playerUuid, permission);
        } catch (Throwable t) {
            WXMCDebugLogger.debug("Failed to remove permission {}: {}", permission, t.getMessage());
            return false;
        }
    }

    /**
     * Fallback OP level for each permission when no permission system answers.
     * - Command management requires OP level 2 (server admin)
     * - wxmc.op requires OP level 4
     * - Tornado count is public (level 0)
     *
     * @param permission The permission node
     * @return Required OP level
     */
    private static int getFallbackOpLevel(String permission) {
        // Unknown nodes default to level 2, so adding a new node without a case here makes it
        // OP-only.
        return switch (permission) {
            // Level 0 means any player passes when no permission system answers.
            case TORNADO_COUNT, TORNADO_REPORTS_10 -> 0; // Public
            case ADMIN, WARNING_MANAGE, TORNADO_COUNT_ADMIN,
                 DAMAGE_ASSESSMENT_SUBMIT, DAMAGE_ASSESSMENT_DELETE -> 2; // OP required
            case OP -> 4;
            default -> 2; // Default to OP required for safety
        };
    }

    /**
     * Inner class to isolate LuckPerms API usage.
     * This avoids ClassNotFoundException if LuckPerms is not present.
     */
    private static class LuckPermsChecker {
        /**
         * Runs on the calling thread and blocks on join() when the user is not cached, which can
         * stall a server tick.
         */
        static boolean hasPermission(UUID playerUuid, String permission) {
            LuckPerms luckPerms = LuckPermsProvider.get();
            User user = luckPerms.getUserManager().getUser(playerUuid);

            // getUser only returns users already in memory, so offline players must be loaded from
            // storage first.
            if (user == null) {
                // User not loaded, try to load
                user = luckPerms.getUserManager().loadUser(playerUuid).join();
            }

            if (user == null) {
                return false;
            }

            CachedPermissionData permissionData = user.getCachedData().getPermissionData();
            // Undefined nodes resolve to false via asBoolean, so unset means denied.
            return permissionData.checkPermission(permission).asBoolean();
        }

        static boolean grantPermission(UUID playerUuid, String permission) {
            LuckPerms luckPerms = LuckPermsProvider.get();
            UserManager userManager = luckPerms.getUserManager();

            // Load user (fetches from storage if not in memory cache)
            User user = userManager.loadUser(playerUuid).join();

            if (user == null) {
                WXMCDebugLogger.debug("Could not load user {} to grant permission", playerUuid);
                return false;
            }

            // Add permission node
            Node node = Node.builder(permission).build();
            // Adding a node the user already has gives an unsuccessful result, so a duplicate
            // grant returns false.
            DataMutateResult result = user.data().add(node);

            // Save changes (persists to storage)
            userManager.saveUser(user);

            WXMCDebugLogger.info("Granted permission {} to {} (result: {})", permission, playerUuid, result.name());
            return result.wasSuccessful();
        }

        static boolean removePermission(UUID playerUuid, String permission) {
            LuckPerms luckPerms = LuckPermsProvider.get();
            UserManager userManager = luckPerms.getUserManager();

            // Load user
            User user = userManager.loadUser(playerUuid).join();

            if (user == null) {
                WXMCDebugLogger.debug("Could not load user {} to remove permission", playerUuid);
                return false;
            }

            // Remove permission node
            Node node = Node.builder(permission).build();
            // Removing a node the user does not have gives an unsuccessful result, so this returns
            // false.
            DataMutateResult result = user.data().remove(node);

            // Save changes
            userManager.saveUser(user);

            WXMCDebugLogger.info("Removed permission {} from {} (result: {})", permission, playerUuid, result.name());
            return result.wasSuccessful();
        }
    }
}
