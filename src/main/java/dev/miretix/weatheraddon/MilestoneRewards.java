/*
 * Loads tornado-count milestones from a JSON config file into a static map from count to command
 * list, and runs those commands through the server's command dispatcher when a player's count
 * crosses a milestone. loadRewards first writes a default file if none exists, then reads the
 * "enabled" and "rewards" keys; if loading fails it falls back to a smaller hard-coded set.
 * checkMilestones reads the shared map and flag, so loadRewards or reloadRewards must have run for
 * any reward to fire. Until then the map is empty and nothing fires. getMilestones and
 * getNextMilestone answer queries against the same map.
 */
package dev.miretix.weatheraddon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.miretix.weatheraddon.util.WXMCFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class MilestoneRewards {
    
    private static final String REWARDS_FILENAME = "milestone-rewards.json";
    /**
     * Pretty printing only affects the default file written by createDefaultConfig; reading goes
     * through JsonParser.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    // Milestone rewards data
    private static Map<Integer, List<String>> milestoneRewards = new HashMap<>();
    /**
     * This flag is assigned only when the file has an "enabled" key, so a reload from a file
     * without that key keeps the previous value.
     */
    private static boolean rewardsEnabled = true;
    
    /**
     * Load milestone rewards from configuration file
     */
    public static void loadRewards() {
        File configFile = WXMCFiles.getWXMCConfigDir().resolve(REWARDS_FILENAME).toFile();
        
        // Create default config if it doesn't exist
        if (!configFile.exists()) {
            // If the default file cannot be written, the error is only logged and the file still
            // does not exist. Opening it below then throws, and the outer catch installs the
            // hard-coded defaults.
            createDefaultConfig(configFile);
        }
        
        try (InputStreamReader reader = new InputStreamReader(
                new FileInputStream(configFile), StandardCharsets.UTF_8)) {
            
            // If the root is not a JSON object, this throws and the whole load falls back to
            // createDefaultRewards. Note that "enabled" may already have been applied by then only
            // if parsing got past this point.
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            
            // Load enable flag
            if (data.has("enabled")) {
                rewardsEnabled = data.get("enabled").getAsBoolean();
            }
            
            // Load milestone rewards
            milestoneRewards.clear();
            // The map is cleared before this check, so a file with no "rewards" key leaves no
            // milestones at all rather than keeping old ones.
            if (data.has("rewards")) {
                // A "rewards" value that is not an object throws here, and the outer catch
                // replaces everything with the defaults.
                JsonObject rewards = data.getAsJsonObject("rewards");
                for (Map.Entry<String, JsonElement> entry : rewards.entrySet()) {
                    try {
                        // Keys must be decimal integers. For example, "10" becomes 10, while "ten"
                        // throws NumberFormatException and only that entry is skipped with a
                        // warning.
                        int count = Integer.parseInt(entry.getKey());
                        List<String> commands = new ArrayList<>();
                        
                        JsonElement value = entry.getValue();
                        if (value.isJsonArray()) {
                            // Multiple commands
                            JsonArray array = value.getAsJsonArray();
                            for (JsonElement item : array) {
                                // An item that Gson cannot read as a string throws something other
                                // than NumberFormatException. That escapes the inner catch and
                                // sends the whole load to the defaults.
                                commands.add(item.getAsString());
                            }
                        } else if (value.isJsonPrimitive()) {
                            // Single command
                            commands.add(value.getAsString());
                        } else {
                            // JSON null and object values are skipped without adding an entry, so
                            // such a milestone never fires.
                            WXMCWeatherAddon.LOGGER.warn("Unexpected value type for milestone '{}'", entry.getKey());
                            continue;
                        }
                        
                        // Keys that parse to the same number, such as "10" and "010", share one
                        // map slot, and the entry read later replaces the earlier one.
                        milestoneRewards.put(count, commands);
                        WXMCWeatherAddon.LOGGER.debug("Loaded {} milestone reward with {} commands", count, commands.size());
                        
                    } catch (NumberFormatException e) {
                        WXMCWeatherAddon.LOGGER.warn("Invalid milestone count '{}' in rewards config", entry.getKey());
                    }
                }
            }
            
            WXMCWeatherAddon.LOGGER.info("Loaded {} milestone rewards from configuration", milestoneRewards.size());
            
        } catch (Exception e) {
            // This catches every failure from this method, including a missing or unreadable file
            // and malformed JSON.
            WXMCWeatherAddon.LOGGER.error("Failed to load milestone rewards configuration", e);
            // The fallback set has milestones 1, 10 and 50, and each of them only broadcasts a
            // message; none of them gives items.
            createDefaultRewards();
        }
    }
    
    /**
     * Create default configuration file
     */
    private static void createDefaultConfig(File configFile) {
        // Only IOException is caught. mkdirs reports failure by returning false, which shows up
        // later when the FileOutputStream cannot be opened.
        try {
            // Ensure config directory exists
            configFile.getParentFile().mkdirs();
            
            JsonObject root = new JsonObject();
            // The loader never reads "_comment"; only "enabled" and "rewards" are used.
            // checkMilestones substitutes %player% in every command.
            root.addProperty("_comment", "WXMC Tornado Counter - Milestone Rewards Configuration. Use %player% as placeholder for player name.");
            root.addProperty("enabled", true);
            
            JsonObject rewards = new JsonObject();
            
            // Example milestone rewards
            JsonArray milestone1 = new JsonArray();
            // Commands are stored without a leading slash. The doubled backslash keeps a JSON
            // unicode escape in the command text, so the tellraw text parser is the one that
            // decodes it.
            milestone1.add("tellraw @a [{\"text\":\"\\u26c8 \",\"color\":\"gold\"},{\"text\":\"%player% spotted their first tornado!\",\"color\":\"yellow\"}]");
            milestone1.add("playsound minecraft:entity.lightning_bolt.thunder master %player% ~ ~ ~ 1.0 1.0");
            // Milestone counts are written as string keys because JSON object keys are strings;
            // loadRewards parses them back into integers.
            rewards.add("1", milestone1);
            
            JsonArray milestone10 = new JsonArray();
            milestone10.add("tellraw @a [{\"text\":\"\\u26c8 \",\"color\":\"gold\"},{\"text\":\"%player% is now a Storm Chaser! (10 tornadoes)\",\"color\":\"aqua\"}]");
            milestone10.add("give %player% minecraft:elytra 1");
            milestone10.add("give %player% minecraft:firework_rocket 64");
            rewards.add("10", milestone10);
            
            JsonArray milestone50 = new JsonArray();
            milestone50.add("tellraw @a [{\"text\":\"\\u26c8 \",\"color\":\"gold\"},{\"text\":\"%player% is now a Tornado Hunter! (50 tornadoes)\",\"color\":\"light_purple\"}]");
            milestone50.add("give %player% minecraft:diamond 10");
            milestone50.add("give %player% minecraft:emerald 5");
            rewards.add("50", milestone50);
            
            JsonArray milestone100 = new JsonArray();
            milestone100.add("tellraw @a [{\"text\":\"\\u26c8 \",\"color\":\"gold\"},{\"text\":\"%player% is now a Storm Master! (100 tornadoes)\",\"color\":\"red\"}]");
            milestone100.add("give %player% minecraft:netherite_ingot 3");
            milestone100.add("effect give %player% minecraft:luck 3600 1");
            rewards.add("100", milestone100);
            
            JsonArray milestone500 = new JsonArray();
            milestone500.add("tellraw @a [{\"text\":\"\\u26c8 \",\"color\":\"gold\"},{\"text\":\"%player% has achieved legendary status! (500 tornadoes)\",\"color\":\"gold\"}]");
            milestone500.add("give %player% minecraft:nether_star 1");
            rewards.add("500", milestone500);
            
            root.add("rewards", rewards);
            
            try (OutputStreamWriter writer = new OutputStreamWriter(
                    new FileOutputStream(configFile), StandardCharsets.UTF_8)) {
                // Writes the whole tree at once. If this throws, the catch below only logs it, and
                // a partial file may be left on disk for the next load to fail on.
                GSON.toJson(root, writer);
            }
            
            WXMCWeatherAddon.LOGGER.info("Created default milestone rewards configuration at {}", 
                    configFile.getAbsolutePath());
            
        } catch (IOException e) {
            WXMCWeatherAddon.LOGGER.error("Failed to create default milestone rewards configuration", e);
        }
    }
    
    /**
     * Create default rewards if config loading fails
     */
    private static void createDefaultRewards() {
        milestoneRewards.clear();
        // Arrays.asList gives fixed-size lists. That is fine here because the command lists are
        // only iterated, never changed.
        milestoneRewards.put(1, Arrays.asList(
            "tellraw @a [{\"text\":\"\\u26c8 \",\"color\":\"gold\"},{\"text\":\"%player% spotted their first tornado!\",\"color\":\"yellow\"}]"
        ));
        milestoneRewards.put(10, Arrays.asList(
            "tellraw @a [{\"text\":\"\\u26c8 \",\"color\":\"gold\"},{\"text\":\"%player% is now a Storm Chaser! (10 tornadoes)\",\"color\":\"aqua\"}]"
        ));
        milestoneRewards.put(50, Arrays.asList(
            "tellraw @a [{\"text\":\"\\u26c8 \",\"color\":\"gold\"},{\"text\":\"%player% is now a Tornado Hunter! (50 tornadoes)\",\"color\":\"light_purple\"}]"
        ));
        
        WXMCWeatherAddon.LOGGER.info("Created {} default milestone rewards", milestoneRewards.size());
    }
    
    /**
     * Check if a player has reached a milestone and execute rewards
     */
    public static void checkMilestones(ServerPlayer player, int oldCount, int newCount) {
        // When rewards are disabled, nothing fires, and counts keep changing in PlayerData without
        // any rewards.
        if (!rewardsEnabled) {
            return;
        }
        
        // With no server there is no command dispatcher to run commands through, so the check is
        // skipped.
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        
        // Check each milestone
        for (Map.Entry<Integer, List<String>> entry : milestoneRewards.entrySet()) {
            int milestoneCount = entry.getKey();
            List<String> commands = entry.getValue();
            
            // Check if player just reached this milestone
            if (oldCount < milestoneCount && newCount >= milestoneCount) {
                WXMCWeatherAddon.LOGGER.info("Player {} reached milestone: {} tornadoes", 
                        player.getName().getString(), milestoneCount);
                
                // Execute all commands for this milestone
                for (String command : commands) {
                    // Every occurrence of %player% is replaced literally with the player's display
                    // name string.
                    String processedCommand = command.replace("%player%", player.getName().getString());
                    
                    // Each command has its own try, so one failing command is logged and the rest
                    // still run. Commands run with the server's own command source, not the
                    // player's.
                    try {
                        // Execute command as server
                        server.getCommands().performPrefixedCommand(
                            server.createCommandSourceStack(), 
                            processedCommand
                        );
                        WXMCWeatherAddon.LOGGER.debug("Executed milestone command: {}", processedCommand);
                    } catch (Exception e) {
                        WXMCWeatherAddon.LOGGER.error("Failed to execute milestone command '{}' for player {}: {}", 
                                processedCommand, player.getName().getString(), e.getMessage());
                    }
                }
            }
        }
    }
    
    /**
     * Get all defined milestones
     */
    public static Set<Integer> getMilestones() {
        // Returns the live key view of the map. loadRewards refills the same map in place, so the
        // view follows reloads, and removing a key through it removes that reward.
        return milestoneRewards.keySet();
    }
    
    /**
     * Check if milestone rewards are enabled
     */
    public static boolean isEnabled() {
        return rewardsEnabled;
    }
    
    /**
     * Get the next milestone for a player
     */
    public static Integer getNextMilestone(int currentCount) {
        // Returns the smallest milestone above the count. For example, with {1, 10, 50}, a count
        // of 10 gives 50, and a count of 50 gives null, meaning there is no milestone left.
        return milestoneRewards.keySet().stream()
                .filter(milestone -> milestone > currentCount)
                .min(Integer::compareTo)
                .orElse(null);
    }
    
    /**
     * Reload milestone rewards configuration
     */
    public static void reloadRewards() {
        WXMCWeatherAddon.LOGGER.info("Reloading milestone rewards configuration...");
        // Reloading is a plain reload: the map is cleared and refilled in place, and the enabled
        // flag changes only if the file has that key.
        loadRewards();
    }
}
