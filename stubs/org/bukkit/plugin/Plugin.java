// Stand-in for the Bukkit API's org.bukkit.plugin.Plugin (plain, for this mod's launcher).
package org.bukkit.plugin;

/**
 * A loaded Bukkit plugin.
 */
public interface Plugin {
    String getName();
}
