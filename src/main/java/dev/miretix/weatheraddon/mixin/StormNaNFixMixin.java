package dev.miretix.weatheraddon.mixin;

import dev.protomanly.pmweather.weather.Storm;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to prevent storms with NaN position/velocity/width from being processed.
 * 
 * Injects into Storm's NBT sync and tick methods to:
 * - Detect NaN values in position/velocity/width
 * - Mark storms as dead to prevent processing
 * - Log the fix for debugging
 */
@Mixin(value = Storm.class, remap = false)
public class StormNaNFixMixin {
    
    @Shadow(remap = false) public Vec3 position;
    @Shadow(remap = false) public Vec3 velocity;
    @Shadow(remap = false) public float width;
    @Shadow(remap = false) public boolean dead;
    @Shadow(remap = false) public long ID;
    
    /**
     * After NBT is synced, check for NaN values.
     * If found, mark the storm as dead immediately to prevent any processing.
     */
    @Inject(method = "nbtSyncFromServer", at = @At("TAIL"))
    private void wxmc$sanitizeAfterNbtLoad(CallbackInfo ci) {
        // Every field is checked before returning, so each NaN field gets its own log line.
        boolean hadNaN = false;
        
        // Check position for NaN
        if (hasNaN(position)) {
            WXMCDebugLogger.debug("[NaN-FIX] Storm {} has NaN position, marking as dead", ID);
            hadNaN = true;
        }
        
        // Check velocity for NaN
        if (hasNaN(velocity)) {
            WXMCDebugLogger.debug("[NaN-FIX] Storm {} has NaN velocity, marking as dead", ID);
            hadNaN = true;
        }
        
        // Check width for NaN
        if (Float.isNaN(width)) {
            WXMCDebugLogger.debug("[NaN-FIX] Storm {} has NaN width, marking as dead", ID);
            hadNaN = true;
        }
        
        // If we found NaN, kill the storm immediately
        if (hadNaN) {
            // Only sets the flag; position, velocity and width keep their NaN values.
            dead = true;
            WXMCDebugLogger.debug("[NaN-FIX] Killed corrupted storm {} to prevent audio/data corruption", ID);
        }
    }
    
    /**
     * Additional safety check at the start of tick method.
     * Catches storms that got NaN values during runtime.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void wxmc$checkForNaNOnTick(CallbackInfo ci) {
        // Skip check if already dead
        if (dead) {
            // Storms that are already dead are not checked again, so a NaN storm is reported at
            // most once here.
            return;
        }
        
        // Check for NaN in critical fields
        if (hasNaN(position) || hasNaN(velocity) || Float.isNaN(width)) {
            WXMCDebugLogger.debug("[NaN-FIX] Storm {} became corrupted with NaN during runtime, killing it", ID);
            dead = true;
        }
    }
    
    /**
     * Helper method to check if a Vec3 contains NaN values.
     */
    private static boolean hasNaN(Vec3 vec) {
        // A null vector counts as free of NaN, so null fields never kill a storm.
        if (vec == null) return false;
        return Double.isNaN(vec.x) || Double.isNaN(vec.y) || Double.isNaN(vec.z);
    }
}
