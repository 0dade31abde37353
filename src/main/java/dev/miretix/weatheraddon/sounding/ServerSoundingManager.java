package dev.miretix.weatheraddon.sounding;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import dev.miretix.weatheraddon.Config;
import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.network.SoundingNetworkHandler;
import dev.miretix.weatheraddon.outlook.OutlookManager;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Server-side sounding selection.
 * <p>
 * Loads the sounding files from {@code config/wxmc/soundings/<RISK>/*.json}, picks one every
 * {@code change_interval_minutes} (from the folder of the current risk when {@code match_risk} is
 * on or a risk override is set, otherwise from all folders) and sends it to every player. The
 * current risk is the {@code /wxmc changerisk} override when set, else PMWeather's risk as the
 * outlook drives it (OutlookManager, through SoundingRiskMixin).
 */
public class ServerSoundingManager {

    private static final Gson GSON = new Gson();
    private static final String SOUNDINGS_FOLDER = "wxmc/soundings";
    /** onServerTick runs once a second (every 20 ticks). */
    private static final int SECONDS_PER_MINUTE = 60;

    /**
     * Risk categories, one sounding folder each. Folder names must fit the 16 characters the sync
     * packet allows.
     */
    public enum RiskCategory {
        TSTM("TSTM"),
        MRGL("MRGL"),
        SLGT("SLGT"),
        ENH("ENH"),
        MDT("MDT"),
        HIGH("HIGH");

        private final String folderName;

        RiskCategory(String folderName) {
            this.folderName = folderName;
        }

        /**
         * The folder under config/wxmc/soundings/ holding this category's files; also the name
         * shown and accepted by /wxmc changerisk.
         */
        public String getFolderName() {
            return folderName;
        }
    }

    private static MinecraftServer server = null;
    private static final Map<RiskCategory, List<SoundingData>> soundings = new EnumMap<>(RiskCategory.class);
    private static SoundingData currentSounding = null;
    private static RiskCategory currentRisk = null;
    private static RiskCategory riskOverride = null;
    private static int secondsSinceChange = 0;

    // ==================== Lifecycle ====================

    /**
     * Called when the server has started: loads the files and picks the first sounding.
     */
    public static void init(MinecraftServer minecraftServer) {
        server = minecraftServer;
        loadSoundings();
        forceUpdate();
    }

    /**
     * Called when the server stops: drops every loaded sounding, the selection and the override.
     */
    public static void shutdown() {
        server = null;
        soundings.clear();
        currentSounding = null;
        currentRisk = null;
        riskOverride = null;
        secondsSinceChange = 0;
    }

    /**
     * Called once a second by SoundingManager; picks a new sounding when the interval is up.
     */
    public static void onServerTick() {
        if (server == null) return;
        secondsSinceChange++;
        // The interval is counted in calls: 5 minutes means 300 calls. A value of 0 or less makes
        // every call pick again.
        if (secondsSinceChange >= Config.getSoundingChangeIntervalMinutes() * SECONDS_PER_MINUTE) {
            forceUpdate();
        }
    }

    /**
     * Picks a sounding now, sends it to every player and restarts the interval.
     */
    public static void forceUpdate() {
        if (server == null) return;
        // The counter restarts even when nothing is selected, so an empty selection also waits a
        // full interval before trying again.
        secondsSinceChange = 0;

        SoundingData previous = currentSounding;
        selectSounding();

        // A clear is only broadcast when a sounding was showing before; with nothing before and
        // nothing now, no packet is sent.
        if (currentSounding != null) {
            SoundingNetworkHandler.broadcastSounding(currentSounding, currentRisk);
        } else if (previous != null) {
            SoundingNetworkHandler.broadcastClear();
        }
        // ThermodynamicEngineMixin reads SoundingFetcher; on an integrated server the client's
        // copy is the same one, on a dedicated server nothing else fills it.
        if (server.isDedicatedServer()) {
            SoundingFetcher.setSounding(currentSounding, currentRisk != null ? currentRisk.getFolderName() : null);
        }
    }

    /**
     * Reloads every sounding file and picks a sounding from the new set.
     */
    public static void reload() {
        loadSoundings();
        forceUpdate();
    }

    /**
     * Sends the current sounding (or a clear when there is none) to one player, e.g. on join.
     */
    public static void syncToPlayer(ServerPlayer player) {
        SoundingNetworkHandler.sendSounding(player, currentSounding, currentRisk);
    }

    // ==================== Loading ====================

    /**
     * Reads config/wxmc/soundings/&lt;RISK&gt;/*.json into the per-category lists. A file that
     * cannot be read, is not valid sounding JSON or has no levels is skipped and logged.
     */
    private static void loadSoundings() {
        // The lists are cleared before the enabled check, so a reload after turning soundings off
        // drops the files loaded earlier.
        soundings.clear();
        if (!Config.isRealWorldSoundingsEnabled()) {
            WXMCDebugLogger.info("[SOUNDING] Real-world soundings disabled - no files loaded");
            return;
        }

        Path root = FMLPaths.CONFIGDIR.get().resolve(SOUNDINGS_FOLDER);
        for (RiskCategory category : RiskCategory.values()) {
            List<SoundingData> list = new ArrayList<>();
            // The list is registered before the folder is created, so a category whose folder
            // fails still has an empty entry.
            soundings.put(category, list);
            Path folder = root.resolve(category.getFolderName());
            try {
                Files.createDirectories(folder);
            } catch (IOException e) {
                WXMCWeatherAddon.LOGGER.error("[SOUNDING] Could not create folder {}: {}", folder, e.getMessage());
                continue;
            }

            List<Path> files = new ArrayList<>();
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder, "*.json")) {
                stream.forEach(files::add);
            } catch (IOException e) {
                WXMCWeatherAddon.LOGGER.error("[SOUNDING] Could not list {}: {}", folder, e.getMessage());
                continue;
            }
            // Directory listing order is unspecified, so the files are sorted by path to keep load
            // order the same between runs.
            files.sort(null);

            for (Path file : files) {
                SoundingData data;
                try (Reader reader = Files.newBufferedReader(file)) {
                    data = GSON.fromJson(reader, SoundingData.class);
                } catch (IOException | JsonParseException e) {
                    WXMCWeatherAddon.LOGGER.warn("[SOUNDING] Skipping malformed sounding file {}: {}", file, e.getMessage());
                    continue;
                }
                // fromJson can give null as well as an object without levels; both are skipped.
                if (data == null || !data.isValid()) {
                    WXMCWeatherAddon.LOGGER.warn("[SOUNDING] Skipping sounding file {}: no levels", file);
                    continue;
                }
                data.setSourceFile(file.getFileName().toString(), folder.toString());
                list.add(data);
                if (Config.shouldLogSoundingDebug()) {
                    WXMCDebugLogger.debug("[SOUNDING DEBUG] Loaded {} ({}): {} levels",
                        file.getFileName(), category.getFolderName(), data.getLevelCount());
                }
            }
        }

        WXMCDebugLogger.info("[SOUNDING] Loaded {} sounding files from {}", getTotalSoundingCount(), root);
    }

    // ==================== Selection ====================

    /**
     * Sets currentSounding and currentRisk: a random file of the risk's category when an override
     * is set or match_risk is on, else a random file of any category. Null when soundings are off or none fit.
     */
    private static void selectSounding() {
        currentSounding = null;
        currentRisk = null;
        if (!Config.isRealWorldSoundingsEnabled()) {
            return;
        }

        // An override is an admin's explicit choice, so it applies even without match_risk.
        if (riskOverride != null || Config.shouldMatchSoundingToRisk()) {
            RiskCategory risk = riskOverride != null ? riskOverride : calculateRisk();
            currentRisk = risk;
            // An empty or missing folder leaves currentSounding null but keeps currentRisk, so the
            // debug log below can name the risk.
            List<SoundingData> list = soundings.getOrDefault(risk, List.of());
            if (!list.isEmpty()) {
                currentSounding = list.get(ThreadLocalRandom.current().nextInt(list.size()));
            }
        } else {
            // The pick is uniform over all files, not over folders. Example: TSTM 2, MRGL 0, SLGT
            // 3 gives a total of 5. Index 3 skips TSTM (3 - 2 = 1), skips the empty MRGL, and
            // lands on SLGT's file 1.
            int total = getTotalSoundingCount();
            if (total > 0) {
                int index = ThreadLocalRandom.current().nextInt(total);
                // EnumMap iterates in enum order, so the same index always maps to the same file
                // for the same loaded set.
                for (Map.Entry<RiskCategory, List<SoundingData>> entry : soundings.entrySet()) {
                    if (index < entry.getValue().size()) {
                        currentSounding = entry.getValue().get(index);
                        currentRisk = entry.getKey();
                        break;
                    }
                    index -= entry.getValue().size();
                }
            }
        }

        // Both branches set currentRisk whenever they set currentSounding, so currentRisk is
        // non-null here.
        if (currentSounding != null) {
            WXMCDebugLogger.info("[SOUNDING] Selected {} sounding: {} ({})",
                currentRisk.getFolderName(), currentSounding.getStationId(), currentSounding.getSourceFileName());
        } else if (Config.shouldLogSoundingDebug()) {
            WXMCDebugLogger.debug("[SOUNDING DEBUG] No sounding available for risk {}",
                currentRisk != null ? currentRisk.getFolderName() : "any");
        }
    }

    /**
     * PMWeather's risk as the mod sets it: the overworld's risk value from OutlookManager (what
     * SoundingRiskMixin makes Sounding.getRisk return), as a category. NONE maps to TSTM, the
     * lowest folder.
     */
    private static RiskCategory calculateRisk() {
        // server.overworld() is safe to call here because selection only runs after forceUpdate's
        // server null check.
        float riskValue = OutlookManager.getCurrentRiskValue(server.overworld());
        OutlookManager.RiskCategory category = OutlookManager.riskValueToCategory(riskValue);
        // Apart from NONE, valueOf needs OutlookManager's category names to match these constants
        // exactly. Any other name throws IllegalArgumentException.
        RiskCategory risk = category == OutlookManager.RiskCategory.NONE
            ? RiskCategory.TSTM
            : RiskCategory.valueOf(category.name());
        if (Config.shouldLogSoundingDebug()) {
            WXMCDebugLogger.debug("[SOUNDING DEBUG] Risk value {} -> {}", riskValue, risk.getFolderName());
        }
        return risk;
    }

    // ==================== Getters ====================

    /**
     * The sounding in use, or null when none is loaded or selected.
     */
    public static SoundingData getCurrentSounding() {
        return currentSounding;
    }

    /**
     * The risk category of the current selection, or null before the first selection.
     */
    public static RiskCategory getCurrentRisk() {
        return currentRisk;
    }

    /**
     * Number of sounding files loaded across all categories.
     */
    public static int getTotalSoundingCount() {
        int total = 0;
        for (List<SoundingData> list : soundings.values()) {
            total += list.size();
        }
        return total;
    }

    /**
     * Number of sounding files loaded for one category.
     */
    public static int getSoundingCount(RiskCategory category) {
        return soundings.getOrDefault(category, List.of()).size();
    }

    // ==================== Risk override ====================

    /**
     * The /wxmc changerisk override, or null when the computed risk is used.
     */
    public static RiskCategory getRiskOverride() {
        return riskOverride;
    }

    /**
     * Sets the risk override and picks a sounding of that category right away.
     */
    public static void setRiskOverride(RiskCategory risk) {
        riskOverride = risk;
        // risk must not be null (getFolderName would throw); clearRiskOverride removes the
        // override.
        WXMCDebugLogger.info("[SOUNDING] Risk override set to {}", risk.getFolderName());
        forceUpdate();
    }

    /**
     * Whether a risk override is active.
     */
    public static boolean hasRiskOverride() {
        return riskOverride != null;
    }

    /**
     * Clears the risk override and picks a sounding for the computed risk right away.
     */
    public static void clearRiskOverride() {
        riskOverride = null;
        WXMCDebugLogger.info("[SOUNDING] Risk override cleared");
        forceUpdate();
    }
}
