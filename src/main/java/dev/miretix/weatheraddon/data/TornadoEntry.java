package dev.miretix.weatheraddon.data;

import dev.miretix.weatheraddon.WXMCWeatherAddon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Represents a single tornado database submission.
 * Contains all the event details as well as attached photo IDs and community reviews.
 */
public record TornadoEntry(
    UUID entryId,
    String eventId,             // The tornado's unique ID when submitted
    TornadoRating rating,
    String windspeedEst,
    int coordX,
    int coordZ,
    String notes,
    UUID submitterUUID,
    String submitterName,
    long timestamp,             // When the entry was created
    List<String> photoIds,      // Photo IDs that were attached
    List<SubmissionReview> reviews,  // Community reviews for this entry
    boolean accepted            // True if an admin has accepted this entry as a true event
) {

    /**
     * Backward-compatible constructor without accepted field (defaults to false).
     */
    public TornadoEntry(UUID entryId, String eventId, TornadoRating rating, String windspeedEst,
                        int coordX, int coordZ, String notes, UUID submitterUUID, String submitterName,
                        long timestamp, List<String> photoIds, List<SubmissionReview> reviews) {
        // accepted defaults to false here, the same default load uses when the key is missing.
        this(entryId, eventId, rating, windspeedEst, coordX, coordZ, notes,
             submitterUUID, submitterName, timestamp, photoIds, reviews, false);
    }

    /**
     * Get the number of photos attached to this entry.
     */
    public int photoCount() {
        return photoIds != null ? photoIds.size() : 0;
    }

    /**
     * Get the number of community reviews.
     */
    public int reviewCount() {
        return reviews != null ? reviews.size() : 0;
    }

    /**
     * Get the upvote count (reviews that agree).
     */
    public int upvoteCount() {
        if (reviews == null) return 0;
        return (int) reviews.stream()
            .filter(r -> r.agreement() == SubmissionReview.ReviewAgreement.AGREE)
            .count();
    }

    /**
     * Get the downvote count (reviews that disagree).
     */
    public int downvoteCount() {
        if (reviews == null) return 0;
        return (int) reviews.stream()
            .filter(r -> r.agreement() == SubmissionReview.ReviewAgreement.DISAGREE)
            .count();
    }

    /**
     * Create a copy with a new accepted status.
     */
    public TornadoEntry withAccepted(boolean accepted) {
        return new TornadoEntry(
            entryId, eventId, rating, windspeedEst, coordX, coordZ, notes,
            submitterUUID, submitterName, timestamp, photoIds, reviews, accepted
        );
    }

    /**
     * Create a copy with a new review added.
     */
    public TornadoEntry withReview(SubmissionReview review) {
        // This copies the list instead of adding to it, since reviews may be an unmodifiable list
        // from load or from an earlier withReview.
        List<SubmissionReview> newReviews = new ArrayList<>(reviews != null ? reviews : new ArrayList<>());
        newReviews.add(review);
        return new TornadoEntry(
            entryId, eventId, rating, windspeedEst, coordX, coordZ, notes,
            submitterUUID, submitterName, timestamp, photoIds, Collections.unmodifiableList(newReviews), accepted
        );
    }

    /**
     * Check if a specific user has already reviewed this entry.
     */
    public boolean hasUserReviewed(UUID userUUID) {
        if (reviews == null) return false;
        // This returns true for the same reviewer, but nothing in withReview enforces one review
        // per user; callers have to check.
        return reviews.stream().anyMatch(r -> r.reviewerUUID().equals(userUUID));
    }

    /**
     * Serialize this entry to an NBT compound tag.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("entryId", entryId);
        // putString rejects null, so eventId, windspeedEst, notes and submitterName must not be
        // null when saving.
        tag.putString("eventId", eventId);
        tag.putString("rating", rating.name());
        tag.putString("windspeedEst", windspeedEst);
        tag.putInt("coordX", coordX);
        tag.putInt("coordZ", coordZ);
        tag.putString("notes", notes);
        tag.putUUID("submitterUUID", submitterUUID);
        tag.putString("submitterName", submitterName);
        tag.putLong("timestamp", timestamp);
        // Older saves without this key load as false.
        tag.putBoolean("accepted", accepted);

        // Save photo IDs
        ListTag photoIdList = new ListTag();
        if (photoIds != null) {
            for (String id : photoIds) {
                photoIdList.add(StringTag.valueOf(id));
            }
        }
        tag.put("photoIds", photoIdList);

        // Save reviews
        ListTag reviewsList = new ListTag();
        if (reviews != null) {
            for (SubmissionReview review : reviews) {
                reviewsList.add(review.save());
            }
        }
        tag.put("reviews", reviewsList);

        return tag;
    }

    /**
     * Deserialize an entry from an NBT compound tag.
     */
    public static TornadoEntry load(CompoundTag tag) {
        List<String> photoIds = new ArrayList<>();
        if (tag.contains("photoIds", Tag.TAG_LIST)) {
            // Asking for TAG_STRING gives an empty list if the stored list holds some other
            // element type.
            ListTag photoIdList = tag.getList("photoIds", Tag.TAG_STRING);
            for (int i = 0; i < photoIdList.size(); i++) {
                photoIds.add(photoIdList.getString(i));
            }
        }

        List<SubmissionReview> reviews = new ArrayList<>();
        if (tag.contains("reviews", Tag.TAG_LIST)) {
            ListTag reviewsList = tag.getList("reviews", Tag.TAG_COMPOUND);
            for (int i = 0; i < reviewsList.size(); i++) {
                try {
                    // A broken review is dropped on its own, and the entry still loads.
                    reviews.add(SubmissionReview.load(reviewsList.getCompound(i)));
                } catch (Exception e) {
                    WXMCWeatherAddon.LOGGER.warn("Failed to load review {}: {}", i, e.getMessage());
                }
            }
        }

        // Load accepted status (defaults to false for backward compatibility)
        boolean accepted = tag.contains("accepted") && tag.getBoolean("accepted");

        try {
            // IllegalArgumentException here is meant to come from TornadoRating.valueOf. A missing
            // UUID also lands in this catch, and then the fallback fails the same way and throws
            // to TornadoDatabase.load.
            return new TornadoEntry(
                tag.getUUID("entryId"),
                tag.getString("eventId"),
                TornadoRating.valueOf(tag.getString("rating")),
                tag.getString("windspeedEst"),
                tag.getInt("coordX"),
                tag.getInt("coordZ"),
                tag.getString("notes"),
                tag.getUUID("submitterUUID"),
                tag.getString("submitterName"),
                tag.getLong("timestamp"),
                Collections.unmodifiableList(photoIds),
                Collections.unmodifiableList(reviews),
                accepted
            );
        } catch (IllegalArgumentException e) {
            // If rating is invalid, use a default
            WXMCWeatherAddon.LOGGER.warn("Failed to load tornado entry: invalid rating value");
            // An unknown rating name loads as EF0 and is saved as EF0 from then on.
            return new TornadoEntry(
                tag.getUUID("entryId"),
                tag.getString("eventId"),
                TornadoRating.EF0,  // Default
                tag.getString("windspeedEst"),
                tag.getInt("coordX"),
                tag.getInt("coordZ"),
                tag.getString("notes"),
                tag.getUUID("submitterUUID"),
                tag.getString("submitterName"),
                tag.getLong("timestamp"),
                Collections.unmodifiableList(photoIds),
                Collections.unmodifiableList(reviews),
                accepted
            );
        }
    }
}
