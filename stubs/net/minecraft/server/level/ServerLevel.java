// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel (plain, for this mod's build and launcher).
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A level on the server, with its server, its players and its saved data. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    /** A level of a server whose saved data lives in {@code dataFolder}. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder, registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        // A new list on each call, unlike Minecraft, which returns the level's own list; edits to
        // it never reach the level.
        List<ServerPlayer> result = new ArrayList<>();
        for (Player player : players) {
            result.add((ServerPlayer) player);
        }
        return result;
    }

    /** Sets the game time and day time, as read from the world's level data. */
    public void setTimes(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    /** A player enters this level. */
    public void addNewPlayer(ServerPlayer player) {
        player.setLevel(this);
        players.add(player);
    }

    /** A player leaves this level. */
    public void removePlayerImmediately(ServerPlayer player) {
        players.remove(player);
    }

    /** The world spawn: the origin, one above sea level (where the player starts). */
    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, getSeaLevel() + 1, 0);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }
}
