// Stand-in for the Bukkit API's org.bukkit.World on a hybrid server (plain, for this mod's launcher).
package org.bukkit;

/**
 * The Bukkit view of a loaded level, by its Bukkit world name.
 */
public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
