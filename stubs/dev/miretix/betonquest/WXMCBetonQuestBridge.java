// Stand-in for the WXMCBetonQuestBridge Bukkit plugin (the BetonQuest side of BukkitEventBridge), for this mod's launcher.
package dev.miretix.betonquest;

import org.bukkit.plugin.Plugin;

/**
 * The bridge plugin: its class loader holds the {@code dev.miretix.betonquest.events} classes
 * BukkitEventBridge fires.
 */
public class WXMCBetonQuestBridge implements Plugin {

    @Override
    public String getName() {
        return "WXMCBetonQuestBridge";
    }
}
