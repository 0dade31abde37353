/*
 * Memoizes WindEngine.getWind results. The HEAD injection builds a key from the position, the
 * dimension id and the four boolean arguments, and on a cache hit it sets the return value, which
 * ends the call before any wind is computed. On a miss the original method runs and the RETURN
 * injection stores its result under the same key. Both injections must build the key from
 * identical inputs, or stores and lookups would never meet.
 */
package dev.miretix.weatheraddon.mixin;

import dev.protomanly.pmweather.weather.WindEngine;
import dev.miretix.weatheraddon.util.WindCache;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to add caching to WindEngine.getWind() method.
 *
 * The cache avoids redundant wind calculations for the same positions.
 */
@Mixin(value = WindEngine.class, remap = false)
public class WindEngineCachingMixin {

    @Inject(
        method = "getWind(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/level/Level;ZZZZ)Lnet/minecraft/world/phys/Vec3;",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void wxmc$getCachedWind(
        Vec3 position,
        Level level,
        boolean ignoreStorms,
        boolean ignoreTornadoes,
        boolean windCheck,
        boolean windAnyway,
        CallbackInfoReturnable<Vec3> cir
    ) {
        // With no level there is no game time or dimension for a key, so the call runs uncached.
        if (level == null) return;

        long gameTime = level.getGameTime();

        // Cleanup cache periodically
        WindCache.cleanupIfNeeded(gameTime);

        // Create cache key
        WindCache.WindCacheKey key = WindCache.createKey(
            position,
            level.dimension().location().toString(),
            ignoreStorms,
            ignoreTornadoes,
            windCheck,
            windAnyway
        );

        // Check cache
        Vec3 cached = WindCache.getCached(key, gameTime);
        // Setting a return value on a cancellable callback returns from getWind here, so the
        // RETURN injection does not fire on a hit and the entry is not stored again.
        if (cached != null) {
            cir.setReturnValue(cached);
        }
    }

    @Inject(
        method = "getWind(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/level/Level;ZZZZ)Lnet/minecraft/world/phys/Vec3;",
        at = @At("RETURN")
    )
    private static void wxmc$cacheWindResult(
        Vec3 position,
        Level level,
        boolean ignoreStorms,
        boolean ignoreTornadoes,
        boolean windCheck,
        boolean windAnyway,
        CallbackInfoReturnable<Vec3> cir
    ) {
        if (level == null) return;

        // Null results and results with any NaN component are left out of the cache, so the next
        // call with the same arguments computes the wind again.
        Vec3 result = cir.getReturnValue();
        if (result == null) return;

        // Don't cache NaN results
        if (Double.isNaN(result.x) || Double.isNaN(result.y) || Double.isNaN(result.z)) {
            return;
        }

        long gameTime = level.getGameTime();

        // Create cache key
        WindCache.WindCacheKey key = WindCache.createKey(
            position,
            level.dimension().location().toString(),
            ignoreStorms,
            ignoreTornadoes,
            windCheck,
            windAnyway
        );

        // Cache result
        WindCache.put(key, result, gameTime);
    }
}
