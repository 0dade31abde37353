package dev.miretix.weatheraddon.mixin;

import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.radar.RadarColorConfig;
import dev.miretix.weatheraddon.radar.WXMCColorTables;

import java.awt.Color;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to PMWeather's ColorTables class to inject custom color tables.
 * This intercepts the getReflectivity() and getVelocity() methods to apply our custom colors
 * when custom color presets are enabled.
 */
@Mixin(targets = "dev.protomanly.pmweather.util.ColorTables", remap = false)
public class ColorTablesMixin {
    
    /**
     * These flags only make the activation log fire once per run; they are unsynchronized, so a
     * race can at worst log twice.
     */
    private static boolean loggedReflectivity = false;
    private static boolean loggedVelocity = false;
    
    /**
     * Inject at the HEAD of getReflectivity() to return custom colors when enabled.
     * This takes precedence over PMWeather's built-in color table.
     */
    @Inject(method = "getReflectivity(FLjava/awt/Color;)Ljava/awt/Color;", 
            at = @At("HEAD"), 
            cancellable = true,
            require = 0)  // require = 0 means mixin is optional - won't fail if target not found
    private static void wxmc_customReflectivity(float val, Color startColor, CallbackInfoReturnable<Color> cir) {
        // Log mixin activation once on first call
        if (!loggedReflectivity) {
            WXMCWeatherAddon.LOGGER.info("ColorTablesMixin (Reflectivity) is active! Custom color tables enabled: {}", RadarColorConfig.isCustomColorsEnabled());
            loggedReflectivity = true;
        }
        
        // When custom colors are off, the callback is left uncancelled and the original table runs
        // unchanged.
        if (RadarColorConfig.isCustomColorsEnabled()) {
            // The preset is read on every call, so a preset change applies to the very next pixel
            // without a reload.
            Color customColor = WXMCColorTables.getReflectivity(RadarColorConfig.getCurrentPreset(), val, startColor);
            cir.setReturnValue(customColor);
        }
    }
    
    /**
     * Inject at the HEAD of getVelocity() to return custom velocity colors when enabled.
     */
    @Inject(method = "getVelocity(F)Ljava/awt/Color;", 
            at = @At("HEAD"), 
            cancellable = true,
            require = 0)  // require = 0 means optional
    private static void wxmc_customVelocity(float vel, CallbackInfoReturnable<Color> cir) {
        if (!loggedVelocity) {
            WXMCWeatherAddon.LOGGER.info("ColorTablesMixin (Velocity) is active! Custom velocity color tables enabled: {}", 
                RadarColorConfig.isCustomVelocityColorsEnabled());
            loggedVelocity = true;
        }
        
        if (RadarColorConfig.isCustomVelocityColorsEnabled()) {
            Color customColor = WXMCColorTables.getVelocity(RadarColorConfig.getCurrentVelocityPreset(), vel);
            // A null from the custom table falls back to the original velocity colors instead of
            // returning null to the caller.
            if (customColor != null) {
                cir.setReturnValue(customColor);
            }
        }
    }
}
