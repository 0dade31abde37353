package dev.miretix.weatheraddon.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Represents a community review on a submission.
 */
public record SubmissionReview(
    UUID reviewId,
    UUID reviewerUUID,
    String reviewerName,
    SubmissionReview.ReviewAgreement agreement,
    TornadoRating suggestedRating,  // Optional, may be null
    String notes,                   // Free-text review notes
    long timestamp                  // When the review was submitted
) {

    /**
     * Agreement status for a review.
     */
    public enum ReviewAgreement {
        /**
         * The colours are packed 0xRRGGBB ints.
         */
        AGREE("Agree", 0x55FF55),       // Green
        DISAGREE("Disagree", 0xFF5555); // Red

        private final String displayName;
        private final int color;

        ReviewAgreement(String displayName, int color) {
            this.displayName = displayName;
            this.color = color;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getColor() {
            return color;
        }
    }

    /**
     * Serialize this review to NBT.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("reviewId", reviewId);
        tag.putUUID("reviewerUUID", reviewerUUID);
        tag.putString("reviewerName", reviewerName);
        tag.putString("agreement", agreement.name());
        if (suggestedRating != null) {
            tag.putString("suggestedRating", suggestedRating.name());
        }
        // A null note is saved as an empty string, so after a load it comes back as "" rather than
        // null.
        tag.putString("notes", notes != null ? notes : "");
        tag.putLong("timestamp", timestamp);
        return tag;
    }

    /**
     * Deserialize a review from NBT.
     */
    public static SubmissionReview load(CompoundTag tag) {
        TornadoRating suggested = null;
        // This key is only written when a rating was set. A missing key, or one holding an unknown
        // enum name, loads as null.
        if (tag.contains("suggestedRating")) {
            try {
                suggested = TornadoRating.valueOf(tag.getString("suggestedRating"));
            } catch (IllegalArgumentException ignored) {
                // Invalid rating, leave as null
            }
        }

        ReviewAgreement agreement;
        try {
            agreement = ReviewAgreement.valueOf(tag.getString("agreement"));
        } catch (IllegalArgumentException e) {
            // An unreadable agreement loads as AGREE, so it counts as an upvote in
            // TornadoEntry.upvoteCount.
            agreement = ReviewAgreement.AGREE; // Default fallback
        }

        // getUUID throws if an id is missing. TornadoEntry.load catches that per review and skips
        // the review.
        return new SubmissionReview(
            tag.getUUID("reviewId"),
            tag.getUUID("reviewerUUID"),
            tag.getString("reviewerName"),
            agreement,
            suggested,
            tag.getString("notes"),
            tag.getLong("timestamp")
        );
    }

    /**
     * Get a formatted display string for the verdict.
     */
    public String getVerdictDisplay() {
        return agreement.getDisplayName();
    }
}
