// Stand-in for PMWeather's dev.protomanly.pmweather.config.ClientConfig (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.config;

/**
 * PMWeather's client settings.
 */
public class ClientConfig {
    /** Volume of tornado sirens, 0..1. */
    public static double sirenVolume = 1.0;
}
