// Stand-in for PMWeather's dev.protomanly.pmweather.event.GameBusClientEvents (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.event;

import dev.protomanly.pmweather.weather.WeatherHandler;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side weather. Registered on the game bus by PMWeather on the client.
 */
public class GameBusClientEvents {
    /** The weather of the client's level; null without a level or before its server ticked it. */
    public static WeatherHandler weatherHandler;

    /**
     * Follows the client's level each tick. The integrated server runs in the same process, so the
     * client reads its dimension's server-side handler where PMWeather would receive its storms
     * over the network.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        weatherHandler = minecraft.level != null ? GameBusEvents.MANAGERS.get(minecraft.level.dimension()) : null;
    }
}
