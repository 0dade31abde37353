/*
 * Persists each player's tornado count and the set of tornado IDs they have seen, as one SavedData
 * kept in the overworld's data storage under a fixed name. The static helpers get the shared
 * instance through getOrCreate, change the two UUID-keyed maps, and call setDirty so the game
 * writes them back through save. Counts are kept within 0..MAX_TORNADO_COUNT and seen sets within
 * MAX_SEEN_TORNADOES_PER_PLAYER entries, both on load and in validateAndRepairData. Raising a
 * count through incrementTornadoCount or setTornadoCount passes the old and new counts to
 * MilestoneRewards.checkMilestones.
 */
package dev.miretix.weatheraddon;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class PlayerData extends SavedData {
    private static final String DATA_NAME = "wxmc_tornado_counts";
    /**
     * This is an inclusive upper bound: a player may hold exactly 1000000, but
     * incrementTornadoCount refuses to go beyond it.
     */
    private static final int MAX_TORNADO_COUNT = 1000000; // Maximum tornado count per player
    private static final int MAX_SEEN_TORNADOES_PER_PLAYER = 10000; // Maximum tornado IDs tracked per player

    /**
     * A player missing from this map counts as 0 everywhere, because every reader uses
     * getOrDefault with 0.
     */
    private final Map<UUID, Integer> tornadoCounts = new HashMap<>();
    private final Map<UUID, Set<Long>> playerSeenTornadoes = new HashMap<>(); // Track which tornadoes each player has seen

    /**
     * Called by the storage factory with the saved tag. A missing sub-tag reads as empty, so a new
     * world loads with empty maps.
     */
    public static PlayerData load(CompoundTag tag, HolderLookup.Provider provider) {
        PlayerData data = new PlayerData();

        // Load tornado counts
        CompoundTag countsTag = tag.getCompound("tornado_counts");
        for (String key : countsTag.getAllKeys()) {
            try {
                // Keys that are not UUID strings throw IllegalArgumentException and are skipped
                // with a warning, dropping that entry.
                UUID uuid = UUID.fromString(key);
                int count = countsTag.getInt(key);
                
                // Validate count - prevent negative or excessive values
                if (count < 0) {
                    WXMCWeatherAddon.LOGGER.warn("Invalid negative count {} for player {}, resetting to 0", count, uuid);
                    count = 0;
                } else if (count > MAX_TORNADO_COUNT) {
                    WXMCWeatherAddon.LOGGER.warn("Count {} exceeds maximum {} for player {}, capping", count, MAX_TORNADO_COUNT, uuid);
                    count = MAX_TORNADO_COUNT;
                }
                
                data.tornadoCounts.put(uuid, count);
            } catch (IllegalArgumentException e) {
                WXMCWeatherAddon.LOGGER.warn("Invalid UUID in saved data: {}", key);
            }
        }

        // Load seen tornadoes
        CompoundTag seenTag = tag.getCompound("seen_tornadoes");
        for (String key : seenTag.getAllKeys()) {
            try {
                UUID uuid = UUID.fromString(key);
                long[] seenArray = seenTag.getLongArray(key);
                Set<Long> seenSet = new HashSet<>();
                
                // Limit the number of seen tornadoes to prevent memory issues
                int maxToLoad = Math.min(seenArray.length, MAX_SEEN_TORNADOES_PER_PLAYER);
                // Keeps the first 10000 IDs in array order and drops the rest; for example, a
                // saved array of 12000 IDs loads 10000. Duplicate IDs in the array collapse, so
                // the set can end up smaller.
                for (int i = 0; i < maxToLoad; i++) {
                    seenSet.add(seenArray[i]);
                }
                
                if (seenArray.length > MAX_SEEN_TORNADOES_PER_PLAYER) {
                    WXMCWeatherAddon.LOGGER.info("Truncated seen tornado list for player {} from {} to {} entries", 
                        uuid, seenArray.length, MAX_SEEN_TORNADOES_PER_PLAYER);
                }
                
                data.playerSeenTornadoes.put(uuid, seenSet);
            } catch (IllegalArgumentException e) {
                WXMCWeatherAddon.LOGGER.warn("Invalid UUID in seen tornadoes data: {}", key);
            }
        }

        // Validate overall data consistency
        data.validateAndRepairData();

        // validateAndRepairData has already run on the new instance, and it marks the data dirty
        // if it changed anything.
        return data;
    }

    /**
     * Seen IDs are written in HashSet iteration order, and that order decides which IDs survive
     * truncation on the next load.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Save tornado counts
        CompoundTag countsTag = new CompoundTag();
        for (Map.Entry<UUID, Integer> entry : tornadoCounts.entrySet()) {
            countsTag.putInt(entry.getKey().toString(), entry.getValue());
        }
        tag.put("tornado_counts", countsTag);

        // Save seen tornadoes
        CompoundTag seenTag = new CompoundTag();
        for (Map.Entry<UUID, Set<Long>> entry : playerSeenTornadoes.entrySet()) {
            Set<Long> seenSet = entry.getValue();
            long[] seenArray = seenSet.stream().mapToLong(Long::longValue).toArray();
            seenTag.putLongArray(entry.getKey().toString(), seenArray);
        }
        tag.put("seen_tornadoes", seenTag);

        return tag;
    }

    /**
     * Always uses the overworld's storage, so every dimension shares one instance. computeIfAbsent
     * either loads it through PlayerData::load or constructs an empty one.
     */
    private static PlayerData getOrCreate(MinecraftServer server) {
        DimensionDataStorage storage = server.overworld().getDataStorage();
        return storage.computeIfAbsent(
                new SavedData.Factory<>(
                        PlayerData::new,
                        PlayerData::load
                ),
                DATA_NAME
        );
    }

    /**
     * Validates data consistency and repairs invalid entries
     * @return true if data was valid, false if repairs were made
     */
    private boolean validateAndRepairData() {
        boolean wasRepaired = false;

        // Validate and repair tornado counts
        if (tornadoCounts.containsKey(null)) {
            // HashMap accepts a null key, and load never adds one, so this only catches null
            // entries put in some other way. The matching seen set is removed along with it.
            WXMCWeatherAddon.LOGGER.warn("Found null UUID in tornado counts, removing");
            tornadoCounts.remove(null);
            playerSeenTornadoes.remove(null);
            wasRepaired = true;
        }

        for (Map.Entry<UUID, Integer> entry : tornadoCounts.entrySet()) {
            UUID uuid = entry.getKey();
            Integer count = entry.getValue();
            
            // Values are boxed Integers, so null is possible and is treated the same as a negative
            // count.
            if (count == null || count < 0) {
                WXMCWeatherAddon.LOGGER.warn("Invalid count {} for player {}, resetting to 0", count, uuid);
                // Calling setValue while iterating is not a structural change, so the loop can go
                // on without a ConcurrentModificationException.
                entry.setValue(0);
                wasRepaired = true;
            } else if (count > MAX_TORNADO_COUNT) {
                WXMCWeatherAddon.LOGGER.warn("Count {} exceeds maximum for player {}, capping to {}", count, uuid, MAX_TORNADO_COUNT);
                entry.setValue(MAX_TORNADO_COUNT);
                wasRepaired = true;
            }
        }

        // Validate and repair seen tornadoes
        for (Map.Entry<UUID, Set<Long>> entry : playerSeenTornadoes.entrySet()) {
            Set<Long> seenSet = entry.getValue();
            // Null sets are left unchanged; only oversized sets are cut down to the limit.
            if (seenSet != null && seenSet.size() > MAX_SEEN_TORNADOES_PER_PLAYER) {
                // Keep the first IDs in set iteration order, up to the limit
                Set<Long> truncatedSet = new HashSet<>();
                int count = 0;
                for (Long tornadoId : seenSet) {
                    if (count++ < MAX_SEEN_TORNADOES_PER_PLAYER) {
                        truncatedSet.add(tornadoId);
                    } else {
                        break;
                    }
                }
                // The replacement keeps whichever 10000 IDs the old set yielded first, not the
                // most recent ones.
                entry.setValue(truncatedSet);
                WXMCWeatherAddon.LOGGER.info("Truncated seen tornado list for player {} from {} to {} entries", 
                    entry.getKey(), seenSet.size(), truncatedSet.size());
                wasRepaired = true;
            }
        }

        if (wasRepaired) {
            setDirty();
            WXMCWeatherAddon.LOGGER.info("Data validation completed with repairs");
        }

        // Returns true when nothing needed repair. The callers shown here ignore the result.
        return !wasRepaired;
    }

    // Static helper methods for easy access
    public static int getTornadoCount(ServerPlayer player) {
        PlayerData data = getOrCreate(player.getServer());
        // A player with no entry gets 0, and no entry is created for them.
        return data.tornadoCounts.getOrDefault(player.getUUID(), 0);
    }

    public static void incrementTornadoCount(ServerPlayer player) {
        PlayerData data = getOrCreate(player.getServer());
        UUID uuid = player.getUUID();
        
        // Get current count with validation
        int currentCount = data.tornadoCounts.getOrDefault(uuid, 0);
        
        // Safety check for negative values
        if (currentCount < 0) {
            WXMCWeatherAddon.LOGGER.warn("Player {} had invalid negative count {}, resetting to 0", 
                player.getName().getString(), currentCount);
            currentCount = 0;
        }
        
        // Safety check for overflow
        if (currentCount >= MAX_TORNADO_COUNT) {
            // At the cap, the increment is refused with a message to the player, the count stays
            // at 1000000, and no milestone is checked.
            WXMCWeatherAddon.LOGGER.warn("Player {} has reached maximum tornado count ({})", 
                player.getName().getString(), MAX_TORNADO_COUNT);
            player.sendSystemMessage(Component.literal("§cYou've reached the maximum tornado count (" + MAX_TORNADO_COUNT + ")!"));
            return;
        }
        
        // Increment safely
        int newCount = currentCount + 1;
        data.tornadoCounts.put(uuid, newCount);
        // The new count is stored and marked dirty before rewards run, so it is kept no matter
        // what the milestone commands do.
        data.setDirty();
        
        // Check for milestone rewards
        MilestoneRewards.checkMilestones(player, currentCount, newCount);
        
        WXMCWeatherAddon.LOGGER.debug("Player {} tornado count increased to {}", 
            player.getName().getString(), newCount);
    }

    /**
     * Clears both the count and the seen set. Afterwards the player reads as 0 and can be credited
     * again for tornadoes they saw before.
     */
    public static void resetTornadoCount(ServerPlayer player) {
        PlayerData data = getOrCreate(player.getServer());
        UUID uuid = player.getUUID();
        
        // Remove all data for this player
        data.tornadoCounts.remove(uuid);
        data.playerSeenTornadoes.remove(uuid);
        data.setDirty();
        
        WXMCWeatherAddon.LOGGER.info("Reset tornado count for player {}", player.getName().getString());
    }

    /**
     * Sets the tornado count for a player
     */
    public static void setTornadoCount(ServerPlayer player, int count) {
        PlayerData data = getOrCreate(player.getServer());
        // The old count is read before clamping so the milestone check compares the stored value
        // with the clamped new one.
        int oldCount = data.tornadoCounts.getOrDefault(player.getUUID(), 0);
        
        // Validate input count
        if (count < 0) {
            WXMCWeatherAddon.LOGGER.warn("Attempted to set negative count {} for player {}, using 0 instead", 
                count, player.getName().getString());
            count = 0;
        }
        // Out-of-range input is clamped rather than rejected; for example, 2000000 is stored as
        // 1000000 and -5 as 0.
        if (count > MAX_TORNADO_COUNT) {
            WXMCWeatherAddon.LOGGER.warn("Attempted to set count {} above maximum {} for player {}, capping", 
                count, MAX_TORNADO_COUNT, player.getName().getString());
            count = MAX_TORNADO_COUNT;
        }
        
        data.tornadoCounts.put(player.getUUID(), count);
        // Milestones fire only when the count goes up. Lowering a count and raising it again fires
        // the crossed milestones a second time; for example, 20, then 5, then 12 fires 10 twice.
        data.setDirty();
        
        // Check for milestone rewards if count increased
        if (count > oldCount) {
            MilestoneRewards.checkMilestones(player, oldCount, count);
        }
    }

    /**
     * A player with no seen set has seen nothing, so the answer is false without creating a set.
     */
    public static boolean hasPlayerSeenTornado(ServerPlayer player, long tornadoId) {
        PlayerData data = getOrCreate(player.getServer());
        Set<Long> seenSet = data.playerSeenTornadoes.get(player.getUUID());
        return seenSet != null && seenSet.contains(tornadoId);
    }

    public static void markTornadoAsSeen(ServerPlayer player, long tornadoId) {
        PlayerData data = getOrCreate(player.getServer());
        UUID uuid = player.getUUID();
        
        // Get or create the seen set for this player
        Set<Long> seenSet = data.playerSeenTornadoes.computeIfAbsent(uuid, k -> new HashSet<>());
        
        // If we're at the limit, remove one entry to make room
        if (seenSet.size() >= MAX_SEEN_TORNADOES_PER_PLAYER) {
            // Removes whichever element the set yields first, not necessarily the oldest
            seenSet.stream().findFirst().ifPresent(toRemove -> {
                // Only one ID is evicted, which is enough because load and this method keep each
                // set at or below the limit.
                seenSet.remove(toRemove);
                WXMCWeatherAddon.LOGGER.debug("Removed old tornado ID {} from player {} seen list to make room", 
                    toRemove, player.getName().getString());
            });
        }
        
        seenSet.add(tornadoId);
        // Marks the data dirty even when the ID was already in the set.
        data.setDirty();
    }

    /**
     * Only the seen set is cleared; the tornado count stays as it is.
     */
    public static void clearPlayerSeenTornadoes(ServerPlayer player) {
        PlayerData data = getOrCreate(player.getServer());
        data.playerSeenTornadoes.remove(player.getUUID());
        data.setDirty();
    }

    /**
     * Performs a periodic validation check of the data
     */
    public static void performPeriodicValidation(MinecraftServer server) {
        // Runs the same checks as a load against the live instance, and marks it dirty only if a
        // repair was made.
        PlayerData data = getOrCreate(server);
        data.validateAndRepairData();
    }
}
