/*
 * Block entity behind the wall radar. On the client it polls another mod's weather handler by
 * reflection for a storm list. On either side it samples biomes on a grid around itself once and
 * answers nearest-biome lookups through a per-column cache. Alert polygons live in
 * AlertPolygonManager, keyed by this block's position: saving writes them into the tag, while
 * loading, the update tag, the data packet and removal read or clear them. requestClientUpdate on
 * the server triggers the sync whose payload is getUpdateTag's full save.
 */
package dev.miretix.weatheraddon.block;

import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;
import dev.miretix.weatheraddon.warnings.AlertPolygonManager;
import dev.miretix.weatheraddon.warnings.WarningConfig;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

import org.jetbrains.annotations.Nullable;

public class WallRadarBlockEntity extends BlockEntity {
    /**
     * Replaced wholesale on each successful fetch with a copy of getStorms' result; elements stay
     * Object because their type is only reached by reflection.
     */
    public List<Object> storms = new ArrayList<>();
    /**
     * Incremented on every tick on both sides; updateCount counts only client fetch attempts.
     */
    public int tickCount = 0;
    public int updateCount = 0;

    // Lightweight client-side data storage
    public SimplexNoise noise;
    public Map<Long, Float> reflectivityMap = new HashMap<>();
    public Map<Long, Float> temperatureMap = new HashMap<>();
    public Map<Long, Float> velocityMap = new HashMap<>();
    public Map<Long, Color> debugMap = new HashMap<>();

    // Cache for terrain data
    public Map<Long, Color> terrainMap = new HashMap<>();

    // Sampled biomes and a per-column lookup cache
    public List<BiomeData> biomeData = new ArrayList<>();
    /**
     * Keyed by position with Y flattened to 0, so every height in a column shares one entry;
     * entries are never evicted and are not saved.
     */
    public Map<BlockPos, Holder<Biome>> biomeCache = new HashMap<>();
    /**
     * Saved and restored with the biome samples, so a reloaded radar keeps its stored samples
     * instead of sampling again.
     */
    public boolean init = false;
    public int lastUpdate = 0;

    // Range upgrade state (synced from server to client for rendering)
    public boolean hasRangeUpgrade = false;

    public WallRadarBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlocks.WALL_RADAR_BE.get(), pos, blockState);
        // The fixed seed 0 gives every radar the same noise field.
        this.noise = new SimplexNoise(new LegacyRandomSource(0L));
    }

    /**
     * Record equality compares both position and biome holder, which is what the duplicate check
     * in the second sampling pass relies on.
     */
    public record BiomeData(BlockPos pos, Holder<Biome> biome) {
    }

    /**
     * Returns the closest sample by Manhattan distance (Y difference included) seen so far, but
     * stops at the first sample under 128 blocks, so it is not always the true nearest. For a
     * query at offset (10, 10) on the radar's Y, the scan reaches (-64, 0) at distance 84 and
     * stops there, although (0, 0) is only 20 away. With no samples it returns null, and null is
     * not cached, so the scan repeats on every call.
     */
    public Holder<Biome> getNearestBiome(BlockPos pos) {
        if (biomeCache.containsKey(pos.atY(0))) {
            return biomeCache.get(pos.atY(0));
        }

        double nearest = Double.MAX_VALUE;
        Holder<Biome> biome = null;
        for (BiomeData bData : biomeData) {
            double dist = pos.distManhattan(bData.pos);
            if (dist < nearest) {
                nearest = dist;
                biome = bData.biome;
            }
            if (dist < 128) {
                break;
            }
        }
        if (biome != null) {
            biomeCache.put(pos.atY(0), biome);
        }
        return biome;
    }

    public void tick(Level level, BlockPos blockPos, BlockState blockState) {
        tickCount++;

        // On the client, storms are refetched when game time is a multiple of 100, and on every
        // tick while the list is empty, for example when the other mod is absent.
        if (level.isClientSide()) {
            // Update storm data every 100 ticks (5 seconds)
            if (level.getGameTime() % 100 == 0 || storms.isEmpty()) {
                updateCount++;
                fetchStormsFromPMWeather();
            }
        }

        // Runs on whichever side first ticks with init still false.
        if (!init) {
            initializeBiomeData(level, blockPos);
        }
    }

    /**
     * The first pass adds 65 × 65 = 4225 samples spaced 64 blocks apart, out to ±2048 on X and Z
     * at the radar's Y. The second pass scales 33 × 33 offsets by 4, giving 512-block spacing out
     * to ±8192. Its 81 points inside ±2048 fall on the first grid and are skipped when their
     * record compares equal. The contains check scans the whole list for each point.
     */
    private void initializeBiomeData(Level level, BlockPos blockPos) {
        // Set before sampling so no later tick repeats the work.
        init = true;
        // Sample biomes every 64 blocks within 2048 blocks of the wall radar
        for (int x = -2048; x <= 2048; x += 64) {
            for (int z = -2048; z <= 2048; z += 64) {
                BlockPos pos = blockPos.offset(new Vec3i(x, 0, z));
                Holder<Biome> biome = level.getBiome(pos);
                biomeData.add(new BiomeData(pos, biome));
            }
        }

        // Add some global biome samples
        for (int x = -2048; x <= 2048; x += 128) {
            for (int z = -2048; z <= 2048; z += 128) {
                // For example, x = 128 becomes an offset of 512 blocks.
                BlockPos pos = blockPos.offset(new Vec3i(x * 4, 0, z * 4));
                Holder<Biome> biome = level.getBiome(pos);
                BiomeData data = new BiomeData(pos, biome);
                if (!biomeData.contains(data)) {
                    biomeData.add(data);
                }
            }
        }

        WXMCWeatherAddon.LOGGER.debug("Wall radar initialized biome data at {}", blockPos);
    }

    /**
     * Reads the static weatherHandler field of the other mod's client events class, then calls its
     * no-argument getStorms. Any exception is swallowed and storms is left unchanged. That
     * includes a missing class, and a null list, which makes the ArrayList copy throw. A null
     * handler also leaves the list as it was.
     */
    private void fetchStormsFromPMWeather() {
        try {
            // Try to access PMWeather's storm data via reflection
            Class<?> clientEventsClass = Class.forName("dev.protomanly.pmweather.event.GameBusClientEvents");
            Object weatherHandler = clientEventsClass.getField("weatherHandler").get(null);

            if (weatherHandler != null) {
                Method getStormsMethod = weatherHandler.getClass().getMethod("getStorms");
                List<Object> stormList = (List<Object>) getStormsMethod.invoke(weatherHandler);
                storms = new ArrayList<>(stormList);
            }
        } catch (Exception e) {
            // Silently fail if PMWeather isn't available
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.saveAdditional(tag, lookupProvider);
        tag.putBoolean("init", init);
        tag.putBoolean("hasRangeUpgrade", hasRangeUpgrade);

        // Save biome data
        if (!biomeData.isEmpty()) {
            CompoundTag biomeTag = new CompoundTag();
            int i = 0;
            for (BiomeData data : biomeData) {
                CompoundTag entry = new CompoundTag();
                entry.put("pos", NbtUtils.writeBlockPos(data.pos));
                // Load parses this registered name back into a registry key.
                entry.putString("biome", data.biome.getRegisteredName());
                biomeTag.put(String.valueOf(i++), entry);
            }
            tag.put("biomeData", biomeTag);
        }
        AlertPolygonManager.writePolygons(worldPosition, tag);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.loadAdditional(tag, lookupProvider);
        this.init = tag.getBoolean("init");
        this.hasRangeUpgrade = tag.getBoolean("hasRangeUpgrade");

        if (tag.contains("biomeData")) {
            biomeData.clear();
            CompoundTag biomeTag = tag.getCompound("biomeData");
            for (String key : biomeTag.getAllKeys()) {
                CompoundTag entry = biomeTag.getCompound(key);
                // A missing or malformed position falls back to the world origin.
                BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(BlockPos.ZERO);
                String biomeName = entry.getString("biome");

                // Restore the biome from its name through the registries handed to load, since a
                // block entity read from disk has no level yet
                if (lookupProvider != null) {
                    // Entries whose name fails to parse or is not in the biome registry are
                    // dropped, so the restored list can be shorter than the saved one.
                    try {
                        Holder.Reference<Biome> biome = lookupProvider.lookupOrThrow(Registries.BIOME)
                                .getOrThrow(ResourceKey.create(Registries.BIOME, ResourceLocation.parse(biomeName)));
                        biomeData.add(new BiomeData(pos, biome));
                    } catch (Exception e) {
                        // Biome not found, skip
                    }
                }
            }
        }
        if (tag.contains("polygons")) {
            AlertPolygonManager.readPolygons(worldPosition, tag);
        }
    }


    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookupProvider) {
        CompoundTag tag = super.getUpdateTag(lookupProvider);
        this.saveAdditional(tag, lookupProvider);
        return tag;
    }

    @Override
    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet's tag comes from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider lookupProvider) {
        super.onDataPacket(connection, packet, lookupProvider);
        CompoundTag tag = packet.getTag();
        if (tag != null && tag.contains("polygons")) {
            AlertPolygonManager.readPolygons(worldPosition, tag);
            if (WarningConfig.isDebugMode()) {
                int count = AlertPolygonManager.getPolygonCount(worldPosition);
                WXMCDebugLogger.debug("[WALL-RADAR] Received {} polygons at {}", count, worldPosition);
            }
        } else {
            // No polygons in packet - clear existing ones
            AlertPolygonManager.clearPolygons(worldPosition);
        }
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.handleUpdateTag(tag, registries);
        // When a chunk is loaded/synced, polygons come through here
        if (tag.contains("polygons")) {
            AlertPolygonManager.readPolygons(this.getBlockPos(), tag);
            if (WarningConfig.isDebugMode()) {
                int count = AlertPolygonManager.getPolygonCount(this.getBlockPos());
                WXMCDebugLogger.debug("[WALL-RADAR] Loaded {} polygons at {}", count, this.getBlockPos());
            }
        } else {
            // No polygons in tag - clear existing ones
            AlertPolygonManager.clearPolygons(this.getBlockPos());
        }
    }

    /**
     * Trigger a sync packet to nearby clients
     */
    public void requestClientUpdate() {
        // Server only. Flag 3 notifies neighbours and sends the update to clients, which delivers
        // getUpdatePacket. setChanged marks the chunk for saving.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            setChanged();
            if (WarningConfig.isDebugMode()) {
                int polyCount = AlertPolygonManager.getPolygonCount(worldPosition);
                WXMCDebugLogger.debug("[WALL-RADAR] requestClientUpdate: {} polygons at {}", polyCount, worldPosition);
            }
        }
    }

    /**
     * Clean up the polygon cache when block entity is removed
     */
    @Override
    public void setRemoved() {
        // Also runs when the chunk unloads, after which loadAdditional restores the polygons from
        // the saved tag.
        super.setRemoved();
        AlertPolygonManager.clearPolygons(getBlockPos());
        if (WarningConfig.isDebugMode()) {
            WXMCWeatherAddon.LOGGER.debug("WallRadarBE removed at {}", getBlockPos());
        }
    }
}
