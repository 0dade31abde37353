/*
 * After a storm of type 0 first initializes, its maxStage is replaced with a value rolled against
 * the current day-1 outlook risk category. Three one-in-N rolls run in order for stages 1, 2 and
 * 3, each N coming from its own table keyed by risk. Each success overwrites the result, so the
 * highest succeeding roll wins, and stage 3 can be reached even when the stage 1 roll failed.
 */
package dev.miretix.weatheraddon.mixin;

import dev.protomanly.pmweather.PMWeather;
import dev.protomanly.pmweather.weather.Storm;
import dev.miretix.weatheraddon.outlook.OutlookManager;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Mixin to override PMWeather's storm maxStage calculation based on outlook risk levels. */
@Mixin(value = Storm.class, remap = false)
public class StormStageMixin {
    
    @Shadow public int maxStage;
    @Shadow public int stormType;
    
    @Inject(method = "initFirstTime", at = @At("TAIL"))
    private void wxmc$applyRiskBasedStageChances(CallbackInfo ci) {
        if (this.stormType != 0) return;
        
        OutlookManager.RiskCategory risk = OutlookManager.getDay1();
        
        // Stays 0 only if all three rolls fail; for SLGT that is (4/5)(4/5)(6/7), about 0.55.
        int newMaxStage = 0;
        if (rollForStage(getStage1Chance(risk))) newMaxStage = 1;
        if (rollForStage(getStage2Chance(risk))) newMaxStage = 2;
        if (rollForStage(getStage3Chance(risk))) newMaxStage = 3;
        
        // Logs only a real change, but the assignment below runs either way.
        if (newMaxStage != this.maxStage) {
            WXMCDebugLogger.debug("[STORM-STAGE] Overriding maxStage: {} -> {} (risk: {})",
                this.maxStage, newMaxStage, risk.getName());
        }
        
        this.maxStage = newMaxStage;
    }
    
    /**
     * Returns true with chance 1/oneIn; 1 succeeds without drawing a random number, and zero or
     * negative never reaches nextInt, which rejects bounds below 1.
     */
    private boolean rollForStage(int oneIn) {
        if (oneIn <= 0) return false;
        if (oneIn == 1) return true;
        return PMWeather.RANDOM.nextInt(oneIn) == 0;
    }
    
    private int getStage1Chance(OutlookManager.RiskCategory risk) {
        // The switch has no default, so every RiskCategory constant must be listed here or the
        // code will not compile; the same holds for the two tables below.
        return switch (risk) {
            case NONE -> 1000;
            case TSTM -> 25;
            case MRGL -> 10;
            case SLGT -> 5;
            case ENH -> 1;
            case MDT -> 1;
            case HIGH -> 1;
        };
    }
    
    private int getStage2Chance(OutlookManager.RiskCategory risk) {
        return switch (risk) {
            case NONE -> 1000;
            case TSTM -> 100;
            case MRGL -> 10;
            case SLGT -> 5;
            case ENH -> 2;
            case MDT -> 2;
            case HIGH -> 1;
        };
    }
    
    private int getStage3Chance(OutlookManager.RiskCategory risk) {
        return switch (risk) {
            case NONE -> 1000;
            case TSTM -> 100;
            case MRGL -> 20;
            case SLGT -> 7;
            case ENH -> 3;
            case MDT -> 1;
            case HIGH -> 1;
        };
    }
}
