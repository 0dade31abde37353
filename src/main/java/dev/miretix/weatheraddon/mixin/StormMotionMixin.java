package dev.miretix.weatheraddon.mixin;

import dev.protomanly.pmweather.weather.Storm;
import dev.miretix.weatheraddon.sounding.ServerSoundingManager;
import dev.miretix.weatheraddon.sounding.SoundingData;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to override PMWeather's storm motion direction with sounding-derived storm motion
 * WHILE preserving PMWeather's speed.
 * 
 * The direction used depends on the storm's current stage:
 * - Stage 0: Mean Wind motion
 * - Stage 1: Blended MW → RM
 * - Other stages: Right-Moving motion
 */
@Mixin(value = Storm.class, remap = false)
public class StormMotionMixin {
    
    /**
     * Shadowed from Storm; this mixin replaces velocity at the end of each tick, so Storm's own
     * tick has already used the old value.
     */
    @Shadow(remap = false) public Vec3 velocity;
    @Shadow(remap = false) public int stage;
    @Shadow(remap = false) public int stormType;
    @Shadow(remap = false) public boolean aimedAtPlayer;
    @Shadow(remap = false) public int tickCount;
    
    /**
     * Per-storm flag so the "MIXIN ACTIVE" line is logged once per storm instance, not once
     * globally.
     */
    @Unique private boolean wxmc$motionLogged = false;
    
    /**
     * Hooks in at the end of the tick method to adjust direction while preserving speed.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void wxmc$applySoundingStormDirection(CallbackInfo ci) {
        // Only process storms of type 0
        if (this.stormType != 0) {
            return;
        }
        
        // Skip storms aimed at a player
        if (this.aimedAtPlayer) {
            return;
        }
        
        // Only process every 20 ticks to avoid excessive updates
        if (this.tickCount % 20 != 0) {
            // With tickCount a multiple of 20 the override runs once every 20 ticks; between runs
            // Storm's own tick owns velocity.
            return;
        }
        
        // Get current sounding data
        SoundingData sounding = ServerSoundingManager.getCurrentSounding();
        if (sounding == null || sounding.getIndices() == null) {
            return;
        }
        
        SoundingData.Indices indices = sounding.getIndices();
        int mwDirection = indices.getMWDirection();
        int rmDirection = indices.getRMDirection();
        
        // Validate we have SOME direction data
        if (mwDirection <= 0 || mwDirection > 360) {
            if (rmDirection <= 0 || rmDirection > 360) {
                return;
            }
        }
        
        // Calculate target direction based on storm stage
        int targetDirection;
        String motionType;
        
        // Each branch below falls back to the other direction, and the check above guarantees that
        // at least one of them is in range.
        if (this.stage == 0) {
            // Stage 0: Use mean wind
            if (mwDirection > 0 && mwDirection <= 360) {
                targetDirection = mwDirection;
                motionType = "MW";
            } else {
                // Fallback to RM if no MW data
                targetDirection = rmDirection;
                motionType = "RM(fallback)";
            }
            
        } else if (this.stage == 1) {
            // Stage 1: Blend MW and RM (50/50)
            if (mwDirection > 0 && mwDirection <= 360 && rmDirection > 0 && rmDirection <= 360) {
                // At weight 0.5 this is the circular midpoint, e.g. MW 200 and RM 240 give 220.
                targetDirection = wxmc$blendDirections(mwDirection, rmDirection, 0.5f);
                motionType = "MW->RM";
            } else if (rmDirection > 0 && rmDirection <= 360) {
                // Fallback to RM if no MW data
                targetDirection = rmDirection;
                motionType = "RM";
            } else {
                // Fallback to MW if no RM data
                targetDirection = mwDirection;
                motionType = "MW(fallback)";
            }
            
        } else {
            // Other stages: Use RM
            if (rmDirection > 0 && rmDirection <= 360) {
                targetDirection = rmDirection;
                motionType = "RM";
            } else {
                // Fallback to MW if no RM data
                targetDirection = mwDirection;
                motionType = "MW(fallback)";
            }
        }
        
        // Preserve current speed from PMWeather's velocity
        double currentSpeed = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        
        // If storm is barely moving, don't override (preserve stationary behavior)
        if (currentSpeed < 0.1) {
            return;
        }
        
        // Convert the direction (degrees clockwise from north) to a unit vector:
        // - 0° → negative Z
        // - 90° → positive X
        // - 180° → positive Z
        // - 270° → negative X
        double dirRad = Math.toRadians(targetDirection);
        // Degrees clockwise from north map to x = sin and z = -cos, because north is negative Z.
        // For example, 90° gives (1, 0).
        double targetX = Math.sin(dirRad);
        double targetZ = -Math.cos(dirRad);
        
        // Create new velocity vector with target direction and current speed
        Vec3 newVelocity = new Vec3(
            targetX * currentSpeed,
            0,
            targetZ * currentSpeed
        );
        
        // Smoothly interpolate from current velocity to new direction
        // (0.3 = 30% per update)
        this.velocity = this.velocity.lerp(newVelocity, 0.3);
        
        // Debug logging every 100 ticks
        if (this.tickCount % 100 == 0) {
            // Both 100 and 20 divide tickCount here, so this logs every fifth update.
            WXMCDebugLogger.debug("[STORM-MOTION] Stage:{} Dir:{}° ({}) | Target:({},{}) | Vel:({},{}) | Spd:{}",
                this.stage, targetDirection, motionType,
                String.format("%.2f", targetX),
                String.format("%.2f", targetZ),
                String.format("%.2f", this.velocity.x),
                String.format("%.2f", this.velocity.z),
                String.format("%.1f", currentSpeed));
        }
        
        // First-time log
        if (!wxmc$motionLogged) {
            WXMCDebugLogger.debug("[STORM-MOTION] MIXIN ACTIVE - MW: {}°, RM: {}°, Stage: {}, Using: {}",
                mwDirection, rmDirection, this.stage, motionType);
            wxmc$motionLogged = true;
        }
    }
    
    /**
     * Blend two directions using circular mean (handles wraparound correctly).
     * 
     * Example: Blending 350° and 10° should give 0°, not 180°.
     * 
     * Algorithm:
     * 1. Convert both directions to unit vectors
     * 2. Weighted average of vectors
     * 3. Convert back to angle
     * 
     * @param dir1 First direction in degrees
     * @param dir2 Second direction in degrees  
     * @param weight2 Weight for dir2 (0.0 = all dir1, 1.0 = all dir2)
     * @return Blended direction in degrees (0-360)
     */
    @Unique
    private int wxmc$blendDirections(int dir1, int dir2, float weight2) {
        // Convert to radians
        double rad1 = Math.toRadians(dir1);
        // The unit vectors use x = sin and y = cos, so atan2(x, y) below gives back a compass
        // bearing.
        double rad2 = Math.toRadians(dir2);
        
        // Convert to unit vectors
        double x1 = Math.sin(rad1);
        double y1 = Math.cos(rad1);
        double x2 = Math.sin(rad2);
        double y2 = Math.cos(rad2);
        
        // Weighted average of vectors
        float weight1 = 1.0f - weight2;
        double avgX = weight1 * x1 + weight2 * x2;
        double avgY = weight1 * y1 + weight2 * y2;
        
        // Convert back to angle
        double avgRad = Math.atan2(avgX, avgY);
        // atan2 returns -180..180 degrees. Adding 360 to negatives gives 0..360, e.g. -10 becomes
        // 350.
        double avgDeg = Math.toDegrees(avgRad);
        
        // Normalize to 0-360 range
        if (avgDeg < 0) {
            avgDeg += 360;
        }
        
        // Rounding can give 360, for example from 359.6, and callers accept 360 as a valid
        // direction. Opposite inputs at equal weight average to the zero vector, and the result
        // then depends on the sign of the tiny leftover components.
        return (int)Math.round(avgDeg);
    }
}
