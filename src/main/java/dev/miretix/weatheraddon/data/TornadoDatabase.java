package dev.miretix.weatheraddon.data;

import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.compat.BukkitEventBridge;
import dev.miretix.weatheraddon.util.PermissionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * SavedData storage for the tornado submission database.
 * Entries are stored on the overworld's data storage.
 * Limited to 10,000 entries to prevent unbounded growth (oldest entries are removed).
 */
public class TornadoDatabase extends SavedData {

    private static final String DATA_NAME = "wxmc_tornado_database";
    private static final int MAX_ENTRIES = 10000;

    private final List<TornadoEntry> entries = new ArrayList<>();

    /**
     * Load the database from its saved NBT.
     */
    public static TornadoDatabase load(CompoundTag tag, HolderLookup.Provider provider) {
        TornadoDatabase data = new TornadoDatabase();

        if (tag.contains("entries", Tag.TAG_LIST)) {
            ListTag entriesTag = tag.getList("entries", Tag.TAG_COMPOUND);
            // Anything past MAX_ENTRIES is dropped on load. Since entries are saved oldest first,
            // the newest ones beyond the cap are the ones lost.
            for (int i = 0; i < entriesTag.size() && i < MAX_ENTRIES; i++) {
                try {
                    TornadoEntry entry = TornadoEntry.load(entriesTag.getCompound(i));
                    data.entries.add(entry);
                } catch (Exception e) {
                    WXMCWeatherAddon.LOGGER.warn("Failed to load tornado database entry {}: {}", i, e.getMessage());
                }
            }
        }

        WXMCWeatherAddon.LOGGER.info("Loaded {} tornado database entries", data.entries.size());
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag entriesTag = new ListTag();
        for (TornadoEntry entry : entries) {
            entriesTag.add(entry.save());
        }
        tag.put("entries", entriesTag);
        return tag;
    }

    /**
     * Get or create the tornado database for the given server.
     * The database is stored on the overworld dimension.
     */
    public static TornadoDatabase getOrCreate(MinecraftServer server) {
        // Storing everything on the overworld gives one shared database for the whole server, not
        // one per dimension.
        DimensionDataStorage storage = server.overworld().getDataStorage();
        return storage.computeIfAbsent(
            new SavedData.Factory<>(
                TornadoDatabase::new,
                TornadoDatabase::load
            ),
            DATA_NAME
        );
    }

    /**
     * Add a new tornado entry to the database.
     * Automatically removes oldest entries if over the limit.
     */
    public void addEntry(TornadoEntry entry) {
        // Remove oldest entries if we're at the limit
        if (entries.size() >= MAX_ENTRIES) {
            // Removing index 0 from an ArrayList shifts every element, so it costs O(n) once the
            // database is full. Index 0 is the oldest entry because entries are only appended at
            // the end.
            TornadoEntry removed = entries.remove(0);
            WXMCWeatherAddon.LOGGER.info("Removed oldest tornado entry {} to make room", removed.entryId());
        }

        entries.add(entry);
        setDirty();

        WXMCWeatherAddon.LOGGER.info("Added tornado database entry: {} by {} ({})",
            entry.eventId(), entry.submitterName(), entry.rating().getDisplayName());
    }

    /**
     * Get all entries in the database.
     */
    public List<TornadoEntry> getEntries() {
        // This is a read-only view of the live list, not a copy, so later changes show up in it.
        return Collections.unmodifiableList(entries);
    }

    /**
     * Get the number of entries in the database.
     */
    public int getEntryCount() {
        return entries.size();
    }

    /**
     * Find an entry by its unique ID.
     */
    public Optional<TornadoEntry> getEntry(UUID entryId) {
        return entries.stream()
            .filter(e -> e.entryId().equals(entryId))
            .findFirst();
    }

    /**
     * Remove an entry by its unique ID. Admin only.
     * @return true if the entry was found and removed, false otherwise
     */
    public boolean removeEntry(UUID entryId) {
        // Every entry with this id is removed, although normally there is only one.
        boolean removed = entries.removeIf(e -> e.entryId().equals(entryId));
        if (removed) {
            setDirty();
            WXMCWeatherAddon.LOGGER.info("Removed tornado database entry: {}", entryId);
        }
        return removed;
    }

    /**
     * Get all entries submitted by a specific player.
     */
    public List<TornadoEntry> getEntriesBySubmitter(UUID submitterUUID) {
        return entries.stream()
            .filter(e -> e.submitterUUID().equals(submitterUUID))
            .toList();
    }

    /**
     * Get all entries with a specific rating.
     */
    public List<TornadoEntry> getEntriesByRating(TornadoRating rating) {
        return entries.stream()
            .filter(e -> e.rating() == rating)
            .toList();
    }

    /**
     * Clear all entries. Admin only!
     */
    public void clearAll() {
        int count = entries.size();
        entries.clear();
        setDirty();
        WXMCWeatherAddon.LOGGER.info("Cleared all {} tornado database entries", count);
    }

    /**
     * Add a review to an existing entry.
     * @return true if the review was added, false if entry not found
     */
    public boolean addReviewToEntry(UUID entryId, SubmissionReview review) {
        for (int i = 0; i < entries.size(); i++) {
            TornadoEntry entry = entries.get(i);
            if (entry.entryId().equals(entryId)) {
                TornadoEntry updatedEntry = entry.withReview(review);
                // Entries are immutable records, so a change means putting a new copy at the same
                // index. That keeps the list order, which eviction relies on.
                entries.set(i, updatedEntry);
                setDirty();
                WXMCWeatherAddon.LOGGER.info("Added review by {} to entry {}: {}",
                    review.reviewerName(), entryId, review.agreement().getDisplayName());
                return true;
            }
        }
        return false;
    }

    /**
     * Update an entry's rating. Admin only!
     * @return true if the entry was found and updated, false otherwise
     */
    public boolean updateEntryRating(UUID entryId, TornadoRating newRating) {
        for (int i = 0; i < entries.size(); i++) {
            TornadoEntry entry = entries.get(i);
            if (entry.entryId().equals(entryId)) {
                // This lists every field by hand, so a new TornadoEntry component must be added
                // here too, or the call will not compile.
                TornadoEntry updatedEntry = new TornadoEntry(
                    entry.entryId(),
                    entry.eventId(),
                    newRating,
                    entry.windspeedEst(),
                    entry.coordX(),
                    entry.coordZ(),
                    entry.notes(),
                    entry.submitterUUID(),
                    entry.submitterName(),
                    entry.timestamp(),
                    entry.photoIds(),
                    entry.reviews(),
                    entry.accepted()
                );
                entries.set(i, updatedEntry);
                setDirty();
                WXMCWeatherAddon.LOGGER.info("Admin updated entry {} rating from {} to {}",
                    entryId, entry.rating().getDisplayName(), newRating.getDisplayName());
                return true;
            }
        }
        return false;
    }

    /**
     * Accept an entry as a true event. Admin only!
     * When accepted, the submitter is granted a permission node based on their total accepted entries.
     * @return true if the entry was found and accepted, false otherwise
     */
    public boolean acceptEntry(UUID entryId) {
        for (int i = 0; i < entries.size(); i++) {
            TornadoEntry entry = entries.get(i);
            if (entry.entryId().equals(entryId)) {
                // Accepting twice returns true but grants no permission and fires no event a
                // second time.
                if (entry.accepted()) {
                    // Already accepted
                    return true;
                }

                // Mark as accepted
                TornadoEntry updatedEntry = entry.withAccepted(true);
                entries.set(i, updatedEntry);
                setDirty();

                // Grant permission to submitter based on their accepted entry count
                UUID submitterUUID = entry.submitterUUID();
                // The count is taken after the set at index i, so it already includes this entry.
                // The first acceptance gives "wxmc.tordb.1".
                int acceptedCount = countAcceptedEntriesBySubmitter(submitterUUID);
                String permission = "wxmc.tordb." + acceptedCount;

                if (PermissionHelper.grantPermission(submitterUUID, permission)) {
                    WXMCWeatherAddon.LOGGER.info("Granted {} to {} for accepted entry {}",
                        permission, entry.submitterName(), entryId);
                }

                // Fire Bukkit event for other integrations
                BukkitEventBridge.fireTornadoEntryAccepted(
                    submitterUUID,
                    entry.submitterName(),
                    acceptedCount,
                    entry.rating().ordinal(),
                    entry.entryId()
                );

                WXMCWeatherAddon.LOGGER.info("Admin accepted entry {} ({}) - submitter {} now has {} accepted entries",
                    entryId, entry.rating().getDisplayName(), entry.submitterName(), acceptedCount);
                return true;
            }
        }
        return false;
    }

    /**
     * Count how many accepted entries a player has in the database.
     */
    public int countAcceptedEntriesBySubmitter(UUID submitterUUID) {
        return (int) entries.stream()
            .filter(e -> e.submitterUUID().equals(submitterUUID) && e.accepted())
            .count();
    }

    /**
     * Remove a review from an entry. Admin only!
     * @return true if the review was found and removed, false otherwise
     */
    public boolean removeReviewFromEntry(UUID entryId, UUID reviewId) {
        for (int i = 0; i < entries.size(); i++) {
            TornadoEntry entry = entries.get(i);
            if (entry.entryId().equals(entryId)) {
                if (entry.reviews() == null || entry.reviews().isEmpty()) {
                    return false;
                }

                // Filter out the review to remove
                List<SubmissionReview> newReviews = entry.reviews().stream()
                    .filter(r -> !r.reviewId().equals(reviewId))
                    .toList();

                // The same size as before means no review had reviewId, so nothing is written and
                // the entry is not marked dirty.
                if (newReviews.size() == entry.reviews().size()) {
                    // Review not found
                    return false;
                }

                TornadoEntry updatedEntry = new TornadoEntry(
                    entry.entryId(),
                    entry.eventId(),
                    entry.rating(),
                    entry.windspeedEst(),
                    entry.coordX(),
                    entry.coordZ(),
                    entry.notes(),
                    entry.submitterUUID(),
                    entry.submitterName(),
                    entry.timestamp(),
                    entry.photoIds(),
                    newReviews,
                    entry.accepted()
                );
                entries.set(i, updatedEntry);
                setDirty();
                WXMCWeatherAddon.LOGGER.info("Admin removed review {} from entry {}", reviewId, entryId);
                return true;
            }
        }
        return false;
    }
}
