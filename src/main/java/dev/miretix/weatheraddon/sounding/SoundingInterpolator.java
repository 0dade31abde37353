package dev.miretix.weatheraddon.sounding;

/**
 * Interpolates sounding data to specific heights.
 * Provides temperature, dewpoint, pressure, and virtual temperature at any height.
 */
public class SoundingInterpolator {
    
    /**
     * Interpolate sounding data at a specific height.
     * 
     * @param sounding The sounding data
     * @param targetHeight Target height in meters
     * @return Interpolated sounding level data
     */
    public static SoundingLevel interpolate(SoundingData sounding, float targetHeight) {
        if (sounding == null || !sounding.isValid()) {
            return null;
        }
        
        // Find bounding levels
        SoundingLevel below = sounding.getLevelBelow(targetHeight);
        // Both neighbours are required; a height outside the profile range returns null instead of
        // extrapolating.
        SoundingLevel above = sounding.getLevelAbove(targetHeight);
        
        // If we don't have bounding levels, can't interpolate
        if (below == null || above == null) {
            return null;
        }
        
        // If we have an exact match, return it
        if (below == above || below.getHeightM() == above.getHeightM()) {
            // This also stops the weight below from dividing by zero when two levels share a
            // height.
            return below;
        }
        
        // Linear interpolation weight
        float t = (targetHeight - below.getHeightM()) / (above.getHeightM() - below.getHeightM());
        // Clamping keeps the values between the two levels even when the bounding lookups return
        // levels that do not enclose the target.
        t = Math.max(0, Math.min(1, t)); // Clamp to [0, 1]
        
        // Interpolate values
        float temperature = lerp(below.getTemperatureC(), above.getTemperatureC(), t);
        float dewpoint = lerp(below.getDewpointC(), above.getDewpointC(), t);
        float pressure = lerp(below.getPressureMb(), above.getPressureMb(), t);
        
        // Interpolate wind if available
        Float windDir = null;
        Float windSpd = null;
        // Wind is only interpolated when both levels have a direction; the speeds are then
        // unboxed, so a null speed beside a present direction would throw.
        if (below.getWindDirectionDeg() != null && above.getWindDirectionDeg() != null) {
            // For wind direction, we need to interpolate the shortest path
            windDir = lerpAngle(below.getWindDirectionDeg(), above.getWindDirectionDeg(), t);
            windSpd = lerp(below.getWindSpeedKts(), above.getWindSpeedKts(), t);
        }
        
        // Virtual temperature is not stored here; it is recomputed from the interpolated T, Td and
        // p.
        return new SoundingLevel(targetHeight, temperature, dewpoint, pressure, windDir, windSpd);
    }
    
    /**
     * Interpolate for a specific height and return just the key weather parameters.
     * 
     * @param sounding The sounding data
     * @param targetHeight Target height in meters
     * @return Array: [temperature, dewpoint, pressure, virtualTemp]
     */
    public static float[] interpolateForPMWeather(SoundingData sounding, float targetHeight) {
        SoundingLevel interpolated = interpolate(sounding, targetHeight);
        if (interpolated == null) {
            return null;
        }
        
        return new float[] {
            interpolated.getTemperatureC(),
            interpolated.getDewpointC(),
            interpolated.getPressureMb(),
            interpolated.getVirtualTemperatureC()
        };
    }
    
    /**
     * Linear interpolation between two values.
     */
    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
    
    /**
     * Linear interpolation for angles, accounting for wrap-around.
     * Takes the shortest path between two angles.
     */
    private static float lerpAngle(float a, float b, float t) {
        // Normalize angles to [0, 360)
        a = ((a % 360) + 360) % 360;
        // The double modulo maps negative angles into range, so -30 becomes 330.
        b = ((b % 360) + 360) % 360;
        
        // Calculate difference
        float diff = b - a;
        
        // Take shortest path
        if (diff > 180) {
            // This keeps the step to 180 degrees or less. For example, from 350 to 10 the
            // difference is -340, which becomes +20, so t=0.5 gives 360, and that wraps to 0.
            diff -= 360;
        }
        if (diff < -180) {
            diff += 360;
        }
        
        // Interpolate
        float result = a + diff * t;
        
        // Normalize result
        return ((result % 360) + 360) % 360;
    }
    
    /**
     * Calculate virtual temperature from temperature, dewpoint, and pressure.
     * Virtual temperature accounts for moisture effects on air density.
     * 
     * Formula: Tv = T / (1 - 0.379 * e/p)
     * where e = 6.11 * 10^(7.5*Td/(237.3+Td)) in mb
     * 
     * @param temp Temperature in Celsius
     * @param dewpoint Dewpoint in Celsius
     * @param pressure Pressure in millibars
     * @return Virtual temperature in Celsius
     */
    public static float calculateVirtualTemperature(float temp, float dewpoint, float pressure) {
        // Calculate vapor pressure (mb) from dewpoint
        float e = 6.11f * (float) Math.pow(10, (7.5f * dewpoint) / (237.3f + dewpoint));
        
        // Convert to Kelvin for calculation
        float tKelvin = temp + 273.15f;
        
        // Calculate virtual temperature in Kelvin
        float tvKelvin = tKelvin / (1.0f - 0.379f * e / pressure);
        
        // Convert back to Celsius
        return tvKelvin - 273.15f;
    }
}
