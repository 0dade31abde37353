package dev.miretix.weatheraddon.warnings;

/**
 * One warning polygon as a radar shows it. The center and half sizes are normalised to the
 * radar's square (0-1 across, radar at 0.5); see IssuedWarning.toAlertPolygon.
 */
public class AlertPolygon {
    /** The warning ID this polygon was built from (IssuedWarning passes its warningId). */
    public final long stormId;
    /**
     * Normalised to the radar's square, so 0.5 is the radar itself.
     */
    public final double centerX;
    public final double centerZ;
    public final float halfWidth;
    public final float halfHeight;
    public final float rotationDeg;
    /** Ordinal of the WarningLevel. */
    public final int level;
    public final int stormType;
    public final int stormStage;

    /**
     * Fields in the order the polygon sync packet decodes them.
     */
    public AlertPolygon(long stormId, double centerX, double centerZ, float halfWidth, float halfHeight,
                        float rotationDeg, int level, int stormType, int stormStage) {
        this.stormId = stormId;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
        this.rotationDeg = rotationDeg;
        this.level = level;
        this.stormType = stormType;
        this.stormStage = stormStage;
    }

    /**
     * The warning level whose ordinal is stored in {@link #level}.
     */
    public WarningLevel getWarningLevel() {
        // level must be a valid WarningLevel ordinal. A value read from a tag that is out of range
        // throws ArrayIndexOutOfBoundsException.
        return WarningLevel.values()[level];
    }
}
