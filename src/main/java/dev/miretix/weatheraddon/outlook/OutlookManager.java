package dev.miretix.weatheraddon.outlook;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.compat.SereneSeasonsCompat;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Manages SPC outlook generation and progression for the server.
 * 
 * <p>The outlook system tracks 7 days:
 * <ul>
 *   <li>Day 1-3: Categorical outlooks (TSTM, MRGL, SLGT, ENH, MDT, HIGH)</li>
 *   <li>Day 4-7: Probability outlooks (NONE, 15%, 30%)</li>
 * </ul>
 * </p>
 * 
 * <p>At midnight Minecraft time, outlooks progress:
 * <ul>
 *   <li>Day 2 → Day 1, Day 3 → Day 2, Day 4 → Day 3, Day 5 → Day 4, Day 6 → Day 5, Day 7 → Day 6</li>
 *   <li>New Day 7 is randomly generated</li>
 * </ul>
 * </p>
 */
public class OutlookManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String SAVE_FILE = "wxmc_outlook.json";
    
    public enum RiskCategory {
        NONE("NONE", 0xAAAAAA, 0.0f),
        TSTM("TSTM", 0xC0E8C0, 0.14f),
        MRGL("MRGL", 0x66A366, 0.88f),
        SLGT("SLGT", 0xFFE066, 1.15f),
        ENH("ENH", 0xFFA500, 1.55f),
        MDT("MDT", 0xFF0000, 2.0f),
        HIGH("HIGH", 0xFF00FF, 2.3f);
        
        private final String name;
        private final int color;
        private final float riskValue;
        
        RiskCategory(String name, int color, float riskValue) {
            this.name = name;
            this.color = color;
            this.riskValue = riskValue;
        }
        
        public String getName() { return name; }
        public int getColor() { return color; }
        public float getRiskValue() { return riskValue; }
        /**
         * Six upper-case hex digits with no prefix, for example 0xFFA500 becomes "FFA500".
         */
        public String getColorCode() { return String.format("%06X", color); }
        
        /**
         * HIGH maps to itself, so calling this repeatedly is safe at the top.
         */
        public RiskCategory upgrade() {
            return switch (this) {
                case NONE -> TSTM;
                case TSTM -> MRGL;
                case MRGL -> SLGT;
                case SLGT -> ENH;
                case ENH -> MDT;
                case MDT -> HIGH;
                case HIGH -> HIGH; // Already at max
            };
        }
        
        /**
         * Matches the display name, ignoring case, and returns null when nothing matches. The
         * setters turn null into NONE.
         */
        public static RiskCategory fromName(String name) {
            for (RiskCategory cat : values()) {
                if (cat.name.equalsIgnoreCase(name)) return cat;
            }
            return null;
        }
    }
    
    public enum ProbCategory {
        NONE("NONE", 0xAAAAAA),
        PROB_15("15%", 0xFFE066),
        PROB_30("30%", 0xFFA500);
        
        private final String name;
        private final int color;
        
        ProbCategory(String name, int color) {
            this.name = name;
            this.color = color;
        }
        
        public String getName() { return name; }
        public int getColor() { return color; }
        public String getColorCode() { return String.format("%06X", color); }
        
        /**
         * Same pattern as upgrade(): PROB_30 maps to itself.
         */
        public ProbCategory upgradeProb() {
            return switch (this) {
                case NONE -> PROB_15;
                case PROB_15 -> PROB_30;
                case PROB_30 -> PROB_30; // Already at max
            };
        }
        
        public static ProbCategory fromName(String name) {
            for (ProbCategory cat : values()) {
                // Accepts "15%" in any case, or the bare number "15" (exact match). It returns
                // null otherwise. For NONE both forms are "NONE".
                if (cat.name.equalsIgnoreCase(name) || cat.name.replace("%", "").equals(name)) return cat;
            }
            return null;
        }
    }
    
    // Outlook state
    private static RiskCategory day1 = RiskCategory.NONE;
    private static RiskCategory day2 = RiskCategory.NONE;
    private static RiskCategory day3 = RiskCategory.NONE;
    private static ProbCategory day4 = ProbCategory.NONE;
    private static ProbCategory day5 = ProbCategory.NONE;
    private static ProbCategory day6 = ProbCategory.NONE;
    private static ProbCategory day7 = ProbCategory.NONE;
    
    // Upgrade chances (0-100) for each day transition
    // Higher values = more likely to see weather (higher severity)
    private static int upgradeDay1 = 20;  // D1 severity chance at rollover
    private static int upgradeDay2 = 20;  // D2 severity chance at rollover
    private static int upgradeDay3 = 20;  // D3 severity chance at rollover
    private static int upgradeDay4 = 20;  // D4 severity chance at rollover
    private static int upgradeDay5 = 20;  // D5 severity chance at rollover
    private static int upgradeDay6 = 20;  // D6 severity chance at rollover
    
    // Day transition handling
    private static final long MIDNIGHT_TICKS = 18000L; // midnight in MC time
    private static final long TICKS_PER_DAY = 24000L;
    private static boolean rolledOverToday = false;
    private static long lastTickTime = -1;
    
    private static MinecraftServer server = null;
    private static Path savePath = null;
    
    // Global bypass toggle for testing - when true, mixin doesn't override atmospheric calculations
    private static boolean bypassMixin = false;
    
    // Manual mode - when true, PMWeather auto-updates are paused (for manual day control)
    private static boolean manualMode = false;
    
    // =========================================================================
    // SERENE SEASONS INTEGRATION
    // =========================================================================
    
    /** Interval for checking season changes (in ticks) */
    private static final int SEASON_CHECK_INTERVAL = 100; // ~5 seconds
    
    /** Counter for season check ticks */
    private static int seasonCheckCounter = 0;
    
    /**
     * Seasonal profile for outlook generation.
     * Controls upgrade chances and Day 7 weight distribution per sub-season.
     */
    public record SeasonalProfile(
            String name,
            // Upgrade chances (0-100) for D1-D6
            int upgradeDay1,
            int upgradeDay2,
            int upgradeDay3,
            int upgradeDay4,
            int upgradeDay5,
            int upgradeDay6,
            // Day 7 weights (should sum to 100)
            int day7NoneWeight,
            int day7Prob15Weight,
            int day7Prob30Weight
    ) {
        /** Total weight for Day 7 generation (should be 100) */
        public int totalDay7Weight() {
            // All shown profiles give 100. A profile summing to 0 or less would make
            // generateRandomDay7 throw.
            return day7NoneWeight + day7Prob15Weight + day7Prob30Weight;
        }
    }
    
    // Predefined seasonal profiles for each sub-season
    
    private static final SeasonalProfile EARLY_WINTER_PROFILE = new SeasonalProfile(
            "Early Winter",
            10, 10, 10, 5, 5, 5,  // Low upgrades
            96, 3, 1              // Very heavy NONE weight (96% chance)
    );
    
    private static final SeasonalProfile MID_WINTER_PROFILE = new SeasonalProfile(
            "Mid Winter",
            5, 5, 5, 2, 2, 2,     // Very low upgrades
            98, 1, 1              // Extremely heavy NONE weight (98% chance)
    );
    
    private static final SeasonalProfile LATE_WINTER_PROFILE = new SeasonalProfile(
            "Late Winter",
            15, 10, 10, 5, 5, 5,
            92, 5, 3              // Heavy NONE weight
    );
    
    private static final SeasonalProfile EARLY_SPRING_PROFILE = new SeasonalProfile(
            "Early Spring",
            25, 20, 20, 15, 15, 15,
            85, 10, 5
    );
    
    private static final SeasonalProfile MID_SPRING_PROFILE = new SeasonalProfile(
            "Mid Spring",
            40, 25, 25, 20, 20, 20,
            70, 20, 10
    );
    
    private static final SeasonalProfile LATE_SPRING_PROFILE = new SeasonalProfile(
            "Late Spring",
            35, 20, 20, 15, 15, 15,
            70, 20, 10
    );
    
    private static final SeasonalProfile EARLY_SUMMER_PROFILE = new SeasonalProfile(
            "Early Summer",
            25, 20, 20, 15, 15, 15,
            85, 10, 5
    );
    
    private static final SeasonalProfile MID_SUMMER_PROFILE = new SeasonalProfile(
            "Mid Summer",
            20, 15, 15, 10, 10, 10,
            85, 10, 5
    );
    
    private static final SeasonalProfile LATE_SUMMER_PROFILE = new SeasonalProfile(
            "Late Summer",
            20, 15, 15, 10, 10, 10,
            85, 10, 5
    );
    
    private static final SeasonalProfile EARLY_AUTUMN_PROFILE = new SeasonalProfile(
            "Early Autumn",
            20, 15, 15, 10, 10, 10,
            85, 10, 5
    );
    
    private static final SeasonalProfile MID_AUTUMN_PROFILE = new SeasonalProfile(
            "Mid Autumn",
            30, 15, 15, 10, 10, 10,
            85, 10, 5
    );
    
    private static final SeasonalProfile LATE_AUTUMN_PROFILE = new SeasonalProfile(
            "Late Autumn",
            15, 10, 10, 5, 5, 5,
            92, 5, 3
    );
    
    // Default profile when Serene Seasons is not loaded
    private static final SeasonalProfile DEFAULT_PROFILE = new SeasonalProfile(
            "Default",
            20, 20, 20, 20, 20, 20,
            85, 10, 5
    );
    
    // Current active profile (defaults to Default or first season detected)
    private static SeasonalProfile activeProfile = DEFAULT_PROFILE;
    
    // ==================== Lifecycle ====================
    
    /**
     * Called when a server starts - loads saved state and initializes tracking.
     */
    public static void init(MinecraftServer minecraftServer) {
        // Resets the tick tracking so that rollover state from a previous world does not carry
        // into this one.
        server = minecraftServer;
        rolledOverToday = false;
        lastTickTime = -1;
        seasonCheckCounter = 0;
        
        // Determine save path - per-world
        savePath = server.getWorldPath(LevelResource.ROOT).resolve(SAVE_FILE);
        
        // Load saved state
        load();
        
        // Initialize Serene Seasons integration if available
        if (SereneSeasonsCompat.isLoaded()) {
            // Set up season change callback
            SereneSeasonsCompat.setSeasonChangeCallback(OutlookManager::onSeasonChange);
            WXMCDebugLogger.info("[OUTLOOK] Serene Seasons integration enabled - seasonal profiles active");
        }
        
        WXMCDebugLogger.info("[OUTLOOK] Manager initialized, save path: {}", savePath);
    }
    
    /**
     * Called when a server stops - saves state and cleans up.
     */
    public static void shutdown() {
        if (server != null) {
            // Saves only if init ran, so a shutdown without init does not write.
            save();
        }
        server = null;
        savePath = null;
        
        // Reset Serene Seasons tracking
        SereneSeasonsCompat.resetTracking();
        // Only the Day 7 weights return to the default. The upgrade chances keep their last
        // values.
        activeProfile = DEFAULT_PROFILE;
        
        WXMCDebugLogger.info("[OUTLOOK] Manager shutdown");
    }
    
    /**
     * Called each server tick to check for day rollover.
     * 
     * Uses continuous day tracking (gameTime % 24000) to detect midnight crossings.
     * This handles the case where time may jump or
     * where /time set is used to advance past midnight.
     */
    public static void onServerTick(long gameTime) {
        if (server == null) return;
        
        long timeOfDay = gameTime % TICKS_PER_DAY;
        // On the first tick after init lastTickTime is -1, so lastTimeOfDay is -1 and no rollover
        // can fire. A crossing is only detected between two observed ticks.
        long lastTimeOfDay = lastTickTime >= 0 ? (lastTickTime % TICKS_PER_DAY) : -1;
        
        // Detect midnight crossing:
        // - We were before midnight (lastTimeOfDay < MIDNIGHT_TICKS)
        // - Now we're at or past midnight (timeOfDay >= MIDNIGHT_TICKS)
        // This catches normal progression AND time jumps past midnight
        if (!rolledOverToday && lastTimeOfDay >= 0 && lastTimeOfDay < MIDNIGHT_TICKS && timeOfDay >= MIDNIGHT_TICKS) {
            WXMCDebugLogger.info("[OUTLOOK] Midnight reached - triggering day rollover (gameTime={}, timeOfDay={}, lastTimeOfDay={})", 
                gameTime, timeOfDay, lastTimeOfDay);
            // Shift first, then set the flag, then save, so that the file holds the shifted days.
            performDayRollover();
            rolledOverToday = true;
            save();
        }
        
        // Reset the flag when the continuous time wrapped around (new day started)
        // This happens when timeOfDay has moved backwards relative to lastTimeOfDay
        if (lastTimeOfDay > timeOfDay) {
            WXMCDebugLogger.debug("[OUTLOOK] Time wrapped or moved backwards - resetting rollover flag (lastTimeOfDay={}, timeOfDay={})", 
                lastTimeOfDay, timeOfDay);
            rolledOverToday = false;
        }
        
        // Updated on every tick after both checks, so the next tick compares against this one.
        lastTickTime = gameTime;
        
        // Check for Serene Seasons sub-season changes
        // This allows the mod to dynamically adjust to seasonal weight profiles
        if (SereneSeasonsCompat.isLoaded()) {
            seasonCheckCounter++;
            // Checks the season once per 100 ticks. The counter only advances while Serene Seasons
            // is loaded.
            if (seasonCheckCounter >= SEASON_CHECK_INTERVAL) {
                seasonCheckCounter = 0;
                Level overworld = server.getLevel(Level.OVERWORLD);
                if (overworld != null) {
                    SereneSeasonsCompat.checkForSeasonChange(overworld);
                }
            }
        }
    }
    
    // ==================== Persistence ====================
    
    /**
     * Saves the current outlook state to JSON file.
     */
    public static void save() {
        if (savePath == null) return;
        
        try {
            JsonObject json = new JsonObject();
            // Stores the enum constant name (for example PROB_15), not the display name ("15%"),
            // because load() reads it back with valueOf.
            json.addProperty("day1", day1.name());
            json.addProperty("day2", day2.name());
            json.addProperty("day3", day3.name());
            json.addProperty("day4", day4.name());
            json.addProperty("day5", day5.name());
            json.addProperty("day6", day6.name());
            json.addProperty("day7", day7.name());
            json.addProperty("upgradeDay1", upgradeDay1);
            json.addProperty("upgradeDay2", upgradeDay2);
            json.addProperty("upgradeDay3", upgradeDay3);
            json.addProperty("upgradeDay4", upgradeDay4);
            json.addProperty("upgradeDay5", upgradeDay5);
            json.addProperty("upgradeDay6", upgradeDay6);
            
            // Writes to a sibling .tmp file and then moves it, so the save file is either the old
            // content or the complete new content. If the filesystem cannot do ATOMIC_MOVE, the
            // move throws IOException, which is logged, and the previous file stays in place.
            Path tempPath = savePath.resolveSibling(savePath.getFileName() + ".tmp");
            Files.writeString(tempPath, GSON.toJson(json));
            Files.move(tempPath, savePath, 
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
            
            WXMCDebugLogger.debug("[OUTLOOK] Saved outlook data to {}", savePath);
        } catch (IOException e) {
            WXMCWeatherAddon.LOGGER.error("[OUTLOOK] Failed to save outlook data: {}", e.getMessage());
        }
    }
    
    /**
     * Loads outlook state from JSON file.
     * If no save file exists, generates a random initial outlook.
     */
    public static void load() {
        // With no save path (before init) the outlook is still generated, but save() does nothing.
        if (savePath == null || !Files.exists(savePath)) {
            // No save file - generate initial random outlook
            WXMCDebugLogger.info("[OUTLOOK] No saved outlook data found, generating initial random outlook");
            generateInitialOutlook();
            save();
            return;
        }
        
        try {
            String content = Files.readString(savePath);
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            
            // valueOf throws on an unknown or differently cased constant name. The catch below
            // handles it, so fields read before the bad entry keep their loaded values and later
            // fields keep their current ones.
            if (json.has("day1")) day1 = RiskCategory.valueOf(json.get("day1").getAsString());
            if (day1 == null) day1 = RiskCategory.NONE;
            if (json.has("day2")) day2 = RiskCategory.valueOf(json.get("day2").getAsString());
            if (day2 == null) day2 = RiskCategory.NONE;
            if (json.has("day3")) day3 = RiskCategory.valueOf(json.get("day3").getAsString());
            if (day3 == null) day3 = RiskCategory.NONE;
            if (json.has("day4")) day4 = ProbCategory.valueOf(json.get("day4").getAsString());
            if (day4 == null) day4 = ProbCategory.NONE;
            if (json.has("day5")) day5 = ProbCategory.valueOf(json.get("day5").getAsString());
            if (day5 == null) day5 = ProbCategory.NONE;
            if (json.has("day6")) day6 = ProbCategory.valueOf(json.get("day6").getAsString());
            if (day6 == null) day6 = ProbCategory.NONE;
            if (json.has("day7")) day7 = ProbCategory.valueOf(json.get("day7").getAsString());
            if (day7 == null) day7 = ProbCategory.NONE;
            
            // Load upgrade chances (current values are kept if not present)
            if (json.has("upgradeDay1")) upgradeDay1 = json.get("upgradeDay1").getAsInt();
            if (json.has("upgradeDay2")) upgradeDay2 = json.get("upgradeDay2").getAsInt();
            if (json.has("upgradeDay3")) upgradeDay3 = json.get("upgradeDay3").getAsInt();
            if (json.has("upgradeDay4")) upgradeDay4 = json.get("upgradeDay4").getAsInt();
            if (json.has("upgradeDay5")) upgradeDay5 = json.get("upgradeDay5").getAsInt();
            if (json.has("upgradeDay6")) upgradeDay6 = json.get("upgradeDay6").getAsInt();
            
            WXMCDebugLogger.info("[OUTLOOK] Loaded outlook data: D1={}, D2={}, D3={}, D4={}, D5={}, D6={}, D7={}",
                day1.getName(), day2.getName(), day3.getName(), day4.getName(), day5.getName(), day6.getName(), day7.getName());
            
        } catch (Exception e) {
            WXMCWeatherAddon.LOGGER.error("[OUTLOOK] Failed to load outlook data: {}", e.getMessage());
        }
    }
    
    // ==================== Day Rollover ====================
    
    /**
     * Performs the midnight rollover: shifts all days and generates new Day 7.
     * Uses random chance based on configurable upgrade percentages.
     */
    private static void performDayRollover() {
        WXMCDebugLogger.info("[OUTLOOK] Day rollover triggered");
        
        // Store old values before shifting
        RiskCategory oldDay2 = day2;
        RiskCategory oldDay3 = day3;
        ProbCategory oldDay4 = day4;
        ProbCategory oldDay5 = day5;
        ProbCategory oldDay6 = day6;
        ProbCategory oldDay7 = day7;
        
        // Shift days: Day 2 → Day 1, Day 3 → Day 2, etc.
        // Use configurable upgrade chances to determine if severity shifts upward
        // Higher chance = more likely to see upgrade (higher severity weather)
        day1 = maybeUpgrade(oldDay2, upgradeDay1);
        day2 = maybeUpgrade(oldDay3, upgradeDay2);
        // Day 4 is rolled on the probability scale first and then mapped to a category, so the
        // upgradeDay3 chance acts on NONE/15%/30%.
        day3 = convertProbToRisk(maybeUpgradeProb(oldDay4, upgradeDay3));
        // Cap Day 3 at MDT (categorical outlooks don't go to HIGH on Day 3)
        if (day3 == RiskCategory.HIGH) {
            day3 = RiskCategory.MDT;
        }
        day4 = maybeUpgradeProb(oldDay5, upgradeDay4);
        day5 = maybeUpgradeProb(oldDay6, upgradeDay5);
        day6 = maybeUpgradeProb(oldDay7, upgradeDay6);
        
        // Generate new Day 7 probability
        day7 = generateRandomDay7();
        
        WXMCDebugLogger.info("[OUTLOOK] New outlook: D1={}, D2={}, D3={}, D4={}, D5={}, D6={}, D7={}",
            day1.getName(), day2.getName(), day3.getName(), day4.getName(), day5.getName(), day6.getName(), day7.getName());
    }
    
    /**
     * Generates a random initial outlook when no save file exists.
     */
    private static void generateInitialOutlook() {
        // Generate random categorical risks for days 1-3
        day1 = generateRandomRisk();
        day2 = generateRandomRisk();
        day3 = generateRandomRisk();
        // Cap Day 3 at MDT (categorical outlooks don't go to HIGH on Day 3)
        if (day3 == RiskCategory.HIGH) {
            day3 = RiskCategory.MDT;
        }
        
        // Generate random probabilities for days 4-7 (weighted towards NONE)
        day4 = generateRandomDay7();
        day5 = generateRandomDay7();
        day6 = generateRandomDay7();
        day7 = generateRandomDay7();
        
        WXMCDebugLogger.info("[OUTLOOK] Generated initial outlook: D1={}, D2={}, D3={}, D4={}, D5={}, D6={}, D7={}",
            day1.getName(), day2.getName(), day3.getName(), day4.getName(), day5.getName(), day6.getName(), day7.getName());
    }
    
    /**
     * Generates a random categorical risk for initial outlook.
     * Weighted to favor lower severity levels for more common weather days.
     */
    private static RiskCategory generateRandomRisk() {
        // Weighted random: higher chance of lower categories
        int roll = ThreadLocalRandom.current().nextInt(100);
        // Cumulative thresholds on a roll of 0-99. The width of each band is its chance, for
        // example 55-30 = 25% TSTM.
        if (roll < 30) return RiskCategory.NONE;      // 30% - No risk
        if (roll < 55) return RiskCategory.TSTM;      // 25% - Thunderstorm
        if (roll < 75) return RiskCategory.MRGL;      // 20% - Marginal
        if (roll < 87) return RiskCategory.SLGT;      // 12% - Slight
        if (roll < 95) return RiskCategory.ENH;       // 8% - Enhanced
        if (roll < 99) return RiskCategory.MDT;       // 4% - Moderate
        return RiskCategory.HIGH;                      // 1% - High (rarest)
    }
    
    /**
     * Generates a random Day 7 probability.
     * Uses configurable weights from the active seasonal profile.
     * Day 7 can only be NONE, 15%, or 30%.
     */
    private static ProbCategory generateRandomDay7() {
        int totalWeight = activeProfile.totalDay7Weight();
        // nextInt requires totalWeight > 0. Every shown profile sums to 100. The weights are
        // cumulative. With Mid Spring (70/20/10): a roll of 0-69 gives NONE, 70-89 gives 15%, and
        // 90-99 gives 30%.
        int roll = ThreadLocalRandom.current().nextInt(totalWeight);
        
        if (roll < activeProfile.day7NoneWeight()) {
            return ProbCategory.NONE;
        }
        if (roll < activeProfile.day7NoneWeight() + activeProfile.day7Prob15Weight()) {
            return ProbCategory.PROB_15;
        }
        return ProbCategory.PROB_30;
    }
    
    /**
     * Uses a percentage chance to determine if severity upgrades.
     * The base risk is preserved/shifted, but the severity can increase based on the chance.
     * 
     * @param baseRisk The risk being shifted
     * @param upgradeChance Percentage chance (0-100) that the severity upgrades
     * @return The possibly upgraded risk category
     */
    private static RiskCategory maybeUpgrade(RiskCategory baseRisk, int upgradeChance) {
        // Never upgrade FROM HIGH
        if (baseRisk == RiskCategory.HIGH) return baseRisk;
        
        // Roll for upgrade - higher chance = more likely to upgrade
        if (ThreadLocalRandom.current().nextInt(100) < upgradeChance) {
            RiskCategory upgraded = baseRisk.upgrade();
            WXMCDebugLogger.info("[OUTLOOK] Risk upgraded: {} -> {}", baseRisk.getName(), upgraded.getName());
            return upgraded;
        }
        return baseRisk;
    }
    
    /**
     * Uses a percentage chance to determine if probability upgrades.
     * 
     * @param baseProb The probability being shifted
     * @param upgradeChance Percentage chance (0-100) that the severity upgrades
     * @return The possibly upgraded probability category
     */
    private static ProbCategory maybeUpgradeProb(ProbCategory baseProb, int upgradeChance) {
        // Never upgrade FROM PROB_30
        if (baseProb == ProbCategory.PROB_30) return baseProb;
        
        // Roll for upgrade - higher chance = more likely to upgrade
        if (ThreadLocalRandom.current().nextInt(100) < upgradeChance) {
            ProbCategory upgraded = baseProb.upgradeProb();
            WXMCDebugLogger.info("[OUTLOOK] Prob upgraded: {} -> {}", baseProb.getName(), upgraded.getName());
            return upgraded;
        }
        return baseProb;
    }
    
    /**
     * Converts a probability category to a roughly equivalent risk category.
     * Used when Day 4 probability shifts to Day 3 risk.
     */
    private static RiskCategory convertProbToRisk(ProbCategory prob) {
        // The result is only NONE, SLGT or ENH, so a Day 4 value never reaches MDT or HIGH on Day
        // 3 through this path.
        return switch (prob) {
            case NONE -> RiskCategory.NONE;
            case PROB_15 -> RiskCategory.SLGT;   // 15% ~ SLGT
            case PROB_30 -> RiskCategory.ENH;    // 30% ~ ENH
        };
    }
    
    // ==================== Getters ====================
    
    public static RiskCategory getDay1() { return day1; }
    public static RiskCategory getDay2() { return day2; }
    public static RiskCategory getDay3() { return day3; }
    public static ProbCategory getDay4() { return day4; }
    public static ProbCategory getDay5() { return day5; }
    public static ProbCategory getDay6() { return day6; }
    public static ProbCategory getDay7() { return day7; }
    
    // ==================== Setters ====================
    
    public static void setDay1(RiskCategory risk) {
        // Each setter turns null into NONE and saves immediately.
        day1 = risk != null ? risk : RiskCategory.NONE;
        WXMCDebugLogger.info("[OUTLOOK] Day 1 set to: {}", day1.getName());
        save();
    }
    
    public static void setDay2(RiskCategory risk) {
        day2 = risk != null ? risk : RiskCategory.NONE;
        WXMCDebugLogger.info("[OUTLOOK] Day 2 set to: {}", day2.getName());
        save();
    }
    
    public static void setDay3(RiskCategory risk) {
        // Day 3 can be at most MDT (categorical outlooks don't go to HIGH on Day 3)
        if (risk == RiskCategory.HIGH) {
            risk = RiskCategory.MDT;
            WXMCDebugLogger.debug("[OUTLOOK] Day 3 cannot be HIGH, capping at MDT");
        }
        day3 = risk != null ? risk : RiskCategory.NONE;
        WXMCDebugLogger.info("[OUTLOOK] Day 3 set to: {}", day3.getName());
        save();
    }
    
    public static void setDay4(ProbCategory prob) {
        day4 = prob != null ? prob : ProbCategory.NONE;
        WXMCDebugLogger.info("[OUTLOOK] Day 4 set to: {}", day4.getName());
        save();
    }
    
    public static void setDay5(ProbCategory prob) {
        day5 = prob != null ? prob : ProbCategory.NONE;
        WXMCDebugLogger.info("[OUTLOOK] Day 5 set to: {}", day5.getName());
        save();
    }
    
    public static void setDay6(ProbCategory prob) {
        day6 = prob != null ? prob : ProbCategory.NONE;
        WXMCDebugLogger.info("[OUTLOOK] Day 6 set to: {}", day6.getName());
        save();
    }
    
    public static void setDay7(ProbCategory prob) {
        day7 = prob != null ? prob : ProbCategory.NONE;
        WXMCDebugLogger.info("[OUTLOOK] Day 7 set to: {}", day7.getName());
        save();
    }
    
    /**
     * Clears all outlook data to NONE.
     */
    public static void clearAll() {
        day1 = RiskCategory.NONE;
        day2 = RiskCategory.NONE;
        day3 = RiskCategory.NONE;
        day4 = ProbCategory.NONE;
        day5 = ProbCategory.NONE;
        day6 = ProbCategory.NONE;
        day7 = ProbCategory.NONE;
        WXMCDebugLogger.info("[OUTLOOK] All days cleared to NONE");
        save();
    }
    
    // ==================== Upgrade Chance Setters ====================
    
    /**
     * Sets the upgrade chance for a specific day's outlook.
     * The upgrade chance determines how often weather for that day can be upgraded
     * during rollover. Values are clamped to 0-100 (inclusive).
     * 
     * @param day Day number (1-6)
     * @param percent Percentage chance (0-100)
     */
    public static void setUpgradeChance(int day, int percent) {
        // Clamp value to valid range
        int value = Math.max(0, Math.min(100, percent));
        switch (day) {
            case 1 -> upgradeDay1 = value;
            case 2 -> upgradeDay2 = value;
            case 3 -> upgradeDay3 = value;
            case 4 -> upgradeDay4 = value;
            case 5 -> upgradeDay5 = value;
            case 6 -> upgradeDay6 = value;
            // An unknown day changes nothing and skips the save.
            default -> {
                WXMCDebugLogger.debug("[OUTLOOK] Invalid day for upgrade chance: {}", day);
                return;
            }
        }
        WXMCDebugLogger.info("[OUTLOOK] Day {} upgrade chance set to: {}%", day, value);
        save();
    }
    
    /**
     * Sets all upgrade chances to the same value.
     * Values 0-100 (inclusive).
     * 
     * @param percent Percentage chance (0-100)
     */
    public static void setAllUpgradeChances(int percent) {
        int value = Math.max(0, Math.min(100, percent));
        upgradeDay1 = value;
        upgradeDay2 = value;
        upgradeDay3 = value;
        upgradeDay4 = value;
        upgradeDay5 = value;
        upgradeDay6 = value;
        WXMCDebugLogger.info("[OUTLOOK] All upgrade chances set to: {}%", value);
        save();
    }
    
    /**
     * Gets the upgrade chance for a specific day (0-100).
     * @param day Day number (1-6)
     * @return The upgrade chance percentage, or 0 for an invalid day
     */
    public static int getUpgradeChance(int day) {
        return switch (day) {
            case 1 -> upgradeDay1;
            case 2 -> upgradeDay2;
            case 3 -> upgradeDay3;
            case 4 -> upgradeDay4;
            case 5 -> upgradeDay5;
            case 6 -> upgradeDay6;
            // Returns 0 for days outside 1-6, the same as a real 0% chance.
            default -> 0;
        };
    }
    
    /**
     * Gets the current active risk value (Day 1) for weather integration.
     */
    public static float getCurrentRiskValue() {
        return day1.getRiskValue();
    }
    
    /**
     * Gets the seasonally-adjusted risk value for weather integration.
     * Applies seasonal modifiers based on the current sub-season.
     * 
     * @param level Server level to check season
     * @return Seasonally-adjusted risk value
     */
    public static float getCurrentRiskValue(Level level) {
        float baseRisk = day1.getRiskValue();
        
        if (level == null || !SereneSeasonsCompat.isLoaded()) {
            return baseRisk;
        }
        
        float seasonalModifier = SereneSeasonsCompat.getSeasonalRiskModifier(level);
        // Multiplies, for example SLGT 1.15 × 0.5 = 0.575. The result can exceed HIGH's 2.3 when
        // the modifier is above 1.
        float modifiedRisk = baseRisk * seasonalModifier;
        
        // Log the applied modifier
        SereneSeasonsCompat.Season season = SereneSeasonsCompat.getCurrentSeason(level);
        if (season != null) {
            WXMCDebugLogger.debug("[OUTLOOK] Seasonal modifier applied: {} x {} ({}) = {}",
                baseRisk, seasonalModifier, season.name(), modifiedRisk);
        }
        
        return modifiedRisk;
    }
    
    /**
     * Checks if any weather is active (any day > NONE).
     */
    public static boolean hasActiveOutlook() {
        return day1 != RiskCategory.NONE || 
               day2 != RiskCategory.NONE || 
               day3 != RiskCategory.NONE ||
               day4 != ProbCategory.NONE ||
               day5 != ProbCategory.NONE ||
               day6 != ProbCategory.NONE ||
               day7 != ProbCategory.NONE;
    }
    
    /**
     * Forces a day rollover.
     */
    public static void forceRollover() {
        // Unlike the midnight path, this does not set the rollover flag and does not save. The
        // shifted days persist only on the next save.
        performDayRollover();
    }
    
    /**
     * Returns whether the mixin bypass is active.
     */
    public static boolean shouldBypassMixin() {
        return bypassMixin;
    }
    
    /**
     * Sets whether the mixin bypass is active.
     */
    public static void setBypassMixin(boolean bypass) {
        bypassMixin = bypass;
    }
    
    // ==================== Manual Mode Control ====================
    
    /**
     * Returns whether manual mode is active.
     * When manual mode is active, PMWeather's auto-updates are disabled.
     */
    public static boolean isManualMode() {
        return manualMode;
    }
    
    /**
     * Enable manual mode - pauses PMWeather auto-updates.
     */
    public static void enableManualMode() {
        if (!manualMode) {
            manualMode = true;
            WXMCDebugLogger.info("[OUTLOOK] Manual mode enabled - PMWeather auto-updates disabled");
            WXMCDebugLogger.info("[OUTLOOK] Use '/outlook auto' to re-enable automatic updates");
        }
    }
    
    /**
     * Disable manual mode - resumes PMWeather auto-updates.
     */
    public static void disableManualMode() {
        if (manualMode) {
            manualMode = false;
            WXMCDebugLogger.info("[OUTLOOK] Manual mode disabled - PMWeather auto-updates enabled");
        }
    }
    
    /**
     * Maps a risk value to a categorical RiskCategory using fixed thresholds.
     * 
     * @param riskValue The risk value (0.0 to ~2.3)
     * @return The matching RiskCategory
     */
    public static RiskCategory riskValueToCategory(float riskValue) {
        // Thresholds halfway between neighbouring categories' risk values
        if (riskValue > 2.15f) return RiskCategory.HIGH;   // >2.15 -> HIGH (2.3)
        if (riskValue > 1.775f) return RiskCategory.MDT;   // 1.775-2.15 -> MDT (2.0)
        if (riskValue > 1.35f) return RiskCategory.ENH;    // 1.35-1.775 -> ENH (1.55)
        if (riskValue > 1.015f) return RiskCategory.SLGT;  // 1.015-1.35 -> SLGT (1.15)
        if (riskValue > 0.51f) return RiskCategory.MRGL;   // 0.51-1.015 -> MRGL (0.88)
        if (riskValue > 0.07f) return RiskCategory.TSTM;   // 0.07-0.51 -> TSTM (0.14)
        return RiskCategory.NONE;                          // <0.07 -> NONE (0.0)
    }
    
    // =========================================================================
    // SERENE SEASONS INTEGRATION METHODS
    // =========================================================================
    
    /**
     * Called when the sub-season changes.
     * Applies the corresponding seasonal profile to weather weights.
     */
    private static void onSeasonChange(SereneSeasonsCompat.SeasonChangeInfo info) {
        if (info.previousSubSeason() == null) {
            // Initial sub-season detection - apply profile without "change" messaging
            WXMCDebugLogger.info("[OUTLOOK] Initial sub-season detected: {} - applying seasonal profile", info.newSubSeason());
        } else {
            WXMCDebugLogger.info("[OUTLOOK] Sub-season changed from {} to {} - applying new seasonal profile",
                info.previousSubSeason(), info.newSubSeason());
        }
        
        applySeasonalProfile(info.newSubSeason());
    }
    
    /**
     * Applies a seasonal profile based on the current sub-season.
     * Updates upgrade chances and Day 7 weight distribution.
     */
    public static void applySeasonalProfile(SereneSeasonsCompat.SubSeason subSeason) {
        if (subSeason == null) {
            activeProfile = DEFAULT_PROFILE;
            WXMCDebugLogger.info("[OUTLOOK] Applied DEFAULT seasonal profile");
        } else {
            // The switch covers every sub-season, so any non-null value selects a profile.
            activeProfile = switch (subSeason) {
                case EARLY_WINTER -> EARLY_WINTER_PROFILE;
                case MID_WINTER -> MID_WINTER_PROFILE;
                case LATE_WINTER -> LATE_WINTER_PROFILE;
                case EARLY_SPRING -> EARLY_SPRING_PROFILE;
                case MID_SPRING -> MID_SPRING_PROFILE;
                case LATE_SPRING -> LATE_SPRING_PROFILE;
                case EARLY_SUMMER -> EARLY_SUMMER_PROFILE;
                case MID_SUMMER -> MID_SUMMER_PROFILE;
                case LATE_SUMMER -> LATE_SUMMER_PROFILE;
                case EARLY_AUTUMN -> EARLY_AUTUMN_PROFILE;
                case MID_AUTUMN -> MID_AUTUMN_PROFILE;
                case LATE_AUTUMN -> LATE_AUTUMN_PROFILE;
            };
        }
        
        // Overwrites every upgrade chance, including ones set by command, each time a profile is
        // applied.
        applyProfileValues(activeProfile);
    }
    
    /**
     * Applies a profile's upgrade chances and saves the result.
     */
    private static void applyProfileValues(SeasonalProfile profile) {
        // Apply profile to upgrade chances
        upgradeDay1 = profile.upgradeDay1();
        upgradeDay2 = profile.upgradeDay2();
        upgradeDay3 = profile.upgradeDay3();
        upgradeDay4 = profile.upgradeDay4();
        upgradeDay5 = profile.upgradeDay5();
        upgradeDay6 = profile.upgradeDay6();
        
        WXMCDebugLogger.info("[OUTLOOK] Applied {} profile - Upgrade chances: D1={}%, D2={}%, D3={}%, D4={}%, D5={}%, D6={}%",
            profile.name(),
            upgradeDay1, upgradeDay2, upgradeDay3, upgradeDay4, upgradeDay5, upgradeDay6);
        WXMCDebugLogger.info("[OUTLOOK] Day7 generation weights: NONE={}%, 15%={}%, 30%={}%",
            profile.day7NoneWeight(), profile.day7Prob15Weight(), profile.day7Prob30Weight());
        
        // Save the updated profile
        save();
    }
    
    /**
     * Gets the currently active seasonal profile.
     */
    public static SeasonalProfile getActiveProfile() {
        return activeProfile;
    }
    
    /**
     * Manually applies the current season's profile.
     * Useful when the profile needs to be refreshed.
     * 
     * @param level Server level to check current season
     */
    public static void applyCurrentSeasonProfile(Level level) {
        if (!SereneSeasonsCompat.isLoaded() || level == null) {
            return;
        }
        
        SereneSeasonsCompat.SubSeason currentSubSeason = SereneSeasonsCompat.getCurrentSubSeason(level);
        // A null sub-season leaves the current profile in place, whereas
        // applySeasonalProfile(null) would switch to the default.
        if (currentSubSeason != null) {
            applySeasonalProfile(currentSubSeason);
        }
    }
}
