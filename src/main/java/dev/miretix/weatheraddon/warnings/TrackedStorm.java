package dev.miretix.weatheraddon.warnings;

import net.minecraft.world.phys.Vec3;

/**
 * Represents a tracked storm from PMWeather
 */
public class TrackedStorm {
    private final long id;
    private int stormType;
    private int stage;
    private int maxStage;
    private int energy;
    private int windspeed;
    private int maxWindspeed;
    private float width;
    private float maxWidth;
    private Vec3 position;
    /**
     * Stays 0 until set; every stage-3 tornado check and the intensity curve read it as-is with no
     * unit conversion here.
     */
    private Vec3 velocity;
    private int tornadoOnGroundTicks;
    private boolean isDying;
    private float occlusion;

    // Warning system state
    private WarningLevel currentWarningLevel = WarningLevel.NONE;
    private WarningLevel previousWarningLevel = WarningLevel.NONE;
    private long lastWarningTime = 0;
    private long lastUpdateTime = 0;
    private boolean hasBeenWarned = false;

    // Spotter reports (affects warning decisions)
    private boolean spotterConfirmed = false;
    private boolean spotterReportedHail = false;
    private boolean spotterReportedWind = false;

    // Client warning ID shown to players
    private String clientWarningId = null;

    // Dimension/world this storm is tracked in (e.g., "minecraft:overworld")
    private String dimensionKey = null;

    /**
     * PMWeather's storm size in blocks; getCorePosition scales it by storm type.
     */
    private static final float PMWEATHER_STORM_SIZE = 300.0f;

    /**
     * Position and velocity start at Vec3.ZERO so getters and the direction math never see null
     * before the first update.
     */
    public TrackedStorm(long id) {
        this.id = id;
        this.position = Vec3.ZERO;
        this.velocity = Vec3.ZERO;
    }

    // === Getters ===

    public long getId() {
        return this.id;
    }

    public int getStormType() {
        return this.stormType;
    }

    public int getStage() {
        return this.stage;
    }

    public int getMaxStage() {
        return this.maxStage;
    }

    public int getEnergy() {
        return this.energy;
    }

    public int getWindspeed() {
        return this.windspeed;
    }

    public int getMaxWindspeed() {
        return this.maxWindspeed;
    }

    public float getWidth() {
        return this.width;
    }

    public float getMaxWidth() {
        return this.maxWidth;
    }

    public Vec3 getPosition() {
        return this.position;
    }

    public Vec3 getVelocity() {
        return this.velocity;
    }

    public int getTornadoOnGroundTicks() {
        return this.tornadoOnGroundTicks;
    }

    public boolean isDying() {
        return this.isDying;
    }

    public float getOcclusion() {
        return this.occlusion;
    }

    public WarningLevel getCurrentWarningLevel() {
        return this.currentWarningLevel;
    }

    public WarningLevel getPreviousWarningLevel() {
        return this.previousWarningLevel;
    }

    public long getLastWarningTime() {
        return this.lastWarningTime;
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public boolean hasBeenWarned() {
        return this.hasBeenWarned;
    }

    public boolean isSpotterConfirmed() {
        return this.spotterConfirmed;
    }

    public boolean isSpotterReportedHail() {
        return this.spotterReportedHail;
    }

    public boolean isSpotterReportedWind() {
        return this.spotterReportedWind;
    }

    public String getClientWarningId() {
        return this.clientWarningId;
    }

    public String getDimensionKey() {
        return this.dimensionKey;
    }

    // === Setters ===

    public void setStormType(int stormType) {
        this.stormType = stormType;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setMaxStage(int maxStage) {
        this.maxStage = maxStage;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public void setWindspeed(int windspeed) {
        this.windspeed = windspeed;
    }

    public void setMaxWindspeed(int maxWindspeed) {
        this.maxWindspeed = maxWindspeed;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public void setVelocity(Vec3 velocity) {
        this.velocity = velocity;
    }

    public void setTornadoOnGroundTicks(int tornadoOnGroundTicks) {
        this.tornadoOnGroundTicks = tornadoOnGroundTicks;
    }

    public void setDying(boolean dying) {
        this.isDying = dying;
    }

    public void setOcclusion(float occlusion) {
        this.occlusion = occlusion;
    }

    public void setCurrentWarningLevel(WarningLevel level) {
        // Every call shifts the old level into previous, even when the level is unchanged, so
        // setting the same level twice makes hasWarningUpgraded false.
        this.previousWarningLevel = this.currentWarningLevel;
        this.currentWarningLevel = level;
    }

    /**
     * Recording any warning time, including 0, marks the storm as warned; there is no way back to
     * unwarned.
     */
    public void setLastWarningTime(long time) {
        this.lastWarningTime = time;
        this.hasBeenWarned = true;
    }

    public void setLastUpdateTime(long time) {
        this.lastUpdateTime = time;
    }

    public void setSpotterConfirmed(boolean spotterConfirmed) {
        this.spotterConfirmed = spotterConfirmed;
    }

    public void setSpotterReportedHail(boolean spotterReportedHail) {
        this.spotterReportedHail = spotterReportedHail;
    }

    public void setSpotterReportedWind(boolean spotterReportedWind) {
        this.spotterReportedWind = spotterReportedWind;
    }

    public void setClientWarningId(String clientWarningId) {
        this.clientWarningId = clientWarningId;
    }

    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    // === PMWeather Storm Type Checks ===

    /**
     * Check if this is a supercell (can produce tornadoes)
     */
    public boolean isSupercell() {
        return this.stormType == 0; // PMWeather type ID 0
    }

    /**
     * Check if this is a squall line
     */
    public boolean isSquallLine() {
        return this.stormType == 1; // PMWeather type ID 1
    }

    /**
     * Check if this is a cyclone
     */
    public boolean isCyclone() {
        return this.stormType == 2; // PMWeather type ID 2
    }

    // === Storm State Checks ===

    /**
     * Check if tornado is active (supercell at stage 3+ with tornadoOnGroundTicks > 0)
     */
    public boolean hasTornadoOnGround() {
        // All three must hold: a supercell, at stage 3 or more, with ground ticks above zero.
        // Stage 3 alone counts as not on the ground.
        return this.stormType == 0 && this.stage >= 3 && this.tornadoOnGroundTicks > 0;
    }

    /**
     * Check if this storm can produce tornadoes
     */
    public boolean canProduceTornado() {
        // Uses maxStage, not the current stage, so a still-developing supercell that is able to
        // reach stage 3 qualifies.
        return this.stormType == 0 && this.maxStage >= 3;
    }

    /**
     * Check if the storm's warning level has been upgraded since last check
     */
    public boolean hasWarningUpgraded() {
        return this.currentWarningLevel.isHigherThan(this.previousWarningLevel);
    }

    /**
     * Check if this storm is a long-track tornado (>30 seconds on ground)
     */
    public boolean isLongTrack() {
        return this.tornadoOnGroundTicks > 600; // 30 seconds at 20 ticks/second
    }

    /**
     * Check if this storm is wide (>100 blocks)
     */
    public boolean isWideTornado() {
        return this.width > 100;
    }

    /**
     * Check if this storm is extremely wide/violent (>200 blocks)
     */
    public boolean isExtremelyWideTornado() {
        return this.width > 200;
    }

    /**
     * Check if storm is undergoing cycling (high occlusion)
     */
    public boolean isCycling() {
        return this.occlusion > 0.7f; // 70%+ occlusion indicates cycling
    }

    /**
     * Check if storm is near peak intensity (good for emergency warnings)
     */
    public boolean isNearPeakIntensity() {
        // The maxWindspeed > 0 guard keeps a storm with no recorded peak from matching when
        // windspeed is also 0. The threshold is strict: with a max of 200, windspeed must exceed
        // 180.
        return this.maxWindspeed > 0 &&
               this.windspeed > (this.maxWindspeed * 0.9) &&
               !this.isDying;
    }

    /**
     * Get movement direction in degrees (0 = north, 90 = east, 180 = south, 270 = west)
     * Z+ is south, so the Z component is flipped
     */
    public float getMovementDirection() {
        // A stationary storm reports 0, which reads as north in the compass string.
        if (this.velocity.x == 0 && this.velocity.z == 0) {
            return 0.0f;
        }

        // atan2(east, -south) gives the meteorological direction
        // where North = 0°, East = 90°, South = 180°, West = 270°
        return (float) Math.toDegrees(Math.atan2(this.velocity.x, -this.velocity.z));
    }

    /**
     * Calculate the storm core position (centered on the storm, not tornado base),
     * offset from the storm position by type and intensity.
     */
    public Vec3 getCorePosition() {
        // Intensity is always clamped to 0..1, so the supercell offset tops out at 75*2.5 = 187.5
        // blocks on X and -656.25 on Z.
        float intensity = calculatePMWeatherIntensity();

        if (this.stormType == 0) { // Supercell
            float stormSize = PMWEATHER_STORM_SIZE * 3f; // 900
            float scale = stormSize / 1200f; // 900 / 1200 = 0.75

            // These offsets run along fixed world axes (+X, -Z) whatever the storm's heading; only
            // the squall line follows velocity.
            double baseLeftRightOffset = 100 * scale; // 75 blocks
            double baseForwardOffset = -350 * scale; // -262.5 blocks

            // Apply intensity multiplier
            double leftRightOffset = baseLeftRightOffset * 2.5f * intensity;
            double forwardOffset = baseForwardOffset * 2.5f * intensity;

            double coreX = this.position.x + leftRightOffset;
            double coreZ = this.position.z + forwardOffset;

            return new Vec3(coreX, this.position.y, coreZ);

        } else if (this.stormType == 1) { // Squall line
            float stormSize = PMWEATHER_STORM_SIZE * 2f; // 600
            float scale = stormSize / 1200f; // 0.5

            // Base position slightly in front
            double baseForwardOffset = 200 * scale; // 100 blocks

            // Apply intensity multiplier
            double forwardOffset = baseForwardOffset * intensity;

            // Convert forward offset to world coordinates along the velocity direction
            double speed = this.velocity.horizontalDistance();
            // Below this speed the heading is undefined and dividing by speed would blow up, so
            // the core falls back to the storm position.
            if (speed < 0.001) {
                return this.position; // No movement
            }

            double forwardX = this.velocity.x / speed * forwardOffset;
            double forwardZ = this.velocity.z / speed * forwardOffset;

            double coreX = this.position.x + forwardX;
            double coreZ = this.position.z + forwardZ;

            return new Vec3(coreX, this.position.y, coreZ);
        }

        // Cyclones and unknown types get no offset.
        return this.position; // Default fallback
    }

    /**
     * Calculate PMWeather's intensity value based on storm stage
     */
    private float calculatePMWeatherIntensity() {
        float intensity;

        // Stages other than 1, 2 and 3, including 0 and anything above 3, take the development
        // curve. At energy 100 it gives 0.1, times 1.5 = 0.15.
        switch (this.stage) {
            case 1:
                intensity = 0.1f + (this.energy / 100f) * 0.7f;
                break;
            case 2:
                intensity = 0.8f + (this.energy / 100f) * 0.4f;
                break;
            case 3:
                // At stage 3 windspeed drives intensity. 150 mph gives 2.7, damped to 0.8 + 1.9/4
                // = 1.275, then 1.9125, clamped to 1.0.
                intensity = 1.2f + (this.windspeed / 100f);
                break;
            default:
                // Development - use exponential curve
                intensity = (float) Math.pow(this.energy / 100f, 2) * 0.1f;
                break;
        }

        // Dampen high values
        if (intensity > 0.8f) {
            // Compresses the excess over 0.8 fourfold. Any input above 0.8 still ends up at least
            // 1.2 after the 1.5 multiplier and so clamps to 1.0.
            intensity = 0.8f + (intensity - 0.8f) / 4f;
        }

        // Apply multiplier and clamp to 0.0-1.0
        return Math.max(0.0f, Math.min(1.0f, intensity * 1.5f));
    }

    /**
     * Calculate the intensity factor (0.0 to 1.0) based on storm energy and stage.
     */
    public float getCoreIntensityFactor() {
        return calculatePMWeatherIntensity();
    }

    /**
     * Get movement speed in blocks per second
     */
    public float getMovementSpeedBlocksPerSec() {
        // Velocity is in blocks per tick. For example, 0.5 blocks/tick is 10 blocks/second.
        return (float) (this.velocity.horizontalDistance() * 20.0); // 20 ticks/second * velocity
    }

    /**
     * Get movement speed in blocks per Minecraft hour (1000 ticks)
     */
    public int getMovementSpeedBlocksPerMCHour() {
        // velocity is in blocks/tick
        double horizontalSpeed = this.velocity.horizontalDistance();
        // Truncates toward zero, so a speed under 0.001 blocks/tick reports 0.
        return (int) (horizontalSpeed * 1000.0);
    }

    /**
     * Get movement speed in MPH
     */
    public int getMovementSpeedMPH() {
        // blocks/tick * 20 = blocks/second
        // blocks/second * 2.23694 = mph
        double horizontalSpeed = this.velocity.horizontalDistance();
        // Treats one block as one metre. For example, 0.5 blocks/tick gives 10 m/s and truncates
        // to 22 mph.
        return (int) (horizontalSpeed * 20 * 2.23694);
    }

    /**
     * Get the raw velocity vector (for extreme speed analysis)
     */
    public Vec3 getRawVelocity() {
        return this.velocity;
    }

    /**
     * Get movement speed in blocks per Minecraft hour
     */
    public float getMovementSpeed() {
        // Returns the truncated integer value widened to float, not a fractional speed.
        return getMovementSpeedBlocksPerMCHour();
    }

    /**
     * Get movement direction as compass direction
     */
    public String getMovementDirectionString() {
        float dir = getMovementDirection();
        // Wraps the negative atan2 half into 0..360 so each 45-degree sector test is a plain range
        // check.
        if (dir < 0) dir += 360;

        if (dir >= 337.5 || dir < 22.5) return "north";
        if (dir >= 22.5 && dir < 67.5) return "northeast";
        if (dir >= 67.5 && dir < 112.5) return "east";
        if (dir >= 112.5 && dir < 157.5) return "southeast";
        if (dir >= 157.5 && dir < 202.5) return "south";
        if (dir >= 202.5 && dir < 247.5) return "southwest";
        if (dir >= 247.5 && dir < 292.5) return "west";
        return "northwest";
    }

    /**
     * Get number of seconds tornado has been on ground (for tracking duration)
     */
    public int getTornadoOnGroundSeconds() {
        // Integer division drops partial seconds, so 39 ticks reads as 1 second.
        return this.tornadoOnGroundTicks / 20;
    }

    /**
     * Get storm type name for display
     */
    public String getStormTypeName() {
        return switch (this.stormType) {
            case 0 -> "Supercell";
            case 1 -> "Squall Line";
            case 2 -> "Tropical Cyclone";
            default -> "Unknown";
        };
    }

    /**
     * Update all mutable fields at once
     */
    public void updateData(int stormType, int stage, int maxStage, int energy,
                          int windspeed, int maxWindspeed, float width, float maxWidth,
                          Vec3 position, Vec3 velocity, int tornadoOnGroundTicks,
                          boolean isDying, float occlusion) {
        this.stormType = stormType;
        this.stage = stage;
        this.maxStage = maxStage;
        this.energy = energy;
        this.windspeed = windspeed;
        this.maxWindspeed = maxWindspeed;
        this.width = width;
        this.maxWidth = maxWidth;
        this.position = position;
        this.velocity = velocity;
        this.tornadoOnGroundTicks = tornadoOnGroundTicks;
        this.isDying = isDying;
        this.occlusion = occlusion;
        // Wall-clock milliseconds are used here, not game ticks, and this overwrites any value set
        // through setLastUpdateTime.
        this.lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return String.format("TrackedStorm[id=%d, type=%s, stage=%d, windspeed=%d, warning=%s]",
            this.id, getStormTypeName(), this.stage, this.windspeed, this.currentWarningLevel.getShortCode());
    }
}
