package dev.miretix.weatheraddon.mixin;

import dev.protomanly.pmweather.weather.Sounding;
import dev.protomanly.pmweather.weather.WeatherHandler;
import dev.miretix.weatheraddon.outlook.OutlookManager;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin that intercepts Sounding.getRisk() to return the risk value from OutlookManager.
 * This makes storm formation respect our risk categories.
 */
@Mixin(value = Sounding.class, remap = false)
public class SoundingRiskMixin {
    
    /**
     * Shadowed so the hook can reach the handler's world.
     */
    @Shadow
    public WeatherHandler weatherHandler;
    
    /**
     * Inject at the start of getRisk() to return our custom risk value
     */
    @Inject(method = "getRisk", at = @At("HEAD"), cancellable = true)
    private void wxmc$overrideRisk(int advance, CallbackInfoReturnable<Float> cir) {
        // Skip if mixin should be bypassed
        if (OutlookManager.shouldBypassMixin()) {
            // The bypass lets OutlookManager call the original getRisk without recursing into this
            // override.
            return;
        }
        
        // Get Level parameter
        Level level = null;
        // A null handler passes a null level, so getCurrentRiskValue must cope with null.
        if (weatherHandler != null) {
            level = weatherHandler.getWorld();
        }
        
        // Let OutlookManager decide the risk value
        float riskValue = OutlookManager.getCurrentRiskValue(level);
        
        // The advance argument is ignored, so every forecast day gets the same current risk value.
        cir.setReturnValue(riskValue);
    }
}
