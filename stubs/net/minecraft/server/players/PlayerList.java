// Stand-in for Minecraft 1.21.1's net.minecraft.server.players.PlayerList (plain, for this mod's build and launcher).
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

/** The players on the server. */
public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    /** A player joins: into the list and into its level. */
    public void placeNewPlayer(ServerPlayer player) {
        // The game's version also takes the connection and sends the join packets.
        players.add(player);
        player.serverLevel().addNewPlayer(player);
    }

    /** A player leaves. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** The player with this name (any case), or null. */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getScoreboardName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }
}
