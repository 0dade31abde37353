/*
 * Replaces PMWeather's samplePoint result with a data point interpolated from the current
 * real-world sounding at the sample's height above ground. The hook runs at the head of the method
 * and is cancellable: each early return leaves the original computation to run, and only a
 * successful interpolation sets the return value. The gates run in order: config switch, fetcher
 * availability, then sounding validity. Static counters tally injections and fallbacks; both paths
 * call logDebugSummary, which reports at most once per interval and then zeroes the counters.
 */
package dev.miretix.weatheraddon.mixin;

import dev.protomanly.pmweather.block.entity.RadarBlockEntity;
import dev.protomanly.pmweather.weather.ThermodynamicEngine;
import dev.protomanly.pmweather.weather.WeatherHandler;
import dev.miretix.weatheraddon.Config;
import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.sounding.SoundingData;
import dev.miretix.weatheraddon.sounding.SoundingFetcher;
import dev.miretix.weatheraddon.sounding.SoundingInterpolator;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Injects real-world sounding data into PMWeather's thermodynamic engine at samplePoint(). */
@Mixin(value = ThermodynamicEngine.class, remap = false)
public class ThermodynamicEngineMixin {
    
    /**
     * Starts at 0, so the first summary after debug logging is enabled prints immediately.
     */
    private static long lastDebugLogTime = 0;
    /**
     * These counts cover only the window since the last summary, which resets them.
     */
    private static int injectionCount = 0;
    private static int fallbackCount = 0;
    private static final long DEBUG_LOG_INTERVAL_MS = 10000;
    
    @Inject(
        method = "samplePoint(Ldev/protomanly/pmweather/weather/WeatherHandler;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/level/Level;Ldev/protomanly/pmweather/block/entity/RadarBlockEntity;ILjava/lang/Integer;)Ldev/protomanly/pmweather/weather/ThermodynamicEngine$AtmosphericDataPoint;",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void wxmc$injectRealWorldSounding(
        WeatherHandler weatherHandler, Vec3 pos, Level level,
        @Nullable RadarBlockEntity radarBlockEntity, int advance, @Nullable Integer groundHeight,
        CallbackInfoReturnable<ThermodynamicEngine.AtmosphericDataPoint> cir
    ) {
        if (!Config.isRealWorldSoundingsEnabled()) {
            logFallback("Real-world soundings disabled in config");
            return;
        }
        
        if (!SoundingFetcher.hasSounding()) {
            logFallback("No valid sounding data available");
            return;
        }
        
        SoundingData sounding = SoundingFetcher.getCurrentSounding();
        if (sounding == null || !sounding.isValid()) {
            logFallback("Sounding is null or invalid");
            return;
        }
        
        // A null groundHeight falls back to the level's sea level.
        int ground = groundHeight != null ? groundHeight : level.getSeaLevel();
        float heightAGL = (float) pos.y - ground;
        // Points below ground are sampled at the surface; with ground 63, a y of 40 gives -23,
        // which becomes 0.
        if (heightAGL < 0) heightAGL = 0;
        
        // Going by the debug log labels, the first three values are temperature and dew point in
        // °C and pressure in mb. All four values go to the data point constructor in array order.
        float[] data = SoundingInterpolator.interpolateForPMWeather(sounding, heightAGL);
        if (data == null) {
            logFallback("Interpolation failed at " + (int)heightAGL + "m AGL");
            if (Config.isDebugMode()) {
                WXMCWeatherAddon.LOGGER.info("[REAL SOUNDING] Interpolation failed at {}m AGL, falling back to PMWeather", (int)heightAGL);
            }
            return;
        }
        
        ThermodynamicEngine.AtmosphericDataPoint result = new ThermodynamicEngine.AtmosphericDataPoint(
            data[0], data[1], data[2], data[3]);
        
        injectionCount++;
        
        if (Config.isDebugMode()) {
            WXMCWeatherAddon.LOGGER.info("[REAL SOUNDING] {}m AGL: T={}C, Td={}C, P={}mb", 
                (int)heightAGL, String.format("%.1f", data[0]), String.format("%.1f", data[1]), String.format("%.1f", data[2]));
        }
        
        logDebugSummary();
        
        // Setting a return value on a cancellable injection skips PMWeather's own samplePoint
        // body.
        cir.setReturnValue(result);
    }
    
    private static void logFallback(String reason) {
        fallbackCount++;
        
        // The count rises before this test, so the 1st, 101st, 201st and later fallbacks of each
        // window are logged.
        if (Config.shouldLogSoundingDebug() && fallbackCount % 100 == 1) {
            WXMCDebugLogger.debug("[SOUNDING DEBUG] [MIXIN] Fallback to PMWeather: {} (count: {})", reason, fallbackCount);
        }
        logDebugSummary();
    }
    
    private static void logDebugSummary() {
        if (!Config.shouldLogSoundingDebug()) return;
        
        long now = System.currentTimeMillis();
        // Gating on wall-clock time rather than call count keeps the summary at one per 10 seconds
        // however often samplePoint runs.
        if (now - lastDebugLogTime < DEBUG_LOG_INTERVAL_MS) return;
        
        lastDebugLogTime = now;
        
        int total = injectionCount + fallbackCount;
        if (total > 0) {
            // For example, 30 injections and 10 fallbacks give 75.0% and 25.0%.
            float injectionRate = (injectionCount * 100.0f) / total;
            WXMCDebugLogger.debug("[SOUNDING DEBUG] [MIXIN] === Injection Summary ===");
            WXMCDebugLogger.debug("[SOUNDING DEBUG] [MIXIN] WXMC Sounding Injections: {} ({}%)", injectionCount, String.format("%.1f", injectionRate));
            WXMCDebugLogger.debug("[SOUNDING DEBUG] [MIXIN] PMWeather Fallbacks: {} ({}%)", fallbackCount, String.format("%.1f", 100 - injectionRate));
            WXMCDebugLogger.debug("[SOUNDING DEBUG] [MIXIN] Total Samples: {}", total);
            
            if (injectionCount == 0 && fallbackCount > 0) {
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [MIXIN] WARNING: All samples falling back to PMWeather!");
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [MIXIN] Check: sounding files loaded? sounding synced to client?");
            }
        }
        
        // The counters reset only here. While sounding debug logging is off, the early return
        // above skips this, so they keep accumulating.
        injectionCount = 0;
        fallbackCount = 0;
    }
}
