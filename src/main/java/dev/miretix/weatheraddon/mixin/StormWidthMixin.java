package dev.miretix.weatheraddon.mixin;

import dev.protomanly.pmweather.PMWeather;
import dev.protomanly.pmweather.config.ServerConfig;
import dev.protomanly.pmweather.weather.Storm;
import dev.miretix.weatheraddon.sounding.ServerSoundingManager;
import dev.miretix.weatheraddon.sounding.SoundingData;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Multiplies storm widths by sounding-derived parameters. */
@Mixin(value = Storm.class, remap = false)
public class StormWidthMixin {
    
    /**
     * This value is replaced on both init and every recalc. A recalc that leaves it as this mixin
     * set it rescales the base width kept below, so the multiplier is never applied twice.
     */
    @Shadow public int maxWidth;
    @Shadow public int maxWindspeed;
    @Shadow public int stormType;

    /** The width before the multiplier, and the width the multiplier gave. */
    @Unique private int wxmc$baseWidth;
    @Unique private int wxmc$appliedWidth = -1;
    
    @Inject(method = "initFirstTime", at = @At("TAIL"))
    private void wxmc$applyWidthMultiplierOnInit(CallbackInfo ci) {
        applyWidthMultiplier("initFirstTime");
    }
    
    @Inject(method = "recalc", at = @At("TAIL"))
    private void wxmc$applyWidthMultiplierOnRecalc(Float risk, CallbackInfo ci) {
        applyWidthMultiplier("recalc");
    }
    
    @Unique
    private void applyWidthMultiplier(String source) {
        if (this.stormType != 0) return;
        
        SoundingData sounding = ServerSoundingManager.getCurrentSounding();
        if (sounding == null || sounding.getIndices() == null) return;
        
        SoundingData.Indices indices = sounding.getIndices();
        float widthMultiplier = indices.getWidthMultiplier();
        
        // A multiplier of zero or below means there is no usable sounding value, and the width is
        // left unchanged.
        if (widthMultiplier <= 0) return;
        
        // The sounding multiplier is clamped to 0.5..2.5.
        widthMultiplier = Math.max(0.5f, Math.min(2.5f, widthMultiplier));
        float windspeedFactor = wxmc$calculateWindspeedFactor(this.maxWindspeed);
        float variance = 0.75f + PMWeather.RANDOM.nextFloat() * 0.5f; // 0.75-1.25 range
        
        int originalWidth = this.maxWidth;
        // A width other than the one last applied is a fresh roll and becomes the base
        if (this.maxWidth != wxmc$appliedWidth) wxmc$baseWidth = this.maxWidth;
        // With width 100, multiplier 1.5, wind factor 1.0 and variance 1.0, the product gives 150.
        // The int cast truncates before rounding.
        int newWidth = (int)(wxmc$baseWidth * widthMultiplier * windspeedFactor * variance);
        
        // Round to the nearest 10 and clamp between 10 and the configured maximum
        newWidth = (newWidth + 5) / 10 * 10;
        newWidth = Math.max(10, newWidth);
        // The configured maximum is applied last, so it overrides the floor of 10 if the
        // configured maximum is smaller than 10.
        newWidth = Math.min(newWidth, (int)ServerConfig.maxTornadoWidth);
        
        this.maxWidth = newWidth;
        wxmc$appliedWidth = newWidth;
        
        WXMCDebugLogger.debug("[STORM-WIDTH] {} | sounding={} x wind={} ({}mph) x rng={} | {} -> {} blocks (max: {})",
            source, String.format("%.2f", widthMultiplier), String.format("%.2f", windspeedFactor), this.maxWindspeed,
            String.format("%.2f", variance),
            originalWidth, this.maxWidth, ServerConfig.maxTornadoWidth);
    }
    
    @Unique
    private float wxmc$calculateWindspeedFactor(int windspeed) {
        // Each band draws a random factor, and higher windspeeds get larger ranges. Under 65 the
        // factor is 0.60..0.80, and at 201 or more it is 1.40..1.70.
        if (windspeed < 65) return 0.60f + PMWeather.RANDOM.nextFloat() * 0.20f;
        else if (windspeed < 86) return 0.70f + PMWeather.RANDOM.nextFloat() * 0.20f;
        else if (windspeed < 111) return 0.85f + PMWeather.RANDOM.nextFloat() * 0.15f;
        else if (windspeed < 136) return 1.00f + PMWeather.RANDOM.nextFloat() * 0.15f;
        else if (windspeed < 166) return 1.10f + PMWeather.RANDOM.nextFloat() * 0.20f;
        else if (windspeed < 201) return 1.25f + PMWeather.RANDOM.nextFloat() * 0.25f;
        else return 1.40f + PMWeather.RANDOM.nextFloat() * 0.30f;
    }
}
