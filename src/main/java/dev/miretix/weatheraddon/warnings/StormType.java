/*
 * Converts the weather mod's integer storm type into one of three constants. Each constant
 * provides a display name, the warning polygon shape, and the radar box half-size and rotation.
 */
package dev.miretix.weatheraddon.warnings;

/**
 * Storm types identified by PMWeather's numeric storm type ID.
 */
public enum StormType {

    // ========================================================================
    // Storm Types
    // ========================================================================

    SUPERCELL(0, "Supercell"),
    SQUALL_LINE(1, "Squall Line"),
    CYCLONE(2, "Cyclone");

    private final int id;
    private final String displayName;

    StormType(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int getId() { return id; }
    public String getDisplayName() { return displayName; }

    /**
     * Get StormType from PMWeather's StormType ID.
     * Unknown IDs map to CYCLONE.
     */
    public static StormType fromId(int id) {
        // Every ID other than 0 and 1 falls through to CYCLONE, including negative and large
        // values such as 7.
        return switch (id) {
            case 0 -> SUPERCELL;
            case 1 -> SQUALL_LINE;
            default -> CYCLONE;
        };
    }

    public boolean isSupercell() {
        return this == SUPERCELL;
    }

    public boolean isSquallLine() {
        return this == SQUALL_LINE;
    }

    // ========================================================================
    // Polygon Shape
    // ========================================================================

    public boolean usesTrapezoidShape() {
        // CYCLONE matches neither shape predicate.
        return this == SUPERCELL;
    }

    public boolean usesRectangleShape() {
        return this == SQUALL_LINE;
    }

    // ========================================================================
    // Radar display dimensions
    // ========================================================================

    public float getRadarHalfWidth(int stage) {
        return switch (this) {
            // Only supercells depend on stage: stage 2 gives 0.25, and stage 3 or higher gives the
            // narrower 0.15.
            case SUPERCELL -> stage >= 3 ? 0.15f : 0.25f;
            case SQUALL_LINE -> 0.4f;
            case CYCLONE -> 0.25f;
        };
    }

    public float getRadarHalfHeight(int stage) {
        return switch (this) {
            case SUPERCELL -> stage >= 3 ? 0.1f : 0.2f;
            case SQUALL_LINE -> 0.15f;
            case CYCLONE -> 0.2f;
        };
    }

    // Squall lines are drawn perpendicular to their movement direction
    public float getRadarRotation(float movementAngle) {
        if (this == SQUALL_LINE) {
            // Adding 90 turns the box across the movement direction. Example: 300 gives 390 % 360
            // = 30. Java's % keeps the sign, so an input of -100 gives -10.
            return (movementAngle + 90) % 360;
        }
        return movementAngle;
    }
}
