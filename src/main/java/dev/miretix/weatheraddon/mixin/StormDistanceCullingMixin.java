package dev.miretix.weatheraddon.mixin;

import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.WeatherHandler;
import dev.protomanly.pmweather.weather.WindEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to filter out distant storms during wind calculation.
 * 
 * During getWind() calculations, PMWeather checks all storms. This mixin filters
 * the storm collection to only include storms within a type-dependent distance
 * of the query position (4000-8000 blocks).
 */
@Mixin(value = WindEngine.class, remap = false)
public class StormDistanceCullingMixin {
    
    // Maximum distance to consider storms (in blocks)
    @Unique
    private static final double WXMC_SUPERCELL_CULL_DISTANCE = 4000.0;
    /**
     * Squall lines and hurricanes span wider areas, so they reach farther than supercells.
     */
    @Unique
    private static final double WXMC_HURRICANE_CULL_DISTANCE = 8000.0;
    @Unique
    private static final double WXMC_SQUALL_CULL_DISTANCE = 6000.0;
    
    // Use ThreadLocal to capture the probe position from getWind args without
    // changing the method signature
    @Unique
    private static final ThreadLocal<Vec3> wxmc$currentQueryPosition = new ThreadLocal<>();
    
    /**
     * Redirect the getStorms() call to return a filtered subset.
     * The probe position isn't available in this scope, so it is read from
     * the ThreadLocal filled by the HEAD inject.
     */
    @Redirect(
        method = "getWind(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/level/Level;ZZZZ)Lnet/minecraft/world/phys/Vec3;",
        at = @At(value = "INVOKE", target = "Ldev/protomanly/pmweather/weather/WeatherHandler;getStorms()Ljava/util/Collection;")
    )
    private static Collection<Storm> wxmc$getFilteredStorms(WeatherHandler weatherHandler) {
        // Get the captured position from our HEAD inject
        Vec3 position = wxmc$currentQueryPosition.get();
        
        // If no position captured (shouldn't happen), return all storms
        if (position == null) {
            // Falls back to the unfiltered collection, so a call outside a captured getWind still
            // sees every storm.
            return weatherHandler.getStorms();
        }
        
        // The result is a new list, so changes to it never affect the handler's storm collection.
        Collection<Storm> allStorms = weatherHandler.getStorms();
        List<Storm> nearbyStorms = new ArrayList<>();
        
        for (Storm storm : allStorms) {
            // Storms with a null or NaN position are dropped so their distance cannot poison the
            // wind sum.
            if (storm == null || storm.position == null || 
                Double.isNaN(storm.position.x) || Double.isNaN(storm.position.z)) {
                continue;
            }
            
            double dx = position.x - storm.position.x;
            double dz = position.z - storm.position.z;
            // Distance is horizontal only; height is ignored.
            double distSq = dx * dx + dz * dz;
            
            // Apply appropriate cull distance based on storm type
            // Storm types: 0 = SUPERCELL, 1 = SQUALL_LINE, 2 = HURRICANE
            double maxDist = switch (storm.stormType) {
                case 0 -> WXMC_SUPERCELL_CULL_DISTANCE;  // SUPERCELL
                case 1 -> WXMC_SQUALL_CULL_DISTANCE;     // SQUALL_LINE
                case 2 -> WXMC_HURRICANE_CULL_DISTANCE;  // HURRICANE
                // Unknown storm types use the smallest radius, 4000 blocks.
                default -> WXMC_SUPERCELL_CULL_DISTANCE;
            };
            
            // Squared distances skip the sqrt; a supercell at 3000, 3000 is about 4243 away, so it
            // is culled.
            if (distSq <= maxDist * maxDist) {
                nearbyStorms.add(storm);
            }
        }
        
        return nearbyStorms;
    }
    
    /**
     * Capture the query position so it's available for the storm filtering.
     * This must inject BEFORE the redirect so the ThreadLocal is populated.
     */
    @Inject(
        method = "getWind(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/level/Level;ZZZZ)Lnet/minecraft/world/phys/Vec3;",
        at = @At("HEAD")
    )
    private static void wxmc$capturePosition(Vec3 position, Level level, boolean ignoreStorms, boolean ignoreTornadoes, boolean windCheck, boolean windAnyway, CallbackInfoReturnable<Vec3> cir) {
        // This is per thread, so concurrent getWind calls on different threads do not see each
        // other's positions.
        wxmc$currentQueryPosition.set(position);
    }
    
    /**
     * Clean up the ThreadLocal after the method completes
     */
    @Inject(
        method = "getWind(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/level/Level;ZZZZ)Lnet/minecraft/world/phys/Vec3;",
        at = @At("RETURN")
    )
    private static void wxmc$clearPosition(Vec3 position, Level level, boolean ignoreStorms, boolean ignoreTornadoes, boolean windCheck, boolean windAnyway, CallbackInfoReturnable<Vec3> cir) {
        // A RETURN inject does not run when getWind throws, so a stale position can remain until
        // the next HEAD overwrites it.
        wxmc$currentQueryPosition.remove();
    }
}
