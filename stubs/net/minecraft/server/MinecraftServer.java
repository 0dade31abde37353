// Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer (plain, for this mod's build and launcher).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

/**
 * A server over one world folder with an overworld. {@link #tickServer()} runs one tick: queued
 * tasks, then each level's time and block entity tickers; data is saved every 6000 ticks and by
 * {@link #stopServer()}, with the overworld's game time and day time (as Minecraft's level.dat
 * holds them, here in {@code <world>/level.json}), which the next start reads back. Console output
 * (its system messages) is printed to standard output.
 */
public class MinecraftServer implements CommandSource {
    private static final int AUTOSAVE_INTERVAL = 6000;

    private final Path worldDir;
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final RegistryAccess registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final DimensionDataStorage worldData;
    private final LevelData levelData;
    private int tickCount;

    public MinecraftServer(Path worldDir, boolean dedicated) {
        this.worldDir = worldDir;
        this.dedicated = dedicated;
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, worldDir.resolve("data"));
        levels.put(Level.OVERWORLD, overworld);
        worldData = new DimensionDataStorage(worldDir, registryAccess);
        levelData = worldData.computeIfAbsent(LevelData.FACTORY, "level");
        overworld.setTimes(levelData.gameTime, levelData.dayTime);
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Commands getCommands() {
        return commands;
    }

    /** A command source for the server console (operator level 4). */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4, "Server", this, null);
    }

    /** A path in the world folder. */
    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Queues a task for the server thread; it runs at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick. */
    public void tickServer() {
        tickCount++;
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        for (ServerLevel level : levels.values()) {
            level.tickTime();
            level.tickBlockEntities();
        }
        if (tickCount % AUTOSAVE_INTERVAL == 0) {
            saveData();
        }
    }

    /** Saves the levels' data. */
    public void stopServer() {
        saveData();
    }

    private void saveData() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
        levelData.gameTime = overworld().getGameTime();
        levelData.dayTime = overworld().getDayTime();
        levelData.setDirty();
        worldData.save();
    }

    /** Console output. */
    @Override
    public void sendSystemMessage(Component message) {
        // Minecraft writes this to its log; this stub prints it, dropping each § and the character
        // after it.
        System.out.println(message.getString().replaceAll("\u00a7.", ""));
    }

    /** The world's level data: the overworld's game time and day time. */
    private static final class LevelData extends SavedData {
        static final Factory<LevelData> FACTORY = new Factory<>(LevelData::new, (tag, registries) -> {
            LevelData data = new LevelData();
            data.gameTime = tag.getLong("Time");
            data.dayTime = tag.getLong("DayTime");
            return data;
        });

        long gameTime;
        long dayTime;

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putLong("Time", gameTime);
            tag.putLong("DayTime", dayTime);
            return tag;
        }
    }
}
