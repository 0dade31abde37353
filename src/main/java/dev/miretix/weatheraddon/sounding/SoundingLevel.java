package dev.miretix.weatheraddon.sounding;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a single height level in a vertical sounding profile.
 */
public class SoundingLevel {
    /**
     * The JSON keys are snake_case, while the fields are camelCase; changing these names breaks
     * deserialization.
     */
    @SerializedName("height_m")
    private float heightM;
    
    @SerializedName("temperature_c")
    private float temperatureC;
    
    @SerializedName("dewpoint_c")
    private float dewpointC;
    
    @SerializedName("pressure_mb")
    private float pressureMb;
    
    /**
     * This is boxed so that a level without wind stays null rather than reading as 0 degrees.
     */
    @SerializedName("wind_direction_deg")
    private Float windDirectionDeg;
    
    @SerializedName("wind_speed_kts")
    private Float windSpeedKts;
    
    /**
     * The no-argument constructor is there for Gson, which fills the fields by reflection.
     */
    public SoundingLevel() {
    }
    
    public SoundingLevel(float heightM, float temperatureC, float dewpointC, float pressureMb) {
        this.heightM = heightM;
        this.temperatureC = temperatureC;
        this.dewpointC = dewpointC;
        this.pressureMb = pressureMb;
    }
    
    public SoundingLevel(float heightM, float temperatureC, float dewpointC, float pressureMb,
                        Float windDirectionDeg, Float windSpeedKts) {
        this.heightM = heightM;
        this.temperatureC = temperatureC;
        this.dewpointC = dewpointC;
        this.pressureMb = pressureMb;
        this.windDirectionDeg = windDirectionDeg;
        this.windSpeedKts = windSpeedKts;
    }
    
    public float getHeightM() {
        return heightM;
    }
    
    public float getTemperatureC() {
        return temperatureC;
    }
    
    public float getDewpointC() {
        return dewpointC;
    }
    
    public float getPressureMb() {
        return pressureMb;
    }
    
    public Float getWindDirectionDeg() {
        return windDirectionDeg;
    }
    
    public Float getWindSpeedKts() {
        return windSpeedKts;
    }
    
    /**
     * Check if this level has wind data
     */
    public boolean hasWindData() {
        return windDirectionDeg != null && windSpeedKts != null;
    }
    
    /**
     * Calculate wind U component (east-west) in knots
     */
    public float getWindU() {
        if (!hasWindData()) return 0.0f;
        // Direction is where the wind comes from, so the components are negated. For example, 270
        // degrees at 10 kts gives u = +10, a wind blowing toward the east.
        return -windSpeedKts * (float) Math.sin(Math.toRadians(windDirectionDeg));
    }
    
    /**
     * Calculate wind V component (north-south) in knots
     */
    public float getWindV() {
        // Without wind data this returns 0, which cannot be told apart from calm air.
        if (!hasWindData()) return 0.0f;
        return -windSpeedKts * (float) Math.cos(Math.toRadians(windDirectionDeg));
    }
    
    /**
     * Calculate virtual temperature in Celsius.
     * Virtual temperature accounts for moisture effects on air density.
     * Formula: Tv = T / (1 - 0.379 * e/p)
     * where e = 6.11 * 10^(7.5*Td/(237.3+Td)) in mb
     */
    public float getVirtualTemperatureC() {
        float t = temperatureC;
        float dp = dewpointC;
        float p = pressureMb;
        
        // Calculate vapor pressure (mb) from dewpoint
        float e = 6.11f * (float) Math.pow(10, (7.5f * dp) / (237.3f + dp));
        
        // Convert to Kelvin for calculation
        float tKelvin = t + 273.15f;
        
        // Calculate virtual temperature in Kelvin
        float tvKelvin = tKelvin / (1.0f - 0.379f * e / p);
        
        // Convert back to Celsius
        return tvKelvin - 273.15f;
    }
    
    @Override
    public String toString() {
        return String.format("SoundingLevel[height=%.0fm, T=%.1f°C, Td=%.1f°C, P=%.1fmb]",
            heightM, temperatureC, dewpointC, pressureMb);
    }
}
