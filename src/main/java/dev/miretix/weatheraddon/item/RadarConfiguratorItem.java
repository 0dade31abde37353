package dev.miretix.weatheraddon.item;

import net.minecraft.world.item.Item;

/**
 * Radar configurator tool. Sneak-using it opens RadarConfiguratorScreen, which the client handler
 * in ClientSetup does; the item itself adds no behaviour.
 */
public class RadarConfiguratorItem extends Item {

    /**
     * No use override, so using this item runs only Item's default behaviour.
     */
    public RadarConfiguratorItem(Properties properties) {
        super(properties);
    }
}
