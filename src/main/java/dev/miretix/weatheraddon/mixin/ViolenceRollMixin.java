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

/**
 * Mixin for Storm.initFirstTime().
 *
 * Implements "violence rolls" with extremely-low odds to inject rare violent
 * tornadoes depending on the day-1 risk category.
 */
@Mixin(value = Storm.class, remap = false)
public class ViolenceRollMixin {

    @Shadow public int maxStage;
    @Shadow public int maxWindspeed;
    @Shadow public int stormType;

    /**
     * Apply tornado-specific logic after storm initialization.
     * This overrides the final windspeed for tornado storms that pass the violence roll.
     */
    @Inject(method = "initFirstTime", at = @At("TAIL"))
    private void wxmc$applyViolenceRoll(CallbackInfo ci) {
        // Only apply to tornado storms (type 0)
        if (this.stormType != 0) return;

        // Only apply if storm has enough stage potential for significant violence
        if (this.maxStage < 3) return;

        // Get current day-1 risk
        OutlookManager.RiskCategory risk = OutlookManager.getDay1();

        // Hard-gate based on risk category and violence chance
        float violenceChance = getViolenceChance(risk);

        // If no chance of violence, exit immediately
        if (violenceChance <= 0f) return;

        // Roll for violence
        float roll = PMWeather.RANDOM.nextFloat();

        // If roll fails, don't modify windspeed
        if (roll > violenceChance) return;

        // Roll passed - boost windspeed from the risk-based minimum up to 220 mph
        int minBoostWindspeed = getMinBoostWindspeed(risk);
        // nextInt's upper bound is exclusive, so adding 1 makes 220 a reachable value.
        int maxBoostWindspeed = 220; // Upper bound of the boost

        // Random windspeed in the boosted range
        int boostedWindspeed = PMWeather.RANDOM.nextInt(minBoostWindspeed, maxBoostWindspeed + 1);

        // Apply boosted windspeed (only if it's higher than the current max windspeed)
        if (boostedWindspeed > this.maxWindspeed) {
            WXMCDebugLogger.info("[VIOLENCE-ROLL] Rare violent tornado! Risk: {}, Original max: {} mph, Boosted to: {} mph",
                risk.getName(), this.maxWindspeed, boostedWindspeed);
            this.maxWindspeed = boostedWindspeed;
        }
    }

    /**
     * Determine violence chance for current risk level.
     * Returns 0.00 for any gate not met, which skips the roll entirely.
     */
    private float getViolenceChance(OutlookManager.RiskCategory risk) {
        // MDT and HIGH deliberately return 0, so no boost is applied at the highest risks. The
        // switch is exhaustive, so a new enum constant fails to compile until it is handled here.
        return switch (risk) {
            case NONE -> 0.001f;   // 0.10%
            case TSTM -> 0.005f;   // 0.50%
            case MRGL -> 0.010f;   // 1.00%
            case SLGT -> 0.020f;   // 2.00%
            case ENH -> 0.040f;    // 4.00%
            case MDT -> 0.000f;    // 0% - Allow unmodified for moderate risk
            case HIGH -> 0.000f;   // 0% - Allow unmodified for high risk
        };
    }

    /**
     * Get minimum boosted windspeed for random selection.
     * EF4 range: 166-200 mph, EF5: above 200 mph.
     */
    private int getMinBoostWindspeed(OutlookManager.RiskCategory risk) {
        // Used only after a nonzero chance, so the MDT and HIGH values are never read by the roll.
        // Each value must stay at or below 220, or nextInt throws.
        return switch (risk) {
            case NONE -> 166; // Absolute minimum for EF4
            case TSTM -> 200;
            case MRGL -> 190;
            case SLGT -> 180;
            case ENH -> 200;
            case MDT -> 200;
            case HIGH -> 200;
        };
    }
}
