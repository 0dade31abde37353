package dev.miretix.weatheraddon.client;

import dev.miretix.weatheraddon.Config;
import dev.miretix.weatheraddon.ModSounds;
import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;
import dev.miretix.weatheraddon.warnings.AlertPolygonManager;
import dev.miretix.weatheraddon.warnings.WarningConfig;
import dev.miretix.weatheraddon.warnings.WarningLevel;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Handles client-side warning state for real-time alert display and chat warnings.
 * Stores cached warning details for click-to-open functionality.
 */
@OnlyIn(Dist.CLIENT)
public class ClientWarningHandler {

    // Active warnings keyed by storm ID
    private static final Map<Long, ActiveWarning> activeWarnings = new ConcurrentHashMap<>();

    // Cache for warning details (clickable warnings) - stores both rendered content and raw template
    private static final Map<String, CachedWarningDetail> warningDetailCache = new ConcurrentHashMap<>();

    // How long an active warning stays displayed (10 seconds)
    private static final long WARNING_DISPLAY_DURATION_MS = 10_000;

    // How long warnings stay cached (5 minutes)
    private static final long CACHE_EXPIRY_MS = 300_000;  // 5 minutes

    /**
     * Create a unique warning ID.
     */
    public static String generateWarningId() {
        // Millisecond time plus a random 0-9999 suffix; two IDs made in the same millisecond can
        // still collide, and a collision overwrites the earlier cache entry.
        return "warning_" + System.currentTimeMillis() + "_" + (int)(Math.random() * 10000);
    }

    /**
     * Handles a warning alert from a storm (triggers overlay).
     */
    public static void handleWarningAlert(long stormId, WarningLevel level, String message,
                                          double stormX, double stormZ, String direction) {
        // One entry per storm: a new alert for the same storm ID replaces the old one and restarts
        // its 10-second display timer.
        activeWarnings.put(stormId, new ActiveWarning(stormId, level, message, stormX, stormZ, direction));

        // Play alert sound if enabled
        if (WarningConfig.PLAY_ALERT_SOUND.get()) {
            playAlertSound(level);
        }

        if (WarningConfig.isDebugMode()) {
            WXMCWeatherAddon.LOGGER.debug("Client received warning alert: {} for storm {}",
                    level.getDisplayName(), stormId);
        }
    }

    /**
     * Plays the appropriate alert sound for the warning level.
     */
    private static void playAlertSound(WarningLevel level) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is played when no world is loaded.
        if (mc.level == null) return;

        float volume = Config.EAS_ALERT_VOLUME.get().floatValue();
        // Thunderstorm and tornado warnings use the mod's warning tone; every other level uses the
        // vanilla bell. The pitch is fixed at 1.0, and volume comes from config.
        if (level.isSevereThunderstormWarning() || level.isTornadoWarning()) {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    ModSounds.WARNING_TONE.get(), 1.0f, volume));
        } else {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    net.minecraft.sounds.SoundEvents.BELL_BLOCK, 1.0f, volume));
        }
    }

    /**
     * Returns the currently active (non-expired) warnings.
     */
    public static Collection<ActiveWarning> getActiveWarnings() {
        // Expired entries are pruned on every read, so callers never see a warning older than
        // WARNING_DISPLAY_DURATION_MS. The returned view is live and unmodifiable.
        activeWarnings.values().removeIf(ActiveWarning::isExpired);
        return Collections.unmodifiableCollection(activeWarnings.values());
    }

    /**
     * Returns the active warning with the highest priority, or null if none.
     */
    public static ActiveWarning getMostSevereWarning() {
        // When priorities tie, which warning wins is not defined, because the map's iteration
        // order is not fixed.
        return getActiveWarnings().stream()
                .max(Comparator.comparingInt(w -> w.level.getPriority()))
                .orElse(null);
    }

    /**
     * Checks whether any non-expired warnings are active.
     */
    public static boolean hasActiveWarnings() {
        // Pruning first keeps this check consistent with getActiveWarnings(). Without it, expired
        // warnings would keep the overlay considered active.
        activeWarnings.values().removeIf(ActiveWarning::isExpired);
        return !activeWarnings.isEmpty();
    }

    /**
     * Clears only the active warnings.
     */
    public static void clearActiveWarnings() {
        activeWarnings.clear();
    }

    /**
     * Clears all active warnings (e.g., on disconnect).
     */
    public static void clearAll() {
        activeWarnings.clear();
        // Polygon state is cleared together with the warnings so that no alert shapes from the
        // previous server remain after disconnect.
        AlertPolygonManager.clearAll();
    }

    /**
     * Called when disconnecting from the server.
     */
    public static void onDisconnect() {
        clearAll();
    }

    /**
     * Caches warning detail for click-to-open functionality.
     * The content should be the pre-rendered formatted Component with full details.
     */
    public static void cacheWarningDetail(String warningId, Component content, int color) {
        // Clean up expired entries
        warningDetailCache.values().removeIf(CachedWarningDetail::isExpired);

        warningDetailCache.put(warningId, new CachedWarningDetail(content, color));

        if (WarningConfig.isDebugMode()) {
            WXMCWeatherAddon.LOGGER.debug("Cached warning detail: {}", warningId);
        }
    }

    /**
     * Caches warning detail with a raw template for re-evaluation.
     *
     * @param warningId   The unique warning ID
     * @param content     The pre-rendered formatted Component
     * @param rawTemplate The raw template text for re-evaluation
     * @param color       The base color (RGB)
     */
    public static void cacheWarningDetailWithTemplate(String warningId, Component content, String rawTemplate, int color) {
        // Clean up expired entries
        warningDetailCache.values().removeIf(CachedWarningDetail::isExpired);

        warningDetailCache.put(warningId, new CachedWarningDetail(content, rawTemplate, color));

        if (WarningConfig.isDebugMode()) {
            WXMCWeatherAddon.LOGGER.debug("Cached warning detail with template: {}", warningId);
        }
    }

    /**
     * Opens a warning detail screen for a cached warning (dispatched to main thread).
     */
    public static void openWarningDetailScreen(String warningId) {
        CachedWarningDetail detail = warningDetailCache.get(warningId);
        // An expired entry is only ignored here, not removed. The next cache write or
        // getCachedWarning call removes it.
        if (detail == null || detail.isExpired()) {
            WXMCWeatherAddon.LOGGER.debug("Warning detail not found or expired: {}", warningId);
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // Screen changes must run on the client main thread, and this method may be called from
        // elsewhere, such as a chat click or packet handling.
        mc.execute(() -> {
            // A detail with a template is preferred, so the screen can re-evaluate the text.
            // Details cached without one fall back to the fixed component.
            if (detail.rawTemplate != null) {
                // Use template-based constructor for re-evaluation support
                mc.setScreen(new TooltipWarningScreen(
                    detail.rawTemplate, detail.color));
            } else {
                // Fall back to legacy component-based constructor
                mc.setScreen(new TooltipWarningScreen(
                    detail.content, detail.color));
            }
        });
    }

    /**
     * Gets a cached warning detail by ID.
     */
    public static CachedWarningDetail getCachedWarning(String warningId) {
        CachedWarningDetail detail = warningDetailCache.get(warningId);
        // Lazy expiry: a stale entry is removed on access and reported as absent.
        if (detail != null && detail.isExpired()) {
            warningDetailCache.remove(warningId);
            return null;
        }
        return detail;
    }

    /**
     * Updates the raw template for an existing cached warning.
     *
     * @param warningId   The warning ID to update
     * @param newTemplate The new template to cache
     */
    public static void updateWarningTemplate(String warningId, String newTemplate) {
        WXMCDebugLogger.debug("[CLIENT] Received template update for warningId: {}", warningId);
        CachedWarningDetail existing = warningDetailCache.get(warningId);
        // The detail object is immutable, so the entry is replaced instead of modified. The
        // replacement gets a new cachedTime, which restarts the 5-minute expiry. If the ID is
        // missing or expired, the template update is dropped.
        if (existing != null && !existing.isExpired()) {
            // Create a new cached detail with the same content but updated template
            warningDetailCache.put(warningId, new CachedWarningDetail(
                existing.content,
                newTemplate,
                existing.color
            ));
            WXMCDebugLogger.debug("[CLIENT] Updated cache for warningId: {}", warningId);
        } else {
            // The whole key set is logged to help trace ID mismatches between server and client.
            WXMCDebugLogger.debug("[CLIENT] Warning {} not found or expired in cache. Cache keys: {}",
                warningId, warningDetailCache.keySet());
        }
    }

    /**
     * Cached warning detail for clickable chat warnings.
     * Stores both the pre-rendered content and optional raw template for re-evaluation.
     */
    public static class CachedWarningDetail {
        /**
         * All fields are final. Any change is made by replacing the map entry, so readers on other
         * threads see a complete object.
         */
        public final Component content;         // Pre-rendered formatted component
        public final String rawTemplate;        // Raw template text for re-evaluation (may be null for legacy)
        public final int color;                 // Base color
        public final long cachedTime;           // When this was cached

        public CachedWarningDetail(Component content, int color) {
            this.content = content;
            this.rawTemplate = null;
            this.color = color;
            this.cachedTime = System.currentTimeMillis();
        }

        public CachedWarningDetail(Component content, String rawTemplate, int color) {
            this.content = content;
            this.rawTemplate = rawTemplate;
            this.color = color;
            this.cachedTime = System.currentTimeMillis();
        }

        public boolean isExpired() {
            // Strictly greater than, so an entry is still valid at exactly 300000 ms.
            return System.currentTimeMillis() - cachedTime > CACHE_EXPIRY_MS;
        }
    }

    /**
     * A warning currently shown on the client.
     */
    public static class ActiveWarning {
        public final long stormId;
        public final WarningLevel level;
        public final String message;
        public final double stormX;
        public final double stormZ;
        public final String direction;
        public final long receivedTime;

        public ActiveWarning(long stormId, WarningLevel level, String message,
                             double stormX, double stormZ, String direction) {
            this.stormId = stormId;
            this.level = level;
            this.message = message;
            this.stormX = stormX;
            this.stormZ = stormZ;
            this.direction = direction;
            this.receivedTime = System.currentTimeMillis();
        }

        public boolean isExpired() {
            // Strictly greater than, so the warning is still shown at exactly 10000 ms.
            return System.currentTimeMillis() - receivedTime > WARNING_DISPLAY_DURATION_MS;
        }

        /**
         * Fades out linearly over the last 2 seconds of the display duration.
         */
        public float getAlpha() {
            long elapsed = System.currentTimeMillis() - receivedTime;
            // The 8000 threshold is the display duration minus the 2000 ms fade window. Example:
            // at elapsed 9000 the alpha is (10000-9000)/2000 = 0.5. These numbers must change
            // together with WARNING_DISPLAY_DURATION_MS.
            if (elapsed > 8000) {
                // The clamp keeps alpha at 0 instead of going negative if this is read after
                // expiry but before pruning.
                return Math.max(0.0f, (WARNING_DISPLAY_DURATION_MS - elapsed) / 2000.0f);
            }
            return 1.0f;
        }
    }
}
