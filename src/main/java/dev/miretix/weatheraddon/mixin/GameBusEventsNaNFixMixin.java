package dev.miretix.weatheraddon.mixin;

import dev.protomanly.pmweather.event.GameBusEvents;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Guards against NaN vectors in GameBusEvents.lambda$onLevelTick$3.
 * 
 * If the wind length is 0, normalize() would yield an invalid direction.
 * 
 * This mixin intercepts the normalize() call and returns a safe default direction
 * when wind length is zero or very small.
 */
@Mixin(value = GameBusEvents.class, remap = false)
public class GameBusEventsNaNFixMixin {
    
    // Default wind direction when no wind is detected (prevents NaN)
    private static final Vec3 DEFAULT_WIND_DIRECTION = new Vec3(-1, 0, -1).normalize();
    
    /**
     * Safe normalize() that handles zero-length vectors.
     * 
     * @At INVOKE targets the normalize() call on the wind Vec3 variable
     */
    @Redirect(
        method = "lambda$onLevelTick$3",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;normalize()Lnet/minecraft/world/phys/Vec3;")
    )
    private static Vec3 wxmc$safeNormalize(Vec3 vec) {
        // Check if vector is near-zero before normalizing
        double length = vec.length();
        
        // The threshold is on length, not length squared, so any vector shorter than 0.0001 blocks
        // gets the default direction.
        if (length < 0.0001) {
            // Vector too small, normalize would produce NaN or Infinity
            // Return safe default direction instead
            WXMCDebugLogger.debug("[NaN-FIX] Prevented NaN: wind.normalize() called on zero vector, using default direction");
            // The default is (-1, 0, -1) normalized, about (-0.707, 0, -0.707), computed once when
            // the class loads.
            return DEFAULT_WIND_DIRECTION;
        }
        
        // Vector is large enough, normalize normally
        Vec3 result = vec.normalize();
        
        // Extra safety check - verify result doesn't contain NaN
        if (Double.isNaN(result.x) || Double.isNaN(result.y) || Double.isNaN(result.z)) {
            // This catches NaN components already present in the input, which pass the length
            // check because any comparison with NaN is false.
            WXMCDebugLogger.debug("[NaN-FIX] Prevented NaN: normalize() produced NaN, using default direction");
            return DEFAULT_WIND_DIRECTION;
        }
        
        return result;
    }
}
