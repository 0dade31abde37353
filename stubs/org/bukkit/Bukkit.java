// Stand-in for the Bukkit API's org.bukkit.Bukkit on a hybrid (NeoForge + Bukkit) server (plain, for this mod's launcher).
package org.bukkit;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * Bukkit's static view of the running server: its players, its worlds under Bukkit's default names,
 * and the plugin manager with the plugins folder loaded (the WXMCBetonQuestBridge plugin).
 */
public final class Bukkit {
    private static final String[] PLUGINS = {"dev.miretix.betonquest.WXMCBetonQuestBridge"};

    private static PluginManager pluginManager;

    private Bukkit() {
    }

    /** The online player with this id, or null. */
    public static Player getPlayer(UUID id) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer player = server == null ? null : server.getPlayerList().getPlayer(id);
        return player == null ? null : new Player(player);
    }

    /** The world named world, world_nether or world_the_end, when that level is loaded; otherwise null. */
    public static World getWorld(String name) {
        // The names are fixed here, unlike Bukkit, where the overworld takes the server's
        // level-name, which is world only by default.
        ResourceKey<Level> dimension = switch (name) {
            case "world" -> Level.OVERWORLD;
            case "world_nether" -> Level.NETHER;
            case "world_the_end" -> Level.END;
            default -> null;
        };
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return dimension != null && server != null && server.getLevel(dimension) != null ? new World(name) : null;
    }

    /** The plugin manager; made, with the plugins loaded, on first use. */
    public static synchronized PluginManager getPluginManager() {
        if (pluginManager == null) {
            pluginManager = new PluginManager();
            for (String plugin : PLUGINS) {
                pluginManager.loadPlugin(plugin);
            }
        }
        return pluginManager;
    }
}
