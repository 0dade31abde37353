// Stand-in for the Bukkit API's org.bukkit.event.Event (plain, for this mod's launcher).
package org.bukkit.event;

/**
 * Something plugins can listen to, fired with {@code PluginManager.callEvent}.
 */
public abstract class Event {

    /** The event's name: its simple class name. */
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
