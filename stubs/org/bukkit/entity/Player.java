// Stand-in for the Bukkit API's org.bukkit.entity.Player on a hybrid server (plain, for this mod's launcher).
package org.bukkit.entity;

import net.minecraft.server.level.ServerPlayer;

/**
 * The Bukkit view of an online player.
 */
public class Player {
    private final ServerPlayer handle;

    public Player(ServerPlayer handle) {
        this.handle = handle;
    }

    /**
     * Bukkit's default for a permission no plugin registers: granted to operators only (any
     * operator level), denied to everyone else.
     */
    public boolean hasPermission(String name) {
        return handle.hasPermissions(1);
    }

    @Override
    public String toString() {
        return handle.getScoreboardName();
    }
}
