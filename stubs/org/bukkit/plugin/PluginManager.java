// Stand-in for the Bukkit API's org.bukkit.plugin.PluginManager on a hybrid server (plain, for this mod's launcher).
package org.bukkit.plugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.plugin.java.PluginClassLoader;

/**
 * The server's plugins, and the event call: no plugin here registers listeners, so an event is
 * printed, one line with its fields, as a listener would receive it.
 */
public class PluginManager {
    private final List<Plugin> plugins = new ArrayList<>();

    /** Host side: loads a plugin by its main class, in a class loader of its own. */
    public Plugin loadPlugin(String mainClass) {
        try {
            Plugin plugin = (Plugin) new PluginClassLoader(mainClass, getClass().getClassLoader())
                .loadClass(mainClass).getConstructor().newInstance();
            plugins.add(plugin);
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load plugin " + mainClass, e);
        }
    }

    /** The plugin with this name, or null. */
    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equalsIgnoreCase(name)) {
                return plugin;
            }
        }
        return null;
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    /** Prints {@code [Bukkit] <EventName> field=value ...}. */
    public void callEvent(Event event) {
        StringBuilder line = new StringBuilder("[Bukkit] ").append(event.getEventName());
        for (Field field : event.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            try {
                line.append(' ').append(field.getName()).append('=').append(field.get(event));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        System.out.println(line);
    }
}
