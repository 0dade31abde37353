package dev.miretix.weatheraddon.compat;

import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Bridge for firing Bukkit events from the NeoForge weather addon.
 * This allows BetonQuest (a Bukkit plugin) to receive weather addon events.
 */
public class BukkitEventBridge {
    /**
     * Written only by init(); stays false when any Bukkit class or method is missing, which turns
     * every fire method into a no-op.
     */
    private static boolean bukkitAvailable = false;
    /**
     * Set before the lookups run, so a failed detection is never retried; isBukkitAvailable()
     * calls init() at most once per class load.
     */
    private static boolean initialized = false;
    
    // Cached reflection objects
    private static Class<?> bukkitClass;
    /**
     * These handles are filled only when detection succeeds, and the fire methods use them only
     * after isBukkitAvailable() returns true.
     */
    private static Method getPlayerMethod;
    private static Method getWorldMethod;
    private static Method getPluginManagerMethod;
    private static Method callEventMethod;
    /**
     * Cached after the first lookup that finds it. If no bridge plugin is found it stays null and
     * every findPluginClass() call searches the plugin list again.
     */
    private static ClassLoader bridgePluginClassLoader;
    
    /**
     * Initialize Bukkit detection
     * Called once on first access
     */
    public static void init() {
        // The check and the set are not synchronized, so two threads calling at once could both
        // run detection; the result would be the same either way.
        if (initialized) return;
        initialized = true;
        
        // Only ClassNotFoundException and NoSuchMethodException are caught here. Any other failure
        // leaves initialized true and bukkitAvailable false.
        try {
            // Check if Bukkit is available by loading Bukkit class
            bukkitClass = Class.forName("org.bukkit.Bukkit");
            // Bukkit's static lookups are resolved once here so the fire methods can invoke them
            // with a null receiver.
            getPlayerMethod = bukkitClass.getMethod("getPlayer", java.util.UUID.class);
            getWorldMethod = bukkitClass.getMethod("getWorld", String.class);
            getPluginManagerMethod = bukkitClass.getMethod("getPluginManager");
            
            // Get PluginManager methods for event calling
            Class<?> pluginManagerClass = Class.forName("org.bukkit.plugin.PluginManager");
            Class<?> eventClass = Class.forName("org.bukkit.event.Event");
            callEventMethod = pluginManagerClass.getMethod("callEvent", eventClass);
            
            // Set only after every lookup has succeeded, so true implies that all cached methods
            // are non-null.
            bukkitAvailable = true;
            WXMCDebugLogger.info("[BetonQuest Bridge] Bukkit API detected - event bridge enabled");
            
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            // Bukkit not available - weather addon running standalone
            bukkitAvailable = false;
        }
    }
    
    /**
     * Find the BetonQuest bridge plugin's ClassLoader by getting it from the plugin manager.
     * This avoids class identity issues between different ClassLoaders.
     */
    private static void findBridgePluginClassLoader() {
        // Any reflective failure here falls through to the catch. The class loader stays null, and
        // the event classes are then looked up through the fallback loaders.
        try {
            // Get the plugin manager
            Object pluginManager = getPluginManagerMethod.invoke(null);
            
            // Try to get our bridge plugin by name first
            Method getPluginMethod = pluginManager.getClass().getMethod("getPlugin", String.class);
            // Lookup by name comes first. The plugin manager returns null when no plugin is
            // registered under that name, and that leads to the slower search below.
            Object bridgePlugin = getPluginMethod.invoke(pluginManager, "WXMCBetonQuestBridge");
            
            if (bridgePlugin != null) {
                // The bridge plugin's own loader defines the event classes that its listeners were
                // compiled against. Loading them anywhere else would give an event that Bukkit
                // handlers do not recognise as the same type.
                bridgePluginClassLoader = bridgePlugin.getClass().getClassLoader();
                WXMCDebugLogger.debug("[BetonQuest] Found bridge plugin classloader");
                return;
            }
            
            // If plugin name doesn't match, search all plugins for one that has our event classes
            Method getPluginsMethod = pluginManager.getClass().getMethod("getPlugins");
            // Fallback when the plugin was renamed: the first plugin whose loader can see
            // TornadoReportedEvent is taken as the bridge.
            Object[] plugins = (Object[]) getPluginsMethod.invoke(pluginManager);
            
            for (Object plugin : plugins) {
                // Try to load our event class from this plugin's classloader
                ClassLoader pluginCL = plugin.getClass().getClassLoader();
                try {
                    // initialize is false so that probing a plugin does not run the event class's
                    // static initializer.
                    Class.forName("dev.miretix.betonquest.events.TornadoReportedEvent", false, pluginCL);
                    bridgePluginClassLoader = pluginCL;
                    WXMCDebugLogger.debug("[BetonQuest] Found bridge plugin via search");
                    return;
                } catch (ClassNotFoundException ignored) {
                    // Not this plugin, try next
                }
            }
            
        } catch (Exception e) {
            WXMCDebugLogger.debug("[BetonQuest] Bridge plugin not found: {}", e.getMessage());
        }
    }
    
    /**
     * Find a class, trying the BetonQuest bridge plugin's classloader first,
     * then the context classloader, then this class's classloader.
     */
    private static Class<?> findPluginClass(String className) {
        // Look up the bridge plugin's classloader if it isn't known yet
        if (bridgePluginClassLoader == null) {
            // Retried on every call while no loader is known, so a bridge plugin that is enabled
            // after the first event will still be found.
            findBridgePluginClassLoader();
        }
        
        // Try bridge plugin's classloader first if we found it
        if (bridgePluginClassLoader != null) {
            try {
                // initialize is true here because the class is about to be instantiated.
                return Class.forName(className, true, bridgePluginClassLoader);
            } catch (ClassNotFoundException ignored) {
                // Not found, continue to fallback
            }
        }
        
        // Fallback: try context classloader
        try {
            // The context loader may be null on some threads, and in that case this step is
            // skipped.
            ClassLoader contextCL = Thread.currentThread().getContextClassLoader();
            if (contextCL != null) {
                return Class.forName(className, true, contextCL);
            }
        } catch (ClassNotFoundException ignored) {
            // Not found
        }
        
        // Last resort: try current classloader
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ignored) {
            // A null result makes the caller skip firing the event quietly.
            return null;
        }
    }
    
    /**
     * Check if Bukkit API is available
     */
    public static boolean isBukkitAvailable() {
        if (!initialized) init();
        return bukkitAvailable;
    }
    
    /**
     * Fire TornadoReportedEvent to Bukkit event bus
     */
    public static void fireTornadoReported(ServerPlayer player, long tornadoId, int totalCount, double x, double z, int windspeed) {
        // Every fire method first returns silently when Bukkit is absent. All reflective failures
        // after that point are logged at debug level only, so a failure never reaches game code.
        if (!isBukkitAvailable()) return;
        
        try {
            // Get Bukkit player using cached method
            Object bukkitPlayer = getPlayerMethod.invoke(null, player.getUUID());
            // Returns when Bukkit does not know the player, for example a player who is not online
            // on the Bukkit side.
            if (bukkitPlayer == null) return; // Player not found in Bukkit
            
            // Create and fire event directly using Bukkit API
            // Use the bridge plugin's classloader to load BetonQuest classes
            Class<?> eventClass = findPluginClass("dev.miretix.betonquest.events.TornadoReportedEvent");
            if (eventClass == null) return;
            
            // Player is requested through the same loader chain as the event class, so the
            // constructor lookup matches the parameter type the event was compiled with.
            Class<?> playerClass = findPluginClass("org.bukkit.entity.Player");
            // With the current findPluginClass this fallback is reached only when all three
            // loaders fail. In that case Class.forName throws, and the exception is caught below.
            if (playerClass == null) playerClass = Class.forName("org.bukkit.entity.Player");
            
            // Reflectively create and fire the event
            Object event = eventClass
                .getConstructor(playerClass, long.class, int.class, double.class, double.class, int.class)
                .newInstance(bukkitPlayer, tornadoId, totalCount, x, z, windspeed);
            
            Object pluginManager = getPluginManagerMethod.invoke(null);
            // callEvent runs the Bukkit listeners synchronously on the calling thread.
            callEventMethod.invoke(pluginManager, event);
            
            WXMCDebugLogger.debug("[BetonQuest] TornadoReportedEvent fired for {}", player.getName().getString());
            
        } catch (Exception e) {
            WXMCDebugLogger.debug("[BetonQuest] Failed to fire TornadoReportedEvent: {}", e.getMessage());
        }
    }
    
    /**
     * Fire TornadoPhotographedEvent to Bukkit event bus
     */
    public static void fireTornadoPhotographed(ServerPlayer player, long tornadoId, int windspeed, double x, double z) {
        if (!isBukkitAvailable()) return;
        
        try {
            Object bukkitPlayer = getPlayerMethod.invoke(null, player.getUUID());
            if (bukkitPlayer == null) return;
            
            // Use the bridge plugin's classloader to load BetonQuest classes
            Class<?> eventClass = findPluginClass("dev.miretix.betonquest.events.TornadoPhotographedEvent");
            if (eventClass == null) return;
            
            Class<?> playerClass = findPluginClass("org.bukkit.entity.Player");
            if (playerClass == null) playerClass = Class.forName("org.bukkit.entity.Player");
            
            // Unlike the reported event, the windspeed argument comes before the coordinates here.
            Object event = eventClass
                .getConstructor(playerClass, long.class, int.class, double.class, double.class)
                .newInstance(bukkitPlayer, tornadoId, windspeed, x, z);
            
            Object pluginManager = getPluginManagerMethod.invoke(null);
            callEventMethod.invoke(pluginManager, event);
            
            WXMCDebugLogger.debug("[BetonQuest] TornadoPhotographedEvent fired for {}", player.getName().getString());
            
        } catch (Exception e) {
            WXMCDebugLogger.debug("[BetonQuest] Failed to fire TornadoPhotographedEvent: {}", e.getMessage());
        }
    }
    
    /**
     * Fire TornadoAssessedEvent to Bukkit event bus
     */
    public static void fireTornadoAssessed(ServerPlayer player, java.util.UUID assessmentId, String rating, int ratingOrdinal, int photoCount, int x, int z) {
        if (!isBukkitAvailable()) return;
        
        try {
            Object bukkitPlayer = getPlayerMethod.invoke(null, player.getUUID());
            if (bukkitPlayer == null) return;
            
            // Use the bridge plugin's classloader to load BetonQuest classes
            Class<?> eventClass = findPluginClass("dev.miretix.betonquest.events.TornadoAssessedEvent");
            if (eventClass == null) return;
            
            Class<?> playerClass = findPluginClass("org.bukkit.entity.Player");
            if (playerClass == null) playerClass = Class.forName("org.bukkit.entity.Player");
            
            // The coordinates are int block positions here, not doubles as in the other tornado
            // events.
            Object event = eventClass
                .getConstructor(playerClass, java.util.UUID.class, String.class, int.class, int.class, int.class, int.class)
                .newInstance(bukkitPlayer, assessmentId, rating, ratingOrdinal, photoCount, x, z);
            
            Object pluginManager = getPluginManagerMethod.invoke(null);
            callEventMethod.invoke(pluginManager, event);
            
            WXMCDebugLogger.debug("[BetonQuest] TornadoAssessedEvent fired for {}", player.getName().getString());
            
        } catch (Exception e) {
            WXMCDebugLogger.debug("[BetonQuest] Failed to fire TornadoAssessedEvent: {}", e.getMessage());
        }
    }
    
    /**
     * Fire TornadoSpawnedEvent to Bukkit event bus
     */
    public static void fireTornadoSpawned(Level level, long tornadoId, double x, double z, int maxWindspeed) {
        if (!isBukkitAvailable()) return;
        
        try {
            // Returns when the level's dimension has no Bukkit world under the mapped name.
            Object bukkitWorld = getBukkitWorld(level);
            if (bukkitWorld == null) return;
            
            // Use the bridge plugin's classloader to load BetonQuest classes
            Class<?> eventClass = findPluginClass("dev.miretix.betonquest.events.TornadoSpawnedEvent");
            if (eventClass == null) return;
            
            Class<?> worldClass = findPluginClass("org.bukkit.World");
            if (worldClass == null) worldClass = Class.forName("org.bukkit.World");
            
            // The storm id comes before the world because this event has no player.
            Object event = eventClass
                .getConstructor(long.class, worldClass, double.class, double.class, int.class)
                .newInstance(tornadoId, bukkitWorld, x, z, maxWindspeed);
            
            Object pluginManager = getPluginManagerMethod.invoke(null);
            callEventMethod.invoke(pluginManager, event);
            
            WXMCDebugLogger.debug("[BetonQuest] TornadoSpawnedEvent fired for storm {}", tornadoId);
            
        } catch (Exception e) {
            WXMCDebugLogger.debug("[BetonQuest] Failed to fire TornadoSpawnedEvent: {}", e.getMessage());
        }
    }
    
    /**
     * Fire TornadoDissipatedEvent to Bukkit event bus
     */
    public static void fireTornadoDissipated(Level level, long tornadoId, int peakWindspeed, int durationTicks) {
        if (!isBukkitAvailable()) return;
        
        try {
            Object bukkitWorld = getBukkitWorld(level);
            if (bukkitWorld == null) return;
            
            // Use the bridge plugin's classloader to load BetonQuest classes
            Class<?> eventClass = findPluginClass("dev.miretix.betonquest.events.TornadoDissipatedEvent");
            if (eventClass == null) return;
            
            Class<?> worldClass = findPluginClass("org.bukkit.World");
            if (worldClass == null) worldClass = Class.forName("org.bukkit.World");
            
            Object event = eventClass
                .getConstructor(long.class, worldClass, int.class, int.class)
                .newInstance(tornadoId, bukkitWorld, peakWindspeed, durationTicks);
            
            Object pluginManager = getPluginManagerMethod.invoke(null);
            callEventMethod.invoke(pluginManager, event);
            
            WXMCDebugLogger.debug("[BetonQuest] TornadoDissipatedEvent fired for storm {}", tornadoId);
            
        } catch (Exception e) {
            WXMCDebugLogger.debug("[BetonQuest] Failed to fire TornadoDissipatedEvent: {}", e.getMessage());
        }
    }
    
    /**
     * Fire PlayerEnteredWarningEvent to Bukkit event bus
     */
    public static void firePlayerEnteredWarning(ServerPlayer player, String warningType, long stormId) {
        if (!isBukkitAvailable()) return;
        
        try {
            Object bukkitPlayer = getPlayerMethod.invoke(null, player.getUUID());
            if (bukkitPlayer == null) return;
            
            // Use the bridge plugin's classloader to load BetonQuest classes
            Class<?> eventClass = findPluginClass("dev.miretix.betonquest.events.PlayerEnteredWarningEvent");
            if (eventClass == null) return;
            
            Class<?> playerClass = findPluginClass("org.bukkit.entity.Player");
            if (playerClass == null) playerClass = Class.forName("org.bukkit.entity.Player");
            
            // warningType is passed through unchanged, and null reaches the event as null.
            Object event = eventClass
                .getConstructor(playerClass, String.class, long.class)
                .newInstance(bukkitPlayer, warningType, stormId);
            
            Object pluginManager = getPluginManagerMethod.invoke(null);
            callEventMethod.invoke(pluginManager, event);
            
            WXMCDebugLogger.debug("[BetonQuest] PlayerEnteredWarningEvent fired for {}", player.getName().getString());
            
        } catch (Exception e) {
            WXMCDebugLogger.debug("[BetonQuest] Failed to fire PlayerEnteredWarningEvent: {}", e.getMessage());
        }
    }
    
    /**
     * Fire WarningIssuedEvent to Bukkit event bus
     */
    public static void fireWarningIssued(Level level, String warningType, long stormId, double centerX, double centerZ, double radius) {
        if (!isBukkitAvailable()) return;
        
        try {
            Object bukkitWorld = getBukkitWorld(level);
            if (bukkitWorld == null) return;
            
            // Use the bridge plugin's classloader to load BetonQuest classes
            Class<?> eventClass = findPluginClass("dev.miretix.betonquest.events.WarningIssuedEvent");
            if (eventClass == null) return;
            
            Class<?> worldClass = findPluginClass("org.bukkit.World");
            if (worldClass == null) worldClass = Class.forName("org.bukkit.World");
            
            // radius uses the same units as centerX and centerZ. No check is made on it here.
            Object event = eventClass
                .getConstructor(worldClass, String.class, long.class, double.class, double.class, double.class)
                .newInstance(bukkitWorld, warningType, stormId, centerX, centerZ, radius);
            
            Object pluginManager = getPluginManagerMethod.invoke(null);
            callEventMethod.invoke(pluginManager, event);
            
            WXMCDebugLogger.debug("[BetonQuest] WarningIssuedEvent fired for storm {}", stormId);
            
        } catch (Exception e) {
            WXMCDebugLogger.debug("[BetonQuest] Failed to fire WarningIssuedEvent: {}", e.getMessage());
        }
    }
    
    /**
     * Fire TornadoEntryAcceptedEvent to Bukkit event bus
     */
    public static void fireTornadoEntryAccepted(java.util.UUID submitterUUID, String submitterName, int acceptedCount, int ratingOrdinal, java.util.UUID entryId) {
        if (!isBukkitAvailable()) return;
        
        try {
            // May be null if the submitter is not online
            Object bukkitPlayer = getPlayerMethod.invoke(null, submitterUUID);
            
            // Use the bridge plugin's classloader to load BetonQuest classes
            Class<?> eventClass = findPluginClass("dev.miretix.betonquest.events.TornadoEntryAcceptedEvent");
            if (eventClass == null) return;
            
            Class<?> playerClass = findPluginClass("org.bukkit.entity.Player");
            if (playerClass == null) playerClass = Class.forName("org.bukkit.entity.Player");
            
            // bukkitPlayer is passed even when it is null. This event still fires for offline
            // submitters, which is why the player comes last and is not checked for null.
            Object event = eventClass
                .getConstructor(java.util.UUID.class, String.class, int.class, int.class, java.util.UUID.class, playerClass)
                .newInstance(submitterUUID, submitterName, acceptedCount, ratingOrdinal, entryId, bukkitPlayer);
            
            Object pluginManager = getPluginManagerMethod.invoke(null);
            callEventMethod.invoke(pluginManager, event);
            
            WXMCDebugLogger.debug("[BetonQuest] TornadoEntryAcceptedEvent fired for {} (count: {})", submitterName, acceptedCount);
            
        } catch (Exception e) {
            WXMCDebugLogger.debug("[BetonQuest] Failed to fire TornadoEntryAcceptedEvent: {}", e.getMessage());
        }
    }
    
    /**
     * Convert Minecraft Level to Bukkit World
     */
    private static Object getBukkitWorld(Level level) {
        try {
            // Only the path of the dimension key is used, so the namespace is ignored. A modded
            // dimension with the path "overworld" would map to "world" as well.
            String worldName = level.dimension().location().getPath();
            // Map vanilla dimension names to the default Bukkit world names
            if (worldName.equals("overworld")) {
                // The three vanilla dimensions are renamed to Bukkit's default world names. Any
                // other path is used as is, so worlds with custom level names will not resolve.
                worldName = "world";
            } else if (worldName.equals("the_nether")) {
                worldName = "world_nether";
            } else if (worldName.equals("the_end")) {
                worldName = "world_the_end";
            }
            
            return getWorldMethod.invoke(null, worldName);
            
        } catch (Exception e) {
            // Any failure is reported as a missing world, and the caller skips the event.
            return null;
        }
    }
}
