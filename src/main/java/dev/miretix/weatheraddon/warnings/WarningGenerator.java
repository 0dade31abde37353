/*
 * Turns a tracked storm's stage, energy, wind speed and type into a warning level, then renders
 * that level as chat text. Levels come from two paths: wind-speed tiers for supercells at stage 3
 * or above, and otherwise an estimated reflectivity compared against four dBZ thresholds. The
 * chosen level then selects a header, hazard wording, colors and one of several text templates,
 * whose angle-bracket placeholders and bracketed markers are filled from storm data and world
 * time. Filled templates carry &-codes and #RRGGBB prefixes that parseFormattedText turns into
 * styled components. All methods are static and keep no state between calls.
 */
package dev.miretix.weatheraddon.warnings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Generates NWS-style warning messages and determines warning levels
 * based on storm characteristics
 */
public class WarningGenerator {

    // Minimum dBZ thresholds for warning evaluation (simulated radar reflectivity)
    private static final float DBZ_STATEMENT = 43.0F;
    /**
     * Thresholds are checked from highest to lowest, so each level covers the band from its value
     * up to the next one. Through the curve in calculatePeakDBZ, 43, 52, 62 and 65 dBZ correspond
     * to intensities of roughly 0.32, 0.57, 0.98 and 1.14.
     */
    private static final float DBZ_SVR_WARNING = 52.0F;
    private static final float DBZ_SVR_PDS = 62.0F;
    private static final float DBZ_SVR_DESTRUCTIVE = 65.0F;

    /**
     * Calculate storm intensity from tracked storm data
     */
    public static float calculateIntensity(TrackedStorm storm) {
        // Each stage maps onto its own band, so intensity rises across stages. Stage 1 with energy
        // 50 gives 0.1 + 0.5 × 0.7 = 0.45, and stage 2 with energy 100 gives 1.2. Stage 3 adds
        // windspeed/100 to 1.2, so 100 mph gives 2.2. Any other stage uses a squared term: energy
        // 100 gives 0.1 and energy 50 gives 0.025. Division is by 100f, so the integer inputs are
        // not truncated.
        int stage = storm.getStage();
        int energy = storm.getEnergy();
        int windspeed = storm.getWindspeed();

        // Base intensity from stage
        return switch (stage) {
            case 1 -> 0.1f + (energy / 100f) * 0.7f;     // 0.1-0.8
            case 2 -> 0.8f + (energy / 100f) * 0.4f;     // 0.8-1.2
            case 3 -> 1.2f + (windspeed / 100f);          // 1.2+
            default -> (energy / 100f) * (energy / 100f) * 0.1f;  // Weak storm fade
        };
    }

    /**
     * Estimate peak reflectivity (dBZ) based on storm intensity
     * using a square-root based curve scaled to 60 dBZ.
     */
    public static float calculatePeakDBZ(TrackedStorm storm) {
        float intensity = calculateIntensity(storm);

        // The curve is 60 × (1.5 × √(intensity/2))^0.65. Intensity 0.45 gives √0.225 ≈ 0.474, then
        // × 1.5 ≈ 0.711, then ^0.65 ≈ 0.80, so about 48 dBZ, which falls in the STATEMENT band.
        // Intensity 1.2 gives about 66 dBZ, above the destructive threshold. Intensity 0 gives 0,
        // and the result keeps growing as intensity grows.
        double coreIntensity = 1.5 * Math.sqrt(intensity / 2.0);
        double localDBZ = Math.pow(coreIntensity, 0.65);

        return (float)(localDBZ * 60.0d);
    }

    /**
     * Calculate warning level for a storm
     */
    public static WarningLevel calculateWarningLevel(TrackedStorm storm) {
        // Null storms and every type other than 0 yield NONE. Type 0 goes to
        // calculateSupercellWarning, which picks tornado tiers from stage 3 upward and dBZ tiers
        // below it.
        if (storm == null) return WarningLevel.NONE;

        int type = storm.getStormType();

        // Only type 0 (supercell) produces warnings here
        return switch (type) {
            case 0 -> calculateSupercellWarning(storm);
            case 1 -> WarningLevel.NONE;
            case 2 -> WarningLevel.NONE;
            default -> WarningLevel.NONE;
        };
    }

    /**
     * Calculate tornado-specific warning level
     */
    public static WarningLevel calculateTornadoLevel(TrackedStorm storm) {
        // Shares the type-0 gate with calculateWarningLevel but returns NONE below stage 3 instead
        // of falling back to dBZ tiers. For a type-0 storm at stage 3 or above, both methods give
        // the same tier.
        if (storm == null) return WarningLevel.NONE;
        if (storm.getStormType() != 0) return WarningLevel.NONE;
        if (storm.getStage() < 3) return WarningLevel.NONE;

        return calculateTornadoWarningLevel(storm);
    }

    /**
     * Calculate severe thunderstorm level
     */
    public static WarningLevel calculateSevereLevel(TrackedStorm storm) {
        if (storm == null) return WarningLevel.NONE;

        int type = storm.getStormType();
        if (type != 0) return WarningLevel.NONE;

        // This never switches to tornado tiers, even at stage 3. A stage-3 storm with non-negative
        // windspeed has intensity at least 1.2, about 66 dBZ, so it lands in SVR_DESTRUCTIVE.
        float dbz = calculatePeakDBZ(storm);

        // The first match is the strongest band. Stage 2 at energy 0 has intensity 0.8, about 58
        // dBZ, and gets SVR_WARNING. It reaches SVR_PDS from energy about 46 and SVR_DESTRUCTIVE
        // from about 85.
        if (dbz >= DBZ_SVR_DESTRUCTIVE) return WarningLevel.SVR_DESTRUCTIVE;
        if (dbz >= DBZ_SVR_PDS) return WarningLevel.SVR_PDS;
        if (dbz >= DBZ_SVR_WARNING) return WarningLevel.SVR_WARNING;
        if (dbz >= DBZ_STATEMENT) return WarningLevel.STATEMENT;

        return WarningLevel.NONE;
    }

    /**
     * Calculate warning level for supercell storms
     */
    private static WarningLevel calculateSupercellWarning(TrackedStorm storm) {
        // Stage 3 and above: tornado warning tiers
        int stage = storm.getStage();

        // Stage 3 or above skips reflectivity entirely, so wind speed alone decides the tier even
        // when the dBZ estimate would be low.
        if (stage >= 3) {
            return calculateTornadoWarningLevel(storm);
        }

        // Non-tornadic supercell warnings
        float dbz = calculatePeakDBZ(storm);

        // Uses the same descending dBZ ladder as calculateSevereLevel. Stage 1 tops out at
        // intensity 0.8, about 58 dBZ, so it reaches STATEMENT from energy about 32 and
        // SVR_WARNING from about 68, but never SVR_PDS. A stage outside 1 to 3 with energy 100
        // gives intensity 0.1, about 29.5 dBZ, and stays NONE.
        if (dbz >= DBZ_SVR_DESTRUCTIVE) return WarningLevel.SVR_DESTRUCTIVE;
        if (dbz >= DBZ_SVR_PDS) return WarningLevel.SVR_PDS;
        if (dbz >= DBZ_SVR_WARNING) return WarningLevel.SVR_WARNING;
        if (dbz >= DBZ_STATEMENT) return WarningLevel.STATEMENT;

        return WarningLevel.NONE;
    }

    /**
     * Calculate tornado warning level based on storm properties
     *
     * Tiers by wind speed:
     * - 166+ mph: Tornado Emergency
     * - 111+ mph: Tornado Warning PDS
     * - 40+ mph: Tornado Warning, observed
     * - otherwise: Tornado Warning, radar indicated
     */
    private static WarningLevel calculateTornadoWarningLevel(TrackedStorm storm) {
        // Tiers depend only on windspeed, checked from the top. 180 mph gives TOR_EMERGENCY, 150
        // gives TOR_PDS and 60 gives TOR_CONFIRMED. Anything under 40, including 0 or negative
        // values, ends at TOR_INDICATED.
        int windspeed = storm.getWindspeed();

        if (windspeed >= 166) {
            return WarningLevel.TOR_EMERGENCY;
        }

        if (windspeed >= 111) {
            return WarningLevel.TOR_PDS;
        }

        if (windspeed >= 40) {
            return WarningLevel.TOR_CONFIRMED;
        }


        // No tornado on the ground and no wind yet
        if (storm.getTornadoOnGroundTicks() <= 0 && windspeed <= 0) {

            return WarningLevel.TOR_INDICATED;
        }

        return WarningLevel.TOR_INDICATED;
    }

    /**
     * Calculate squall line warning level
     */
    private static WarningLevel calculateSquallLineWarning(TrackedStorm storm) {
        // Squall lines usually get warnings based on associated cell intensity
        return WarningLevel.NONE;
    }

    /**
     * Calculate tropical cyclone warning level
     */
    private static WarningLevel calculateCycloneWarning(TrackedStorm storm) {
        // Maps wind straight onto the severe-thunderstorm tiers and skips SVR_PDS. 40 mph or more
        // gives SVR_DESTRUCTIVE, 25 to 39 gives SVR_WARNING, 15 to 24 gives STATEMENT, and
        // anything lower gives NONE.
        int windspeed = storm.getWindspeed();

        if (windspeed >= 40) return WarningLevel.SVR_DESTRUCTIVE;
        if (windspeed >= 25) return WarningLevel.SVR_WARNING;
        if (windspeed >= 15) return WarningLevel.STATEMENT;

        return WarningLevel.NONE;
    }

    /**
     * Estimate hail size category based on storm characteristics
     */
    public static String estimateHailSize(TrackedStorm storm) {
        // Gated by isSupercell() rather than the getStormType() value the level methods test. A
        // storm failing it yields "Unknown", and a supercell outside stages 1 to 3 yields "None".
        if (!storm.isSupercell()) return "Unknown";

        int stage = storm.getStage();
        int energy = storm.getEnergy();

        return switch (stage) {
            case 3 -> "Baseball or larger";
            // Stage-2 energy splits into thirds: 0 to 33 is Quarter, 34 to 66 is Golf ball, and 67
            // and up is Tennis ball. The 34 and 67 cut points match the energy gates in
            // shouldMentionTornadoPossible and shouldMentionTornadoLikely.
            case 2 -> {
                if (energy < 34) yield "Quarter";
                else if (energy < 67) yield "Golf ball";
                else yield "Tennis ball";
            }
            // Stage 1 splits at 50 and 75, so energy 60 gives "Penny to nickel". These exact
            // strings are the keys getHailSizeInches matches, so renaming one here sends it to
            // that method's default inch value.
            case 1 -> {
                if (energy < 50) yield "Pea to marble";
                else if (energy < 75) yield "Penny to nickel";
                else yield "Quarter";
            }
            default -> "None";
        };
    }

    /**
     * Determine whether to mention tornado possible in warning
     */
    public static boolean shouldMentionTornadoPossible(TrackedStorm storm) {
        // True only for a supercell currently at exactly stage 2 whose max stage is at least 3 and
        // whose energy is 34 or more. Energy 50 qualifies as possible but not likely.
        return storm.isSupercell() &&
                storm.getStage() == 2 &&
                storm.getMaxStage() >= 3 &&
                storm.getEnergy() >= 34;
    }

    /**
     * Determine if tornado is likely based on storm characteristics
     */
    public static boolean shouldMentionTornadoLikely(TrackedStorm storm) {
        // Uses the same gate with energy 67 or more, so every storm that passes here also passes
        // shouldMentionTornadoPossible. Callers test this one first so the stronger wording wins.
        return storm.isSupercell() &&
                storm.getStage() == 2 &&
                storm.getMaxStage() >= 3 &&
                storm.getEnergy() >= 67;
    }

    /**
     * Get warning modifiers based on storm characteristics
     */
    public static List<String> getWarningModifiers(TrackedStorm storm) {
        return new ArrayList<>();
    }

    /**
     * Generate a complete NWS-style warning message
     */
    public static Component generateWarningMessage(TrackedStorm storm,
             WarningLevel level) {
        // Appends header, newline and hazard description to one root component, then any modifier
        // lines, then for tornado levels a newline plus precautionary actions, in that order.
        MutableComponent message = Component.empty();

        // Warning header
        message.append(getWarningHeader(level));
        message.append(Component.literal("\n"));

        // Hazard description
        message.append(getHazardDescription(storm, level));

        // Warning modifiers
        List<String> modifiers = getWarningModifiers(storm);
        for (String modifier : modifiers) {
            message.append(Component.literal("\n"));
            message.append(Component.literal(modifier)
                    .withStyle(ChatFormatting.YELLOW));
        }

        // Precautionary actions
        if (level.isTornadoWarning()) {
            // Precautionary lines are added only for levels that WarningLevel reports as tornado
            // warnings. Other levels end after the hazard description or modifiers.
            message.append(Component.literal("\n"));
            message.append(getPrecautionaryActions(level));
        }

        return message;
    }

    /**
     * Get header for warning
     */
    private static Component getWarningHeader(WarningLevel level) {
        // Only TOR_INDICATED and TOR_CONFIRMED use this lookup, and both come out red. The other
        // cases hard-code their color. A level without a case, such as NONE, yields an empty
        // header, so the message starts with the newline.
        ChatFormatting color = getChatFormatting(level);
        return switch (level) {
            case SVR_DESTRUCTIVE -> Component.literal("--SEVERE THUNDERSTORM WARNING - DESTRUCTIVE--")
                    .withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD);
            case SVR_PDS -> Component.literal("--SEVERE THUNDERSTORM WARNING - PDS--")
                    .withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD);
            case SVR_WARNING -> Component.literal("--SEVERE THUNDERSTORM WARNING--")
                    .withStyle(ChatFormatting.BOLD, ChatFormatting.YELLOW);
            case STATEMENT -> Component.literal("--SPECIAL WEATHER STATEMENT--")
                    .withStyle(ChatFormatting.BOLD, ChatFormatting.GRAY);

            // Tornado warning tiers
            case TOR_INDICATED -> Component.literal("--TORNADO WARNING - RADAR INDICATED--")
                    .withStyle(ChatFormatting.BOLD, color);
            case TOR_CONFIRMED -> Component.literal("--TORNADO WARNING--")
                    .withStyle(ChatFormatting.BOLD, color);
            case TOR_PDS -> Component.literal("*** TORNADO WARNING - PARTICULARLY DANGEROUS SITUATION ***")
                    .withStyle(ChatFormatting.BOLD, ChatFormatting.LIGHT_PURPLE);
            case TOR_EMERGENCY -> Component.literal("*** TORNADO EMERGENCY ***")
                    .withStyle(ChatFormatting.BOLD, ChatFormatting.DARK_PURPLE);

            default -> Component.empty();
        };
    }

    /**
     * Get hazard description text
     */
    private static Component getHazardDescription(TrackedStorm storm,
                                                  WarningLevel level) {
        MutableComponent desc = Component.empty();

        // Direction and both speeds are read once and reused in whichever branch runs. Speeds
        // print as MPH first and then blocks per hour.
        String direction = storm.getMovementDirectionString();
        int speedBPH = storm.getMovementSpeedBlocksPerMCHour();
        int speedMPH = storm.getMovementSpeedMPH();

        if (level.isTornadoWarning()) {
            // The article "A" precedes every tornado description, so TOR_CONFIRMED reads "A
            // confirmed tornado was detected...". The trailing \n puts the HAZARD label on its own
            // line.
            desc.append(Component.literal(String.format("A %s was detected near your area, moving %s at %d MPH / %d BPH.\n", getTornadoDescription(level), direction, speedMPH, speedBPH))
                    .withStyle(ChatFormatting.WHITE));

            desc.append(Component.literal("HAZARD: ")
                    .withStyle(ChatFormatting.RED));
            desc.append(Component.literal(getHazardText(storm, level))
                    .withStyle(ChatFormatting.WHITE));

        } else if (level.isSevereThunderstormWarning()) {
            desc.append(Component.literal(String.format("A severe thunderstorm was detected near your area, moving %s at %d MPH / %d BPH.\n", direction, speedMPH, speedBPH))
                    .withStyle(ChatFormatting.WHITE));

            // Hail size comes from estimateHailSize, so a storm that is not a supercell prints
            // "Unknown size hail".
            String hailSize = estimateHailSize(storm);
            desc.append(Component.literal("HAZARD: ")
                    .withStyle(ChatFormatting.GOLD));
            desc.append(Component.literal(String.format("%s size hail and damaging winds.", hailSize))
                    .withStyle(ChatFormatting.WHITE));

            // Likely is tested first because it implies possible. The else-if keeps the message to
            // a single tornado line.
            if (shouldMentionTornadoLikely(storm)) {
                desc.append(Component.literal("\nA TORNADO IS LIKELY with this storm.")
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
            } else if (shouldMentionTornadoPossible(storm)) {
                desc.append(Component.literal("\nA TORNADO IS POSSIBLE with this storm.")
                        .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD));
            }

        } else {
            // Any level that is neither a tornado nor a severe-thunderstorm warning gets fixed
            // wording with no movement, speed or hail details.
            desc.append(Component.literal("Strong thunderstorm activity detected. ")
                    .withStyle(ChatFormatting.WHITE));
            desc.append(Component.literal("Small hail and gusty winds possible.")
                    .withStyle(ChatFormatting.GRAY));
        }

        return desc;
    }

    /**
     * Get tornado description based on warning level
     */
    private static String getTornadoDescription(WarningLevel level) {
        // Fills the %s in the tornado branch of getHazardDescription, which always supplies the
        // article "A" before it.
        return switch (level) {
            case TOR_INDICATED -> "severe thunderstorm capable of producing a tornado";
            case TOR_CONFIRMED -> "confirmed tornado";
            case TOR_PDS -> "LARGE AND EXTREMELY DANGEROUS tornado";
            case TOR_EMERGENCY -> "VIOLENT TORNADO";
            default -> "tornado";
        };
    }

    /**
     * Get detailed hazard text based on warning level
     */
    private static String getHazardText(TrackedStorm storm, WarningLevel level) {
        int windspeed = storm.getWindspeed();

        // Observed tiers embed the raw windspeed with no floor applied, so TOR_CONFIRMED at 55 mph
        // reads "winds up to 55 mph". TOR_INDICATED uses fixed text with no number.
        return switch (level) {
            case TOR_INDICATED -> "Strong rotation indicated on radar. A tornado may be forming.";
            case TOR_CONFIRMED -> String.format("Tornado with winds up to %d mph. Damage to trees and structures expected.", windspeed);
            case TOR_PDS -> String.format("Large dangerous tornado with winds up to %d mph. SEVERE DAMAGE EXPECTED.", windspeed);
            case TOR_EMERGENCY -> String.format("Violent, unsurvivable tornado with winds up to %d mph. COMPLETE DESTRUCTION expected.", windspeed);
            default -> "Severe weather threat.";
        };
    }

    /**
     * Get precautionary actions text based on warning level
     */
    private static Component getPrecautionaryActions(WarningLevel level) {
        // TOR_INDICATED and TOR_CONFIRMED share the same action text. The two highest tiers get
        // their own wording and, below, light purple instead of red.
        String actions = switch (level) {
            case TOR_INDICATED ->
                    "TAKE COVER NOW! Move to a basement or interior room on the lowest floor of a sturdy building.";

            case TOR_CONFIRMED ->
                    "TAKE COVER NOW! Move to a basement or interior room on the lowest floor of a sturdy building.";

            case TOR_PDS ->
                    "THIS IS A LIFE-THREATENING SITUATION! TAKE COVER NOW! Move immediately to a basement or storm shelter.";

            case TOR_EMERGENCY ->
                    "To protect your life, TAKE COVER NOW! This is an EXTREMELY DANGEROUS and LIFE-THREATENING SITUATION!";

            default -> "Monitor conditions and be prepared to take shelter.";
        };

        ChatFormatting color;
        if (level == WarningLevel.TOR_EMERGENCY ||
            level == WarningLevel.TOR_PDS) {
            color = ChatFormatting.LIGHT_PURPLE;
        } else {
            color = ChatFormatting.RED;
        }

        // The whole action text is one literal, so the color and bold cover all of it.
        return Component.literal(actions)
                .withStyle(color, ChatFormatting.BOLD);
    }

    /**
     * Get appropriate color for the warning level
     */
    public static ChatFormatting getChatFormatting(WarningLevel level) {
        // Public lookup shared with getWarningHeader. SVR_DESTRUCTIVE and SVR_PDS share gold,
        // TOR_INDICATED and TOR_CONFIRMED share red, and levels without a case fall back to white.
        return switch (level) {
            case TOR_INDICATED, TOR_CONFIRMED -> ChatFormatting.RED;
            case TOR_PDS -> ChatFormatting.LIGHT_PURPLE;
            case TOR_EMERGENCY -> ChatFormatting.DARK_PURPLE;
            case SVR_DESTRUCTIVE -> ChatFormatting.GOLD;
            case SVR_PDS -> ChatFormatting.GOLD;
            case SVR_WARNING -> ChatFormatting.YELLOW;
            case STATEMENT -> ChatFormatting.GRAY;
            default -> ChatFormatting.WHITE;
        };
    }

    /**
     * Generate a short warning notification
     */
    public static Component generateShortNotification(TrackedStorm storm,
                                                      WarningLevel level) {
        // Returns only the compact chat line, so the zero time and day passed on below do not
        // appear in the result.
        return generateChatAlert(storm, level);
    }

    /**
     * Generate Minecraft chat alert message
     *
     * <p>
     * This overload uses world time 0 and day 0; use the overload taking
     * world time and day for accurate warning times.
     * </p>
     */
    public static Component generateChatAlert(TrackedStorm storm,
                                              WarningLevel level) {
        // With 0 ticks, the template built along the way would show 6:00 AM and Day 0. That
        // template is discarded, and the returned chat line carries no time.
        return generateChatAlert(storm, level, 0L, 0L);
    }

    /**
     * Alert data class holding all alert information
     */
    public static class WarningAlertData {
        /**
         * Immutable bundle returned by generateChatAlertWithData. It holds the styled chat line,
         * the filled template text for client-side rendering, the RGB int used to color the chat
         * line, and the id also embedded in the click event.
         */
        public final Component chatMessage;
        public final String rawTemplate;
        public final int color;
        public final String warningId;

        public WarningAlertData(Component chatMessage, String rawTemplate, int color, String warningId) {
            this.chatMessage = chatMessage;
            this.rawTemplate = rawTemplate;
            this.color = color;
            this.warningId = warningId;
        }
    }

    /**
     * Generate unique warning ID based on storm ID and applied warning level
     */
    public static String generateWarningId(long stormId, WarningLevel level) {
        // Ids are deterministic: storm 42 at TOR_PDS gives "storm_42_TOR_PDS". Repeat calls for
        // the same storm and level yield the same id, while a change of level yields a new one.
        return "storm_" + stormId + "_" + level.name();
    }

    /**
     * Generate chat alert with full alert template data
     * Use this version to pass world time for accurate Minecraft warning end-time calculation
     *
     * @param storm The tracked storm
     * @param level The applied warning level
     * @param worldTime The current server world time in Minecraft ticks
     */
    public static WarningAlertData generateChatAlertWithData(TrackedStorm storm,
                                                             WarningLevel level,
                                                             long worldTime,
                                                             long worldDay) {
        // Defaults isInsidePolygon to true, so the chat line says "for your location".
        return generateChatAlertWithData(storm, level, worldTime, worldDay, true);
    }

    /**
     * Generate a chat alert for the provided warning level. The
     * `isInsidePolygon` flag selects "for your location" or "near your location" wording.
     */
    public static WarningAlertData generateChatAlertWithData(TrackedStorm storm,
                                                             WarningLevel level,
                                                             long worldTime,
                                                             long worldDay,
                                                             boolean isInsidePolygon) {
        // Get compact warning text for the chat line
        String warningText = getCompactWarningText(level, isInsidePolygon);
        // The same RGB value colors the chat line and is stored in the result. The template text
        // is filled separately and carries its own color codes.
        int color = getWarningHexColor(level);
        String warningId = generateWarningId(storm.getId(), level);

        // Build the filled template for client-side rendering using shared method
        String rawTemplate = getFilledTemplate(storm, level, worldTime, worldDay);

        // Create message with warning text in color and suggest-command click event
        MutableComponent warningPart = Component.literal(warningText)
                .withStyle(Style.EMPTY
                        .withColor(TextColor.fromRgb(color))
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "wxmc:warning:" + warningId)));

        // Add "(Hover for Information)" in gray without click event
        MutableComponent hoverHint = Component.literal(" (Hover for Information)")
                .withStyle(Style.EMPTY.withColor(ChatFormatting.GRAY));

        // Clicking the colored part uses SUGGEST_COMMAND to put "wxmc:warning:" plus the id into
        // the chat input. The gray hint is a sibling under an empty root, not a child of the
        // warning part, so it inherits neither that color nor the click event.
        Component chatMessage = Component.empty().append(warningPart).append(hoverHint);

        return new WarningAlertData(chatMessage, rawTemplate, color, warningId);
    }

    /**
     * Generate chat alert with storm time data
     * Builds the warning notification with a colored warning line and a suggest-command click event
     *
     * @param storm The tracked storm
     * @param level The applied warning level
     * @param worldTime The current server world time in Minecraft ticks
     */
    public static Component generateChatAlert(TrackedStorm storm,
                                              WarningLevel level,
                                              long worldTime,
                                              long worldDay) {
        // Discards the template, color and id. Callers that need them use
        // generateChatAlertWithData instead.
        return generateChatAlertWithData(storm, level, worldTime, worldDay).chatMessage;
    }

    /**
     * Build filled template string for client-side rendering
     * Contains all formatting codes and variable placeholders replaced with actual values
     */
    public static String getFilledTemplate(TrackedStorm storm,
                                             WarningLevel level,
                                             long worldTime,
                                             long worldDay) {
        // Generate the template with placeholders
        String template = getWarningTemplate(storm, level);

        // Format the current world time for display
        String timeStr = formatMinecraftTime(worldTime);

        // Calculate warning end times
        String expiryTime30Min = formatMinecraftTime(worldTime + 500L);   // 500 ticks = 30 minutes
        // formatMinecraftTime treats 1000 ticks as one displayed hour, so +500 and +1000 move the
        // shown clock by 30 and 60 minutes. worldTime 0 shows 6:00 AM, with expiries of 6:30 AM
        // and 7:00 AM.
        String expiryTime1Hour = formatMinecraftTime(worldTime + 1000L);  // 1000 ticks = 1 hour

        // Build the message by replacing all placeholders
        String coords = String.format("(%.0f, %.0f)", storm.getPosition().x, storm.getPosition().z);
        // Every value is computed before any replacement, so each one is derived once even when
        // its placeholder appears several times. Coordinates use %.0f, so x 120.6 and z -45.2
        // print as "(121, -45)".
        String direction = storm.getMovementDirectionString();
        int velocityBPH = storm.getMovementSpeedBlocksPerMCHour();
        int velocityMPH = storm.getMovementSpeedMPH();
        String source = getSourceText(storm, level);
        String tornadoStatus = getTornadoStatusText(level);
        String hazard = getHazardTextForTemplate(storm, level);
        String hailSize = getHailSizeInches(storm);
        // The wind shown is never below the level's floor. An SVR_WARNING storm at 20 mph prints
        // 60, while at 75 mph it prints 75. Tornado levels have a floor of 0, so a non-negative
        // raw value shows unchanged.
        int windSpeed = Math.max(storm.getWindspeed(), getMinWindForLevel(level));

        // Replace all placeholders including end-time variations with actual Minecraft time
        template = template.replace("<time>", timeStr);
        // Support "<time + 30 minutes>" placeholder
        template = template.replace("<time + 30 minutes>", expiryTime30Min);
        // Support "<time + 1 hour>" placeholder used in some templates
        template = template.replace("<time + 1 hour>", expiryTime1Hour);

        // Replace <day> with world day
        template = template.replace("<day>", String.valueOf(worldDay));

        // Replacements are plain substring swaps applied to every occurrence, one after another.
        // "<time>" could go first because it needs ">" right after "time", so it never matched
        // inside "<time + 1 hour>".
        template = template.replace("<coordinates>", coords);
            // Support legacy misspelling in some templates
            template = template.replace("<coordiates>", coords);
        template = template.replace("<direction>", direction);
        // <v> takes blocks per hour and <mph> takes miles per hour. A placeholder missing from the
        // chosen template is left alone by replace, so shared code can fill every template.
        template = template.replace("<v>", String.valueOf(velocityBPH));
        template = template.replace("<mph>", String.valueOf(velocityMPH));
        template = template.replace("<source>", source);
        // Hail and wind threat sources depend on the storm, not the level. Each reads OBSERVED
        // whenever its matching spotter flag is set.
        template = template.replace("<hail_threat_source>", getHailThreatSourceText(storm));
        template = template.replace("<wind_threat_source>", getWindThreatSourceText(storm));
        template = template.replace("<tornado_status>", tornadoStatus);
        template = template.replace("<hazard>", hazard);
        // <hail> becomes an inch string. A storm that is not a supercell gives "Unknown" and
        // prints the default 0.50 inch.
        template = template.replace("<hail>", hailSize);
        // Replace wind placeholder with calculated wind speed
        template = template.replace("<wind>", String.valueOf(windSpeed));

        // Handle tornado possible section explicitly to ensure proper display
        if (shouldMentionTornadoPossible(storm) && !level.isTornadoWarning()) {
            // Tornado is possible but not a warning - show the section if it exists in template
            template = template.replace("[TORNADO_POSSIBLE_SECTION]",
                    "&fRemain alert for a possible tornado! Tornadoes can develop quickly\n&ffrom severe thunderstorms. If you spot a tornado go at once into the\n&fbasement or small central room in a sturdy structure.");
            // Replace the threat line too
            template = template.replace("[TORNADO_LINE]",
                    "&fTORNADO...POSSIBLE");
        } else {
            // Remove the tornado possible section and trailing newline if present
            template = template.replace("[TORNADO_POSSIBLE_SECTION]\n\n", "");
            // Removal runs longest pattern first. In the SVR templates the marker sits between
            // "&r\n\n" and "\n\n&fFor your...", so removing it with its two newlines leaves one
            // blank line instead of two. The shorter forms catch a marker followed by one newline
            // or at the very end. Tornado levels always take this branch.
            template = template.replace("[TORNADO_POSSIBLE_SECTION]\n", "");
            template = template.replace("[TORNADO_POSSIBLE_SECTION]", "");
            // Remove the tornado line too if no tornado
            template = template.replace("[TORNADO_LINE]\n", "");
            // "[TORNADO_LINE]\n" is removed with its newline, so the threat list closes up with no
            // gap. Tornado and statement templates contain neither marker, so both branches leave
            // them unchanged.
            template = template.replace("[TORNADO_LINE]", "");
        }

        // The returned text still holds &-codes and its leading #RRGGBB color. parseFormattedText
        // turns it into styled components.
        return template;
    }

    /**
     * Generate NWS-style formatted hover text with colored formatting and variable substitution
     * Builds the complete formatted NWS template with actual storm and time values
     * Uses &-codes for colors: &f=white, &a=green, &c=red, &e=yellow, &6=gold, &d=purple, &5=dark_purple, &k=magic
     * Uses Newline for proper formatting as NWS text
     *
     * Supports &-codes and #RRGGBB hex codes. Text before any code has no color set.
     *
     * @param storm The tracked storm information
     * @param level The warning level determining the message category
     * @param worldTime The current server world time in Minecraft ticks
     * @return Formatted Component with NWS warning and colors based on &-codes and hex colors
     */
    @SuppressWarnings("unused")
    private static Component generateNWSHoverText(TrackedStorm storm,
                                                   WarningLevel level,
                                                   long worldTime,
                                                   long worldDay) {
        // Generate the filled template using the core formatting method
        String filledTemplate = getFilledTemplate(storm, level, worldTime, worldDay);

        // Parse the filled template into styled text runs based on &-codes and hex colors
        return parseFormattedText(filledTemplate);
    }

    /**
     * Get appropriate NWS template for the warning level
     * Uses Minecraft &-color code formatting
     */
    private static String getWarningTemplate(TrackedStorm storm, WarningLevel level) {
        // SVR_PDS maps to the CONSIDERABLE template. Any level without a case, NONE included,
        // falls back to the statement template.
        return switch (level) {
            case TOR_EMERGENCY -> getTornadoEmergencyTemplate();
            case TOR_PDS -> getTornadoPDSTemplate();
            case TOR_CONFIRMED -> getTornadoObservedTemplate();
            case TOR_INDICATED -> getTornadoIndicatedTemplate();
            case SVR_PDS -> getSVRConsiderableTemplate();
            case SVR_DESTRUCTIVE -> getSVRDestructiveTemplate();
            case SVR_WARNING -> getSVRWarningTemplate();
            case STATEMENT -> getStatementTemplate();
            default -> getStatementTemplate();
        };
    }

    private static String getStatementTemplate() {
        // The statement template has no expiry line and no tornado markers. <wind> appears twice,
        // and the SOURCE line is fixed text rather than <source>.
        return "#FFE4B5Special Weather Statement\n" +
            "&aMinecraft Weather Service\n" +
            "&f<time> - Day <day>\n" +
            "\n" +
            "&f...A strong thunderstorm will impact portions of your area through the next 30 minutes...\n" +
            "\n" +
            "&fAt <time>, Doppler radar was tracking a strong thunderstorm near <coordinates>, moving <direction> at <mph> MPH / <v> BPH.\n" +
            "\n" +
            "&fHAZARD...&fWinds in excess of <wind> and <hail> size hail.\n" +
            "\n" +
            "&fSOURCE...&fRadar indicated.\n" +
            "\n" +
            "&fIMPACT...&fGusty winds could knock down tree limbs and blow around unsecured objects. Minor damage to outdoor objects is possible.\n" +
            "\n" +
            "&f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r\n" +
            "\n" +
            "&fIf outdoors, consider seeking shelter inside a building.\n" +
            "\n" +
            "&fMAX HAIL SIZE...&f<hail>\n" +
            "&fMAX WIND GUST...&f<wind> MPH";
    }

    private static String getSVRWarningTemplate() {
        // Both bracketed markers here must be resolved by getFilledTemplate. The blank lines
        // around [TORNADO_POSSIBLE_SECTION] are the ones the longest-first removal collapses.
        return "#FFA500Severe Thunderstorm Warning\n" +
            "&aMinecraft Weather Service\n" +
            "&f<time> - Day <day>\n" +
            "\n" +
            "&fThe Minecraft Weather Service has issued a\n" +
            "\n" +
            "&f* Severe Thunderstorm Warning for...\n" +
            "  &f<coordinates>\n" +
            "\n" +
            "&f* Until <time + 1 hour>.\n" +
            "\n" +
            "&f* At <time>, a severe thunderstorm was located near <coordinates>,\n" +
            "  &fmoving <direction> at <mph> MPH / <v> BPH.\n" +
            "\n" +
            "  &fHAZARD...&f<hazard>\n" +
            "\n" +
            "  &fSOURCE...&f<source>\n" +
            "\n" +
            "  &fIMPACT...&fExpect damage to roofs, siding, and trees.\n" +
            "\n" +
            "&f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r\n" +
            "\n" +
            "[TORNADO_POSSIBLE_SECTION]\n" +
            "\n" +
            "&fFor your protection move to an interior room on the lowest floor of a\n" +
            "&fbuilding.\n" +
            "\n" +
            "&f-\n" +
            "\n" +
            "[TORNADO_LINE]\n" +
            "&fHAIL THREAT...&f<hail_threat_source>\n" +
            "&fMAX HAIL SIZE...&f<hail>\n" +
            "&fWIND THREAT...&f<wind_threat_source>\n" +
            "&fMAX WIND GUST...&f<wind> MPH";
    }

    private static String getSVRConsiderableTemplate() {
        // Differs from the plain SVR template only in its impact text and the added CONSIDERABLE
        // damage threat line below [TORNADO_LINE].
        return "#FFA500Severe Thunderstorm Warning\n" +
            "&aMinecraft Weather Service\n" +
            "&f<time> - Day <day>\n" +
            "\n" +
            "&fThe Minecraft Weather Service has issued a\n" +
            "\n" +
            "&f* Severe Thunderstorm Warning for...\n" +
            "  &f<coordinates>\n" +
            "\n" +
            "&f* Until <time + 1 hour>.\n" +
            "\n" +
            "&f* At <time>, a severe thunderstorm was located near <coordinates>,\n" +
            "  &fmoving <direction> at <mph> MPH / <v> BPH.\n" +
            "\n" +
            "  &fHAZARD...&f<hazard>\n" +
            "\n" +
            "  &fSOURCE...&f<source>\n" +
            "\n" +
            "  &fIMPACT...&fPeople and animals outdoors will be injured. Expect hail\n" +
            "            &fdamage to roofs, siding, windows, and vehicles. Expect\n" +
            "            &fwind damage to trees and powerlines.\n" +
            "\n" +
            "&f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r\n" +
            "\n" +
            "[TORNADO_POSSIBLE_SECTION]\n" +
            "\n" +
            "&fFor your protection move to an interior room on the lowest floor of a\n" +
            "&fbuilding.\n" +
            "\n" +
            "&f-\n" +
            "\n" +
            "[TORNADO_LINE]\n" +
            "&fTHUNDERSTORM DAMAGE THREAT...&fCONSIDERABLE\n" +
            "&fHAIL THREAT...&f<hail_threat_source>\n" +
            "&fMAX HAIL SIZE...&f<hail>\n" +
            "&fWIND THREAT...&f<wind_threat_source>\n" +
            "&fMAX WIND GUST...&f<wind> MPH";
    }

    private static String getSVRDestructiveTemplate() {
        // The banner relies on parseFormattedText: &c then &l gives bold red text. Later &f codes
        // change only the color, so bold carries on through the HAZARD, SOURCE and IMPACT lines
        // until the &r after PRECAUTIONARY/PREPAREDNESS ACTIONS.
        return "#FFA500Severe Thunderstorm Warning\n" +
            "&aMinecraft Weather Service\n" +
            "&f<time> - Day <day>\n" +
            "\n" +
            "&fThe Minecraft Weather Service has issued a\n" +
            "\n" +
            "&f* Severe Thunderstorm Warning for...\n" +
            "  &f<coordinates>\n" +
            "\n" +
            "&f* Until <time + 1 hour>.\n" +
            "\n" +
            "&f* At <time>, a severe thunderstorm was located near <coordinates>,\n" +
            "  &fmoving <direction> at <mph> MPH / <v> BPH.\n" +
            "\n" +
            "  &c&lTHIS IS A DESTRUCTIVE STORM!\n" +
            "\n" +
            "  &fHAZARD...&f<hazard>\n" +
            "\n" +
            "  &fSOURCE...&f<source>\n" +
            "\n" +
            "  &fIMPACT...&fPeople and animals outdoors will be severely injured.\n" +
            "            &fExpect shattered windows, extensive damage to roofs,\n" +
            "            &fsiding, and vehicles.\n" +
            "\n" +
            "&f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r\n" +
            "\n" +
            "[TORNADO_POSSIBLE_SECTION]\n" +
            "\n" +
            "&fPrepare immediately for large hail and/or damaging winds. People outside\n" +
            "&fshould move immediately to shelter inside a strong building. Stay\n" +
            "&faway from windows.\n" +
            "\n" +
            "&f-\n" +
            "\n" +
            "[TORNADO_LINE]\n" +
            "&fTHUNDERSTORM DAMAGE THREAT...&fDESTRUCTIVE\n" +
            "&fHAIL THREAT...&f<hail_threat_source>\n" +
            "&fMAX HAIL SIZE...&f<hail>\n" +
            "&fWIND THREAT...&f<wind_threat_source>\n" +
            "&fMAX WIND GUST...&f<wind> MPH";
    }


    private static String getTornadoIndicatedTemplate() {
        // Tornado templates carry no bracketed markers, <hazard> or <wind>. The HAZARD line is
        // literal, and the closing lines use <tornado_status> and <hail>.
        return "#FF0000Tornado Warning\n" +
                "&aMinecraft Weather Service\n" +
                "&f<time> - Day <day>\n" +
                "\n" +
                "&fThe Minecraft Weather Service has issued a\n" +
                "\n" +
                "&f* Tornado Warning for...\n" +
                "  &f<coordinates>\n" +
                "\n" +
                "&f* Until <time + 1 hour>.\n" +
                "\n" +
                "&f* At <time>, a severe thunderstorm capable of producing a tornado was located near <coordinates>,\n" +
                "  &fmoving <direction> at <mph> MPH / <v> BPH.\n" +
                "\n" +
                "  &fHAZARD...&fTornado\n" +
                "\n" +
                "  &fSOURCE...&f<source>\n" +
                "\n" +
                "  &fIMPACT...&fFlying debris will be dangerous to those caught without\n" +
                "            &fshelter. Mobile homes will be damaged or destroyed.\n" +
                "            &fDamage to roofs, windows, and vehicles will occur.\n" +
                "            &fTree damage is likely.\n" +
                "\n" +
                "&f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r\n" +
                "\n" +
                "&fTAKE COVER NOW! Move to a basement or an interior room on the lowest\n" +
                "&ffloor of a sturdy building. Avoid windows. If you are outdoors, in a\n" +
                "&fmobile home, or in a vehicle, move to the closest substantial shelter\n" +
                "&fand protect yourself from flying debris.\n" +
                "\n" +
                "&f-\n" +
                "\n" +
                "&fTORNADO...&f<tornado_status>\n" +
                "&fMAX HAIL SIZE...&f<hail>";
    }

    private static String getTornadoObservedTemplate() {
        // Same layout as the indicated template with observed wording. getTornadoStatusText fills
        // <tornado_status> with OBSERVED for this level.
        return "#FF0000Tornado Warning\n" +
                "&aMinecraft Weather Service\n" +
                "&f<time> - Day <day>\n" +
                "\n" +
                "&fThe Minecraft Weather Service has issued a\n" +
                "\n" +
                "&f* Tornado Warning for...\n" +
                "  &f<coordinates>\n" +
                "\n" +
                "&f* Until <time + 1 hour>.\n" +
                "\n" +
                "&f* At <time>, a confirmed tornado was located near <coordinates>,\n" +
                "  &fmoving <direction> at <mph> MPH / <v> BPH.\n" +
                "\n" +
                "  &fHAZARD...&fTornado\n" +
                "\n" +
                "  &fSOURCE...&f<source>\n" +
                "\n" +
                "  &fIMPACT...&fFlying debris will be dangerous to those caught without\n" +
                "            &fshelter. Mobile homes will be damaged or destroyed.\n" +
                "            &fDamage to roofs, windows, and vehicles will occur.\n" +
                "            &fTree damage is likely.\n" +
                "\n" +
                "&f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r\n" +
                "\n" +
                "&fTo repeat, a tornado is on the ground. TAKE COVER NOW! Move to a\n" +
                "&fbasement or an interior room on the lowest floor of a sturdy\n" +
                "&fbuilding. Avoid windows. If you are outdoors, in a mobile home, or in\n" +
                "&fa vehicle, move to the closest substantial shelter and protect\n" +
                "&fyourself from flying debris.\n" +
                "\n" +
                "&f-\n" +
                "\n" +
                "&fTORNADO...&f<tornado_status>\n" +
                "&fMAX HAIL SIZE...&f<hail>";
    }

    private static String getTornadoPDSTemplate() {
        // Builds on the observed layout by adding the bold red PDS banner and a CONSIDERABLE
        // tornado damage threat line.
        return "#FF0000Tornado Warning\n" +
                "&aMinecraft Weather Service\n" +
                "&f<time> - Day <day>\n" +
                "\n" +
                "&fThe Minecraft Weather Service has issued a\n" +
                "\n" +
                "&f* Tornado Warning for...\n" +
                "  &f<coordinates>\n" +
                "\n" +
                "&f* Until <time + 1 hour>.\n" +
                "\n" +
                "&f* At <time>, a large and extremely dangerous tornado was located near <coordinates>,\n" +
                "  &fmoving <direction> at <mph> MPH / <v> BPH.\n" +
                "\n" +
                "  &c&lThis is a PARTICULARLY DANGEROUS SITUATION. TAKE COVER NOW!\n" +
                "\n" +
                "  &fHAZARD...&fTornado\n" +
                "\n" +
                "  &fSOURCE...&f<source>\n" +
                "\n" +
                "  &fIMPACT...&fYou are in a life-threatening situation. Flying debris\n" +
                "            &fmay be deadly to those caught without shelter. Mobile\n" +
                "            &fhomes will be destroyed. Considerable damage to homes,\n" +
                "            &fbusinesses, and vehicles is likely and complete\n" +
                "            &fdestruction is possible.\n" +
                "\n" +
                "&f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r\n" +
                "\n" +
                "&fTo repeat, a large, extremely dangerous and potentially deadly\n" +
                "&ftornado is developing. To protect your life, TAKE COVER NOW! Move to\n" +
                "&fa basement or an interior room on the lowest floor of a sturdy\n" +
                "&fbuilding. Avoid windows. If you are outdoors or in a vehicle, move\n" +
                "&fto the closest substantial shelter and protect yourself from flying\n" +
                "&fdebris.\n" +
                "\n" +
                "&f-\n" +
                "\n" +
                "&fTORNADO...&f<tornado_status>\n" +
                "&fTORNADO DAMAGE THREAT...&fCONSIDERABLE\n" +
                "&fMAX HAIL SIZE...&f<hail>";
    }

    private static String getTornadoEmergencyTemplate() {
        // The emergency line has no &-code of its own, so it keeps the white set by &f on the time
        // line before it. <coordinates> appears four times, and every occurrence is filled.
        return "#FF0000Tornado Warning\n" +
            "&aMinecraft Weather Service\n" +
            "&f<time> - Day <day>\n" +
                "\n" +
            "...TORNADO EMERGENCY FOR <coordinates>...\n" +
            "\n" +
            "&fThe Minecraft Weather Service has issued a\n" +
            "\n" +
            "&f* Tornado Warning for...\n" +
            "  &f<coordinates>\n" +
            "\n" +
            "&f* Until <time + 1 hour>.\n" +
            "\n" +
            "&f* At <time>, a large and extremely dangerous tornado was located near <coordinates>,\n" +
            "  &fmoving <direction> at <mph> MPH / <v> BPH.\n" +
            "\n" +
            "  &c&lTORNADO EMERGENCY for <coordinates>.\n" +
            "  &c&lThis is a PARTICULARLY DANGEROUS SITUATION. TAKE COVER NOW!\n" +
            "\n" +
            "  &fHAZARD...&fDeadly Tornado\n" +
            "\n" +
            "  &fSOURCE...&f<source>\n" +
            "\n" +
            "  &fIMPACT...&fYou are in a life-threatening situation. Flying debris\n" +
            "            &fmay be deadly to those caught without shelter. Mobile\n" +
            "            &fhomes will be destroyed. Considerable damage to homes,\n" +
            "            &fbusinesses, and vehicles is likely and complete\n" +
            "            &fdestruction is possible.\n" +
            "\n" +
            "&f&nPRECAUTIONARY/PREPAREDNESS ACTIONS...&r\n" +
            "\n" +
            "&fTo repeat, a large, extremely dangerous and potentially deadly\n" +
            "&ftornado is on the ground. To protect your life, TAKE COVER NOW! Move\n" +
            "&fto an interior room on the lowest floor of a sturdy building. Avoid\n" +
            "&fwindows. If in a mobile home, a vehicle or outdoors, move to the\n" +
            "&fclosest substantial shelter and protect yourself from flying debris.\n" +
            "\n" +
            "&f-\n" +
            "\n" +
            "&fTORNADO...&f<tornado_status>\n" +
            "&fTORNADO DAMAGE THREAT...&fCATASTROPHIC\n" +
            "&fMAX HAIL SIZE...&f<hail>";
    }
    /**
     * Parse formatted text with &-codes and #RRGGBB colors into a Component.
     * Supports:
     * - &-codes: &0-&9, &a-&f, &k (obfuscated), &l (bold), &m (strikethrough), &n (underline), &o (italic), &r (reset)
     * - Custom colors: #RRGGBB  (hex color)
     *
     * @param text The template text with formatting codes
     * @return Formatted Component
     */
    public static Component parseFormattedText(String text) {
        // Walks the text once, collecting plain characters into a buffer. Whenever a code is seen,
        // the buffer is flushed as a literal with the current style, so each run of text keeps the
        // style that was in force while it was collected.
        MutableComponent result = Component.empty();
        Style currentStyle = Style.EMPTY;
        StringBuilder currentText = new StringBuilder();
        int i = 0;

        // A '#' is treated as a color only when six characters follow it. A shorter tail such as
        // "#ABC" at the end is kept as plain text.
        while (i < text.length()) {
            char c = text.charAt(i);

            // Check for hex color code
            if (c == '#' && i + 6 < text.length()) {
                // Flush current text
                if (currentText.length() > 0) {
                    result.append(Component.literal(currentText.toString()).withStyle(currentStyle));
                    currentText = new StringBuilder();
                }

                // Try to read the next 6 hex characters
                String hexCode = text.substring(i + 1, i + 7);
                try {
                    // parseInt with radix 16 accepts upper or lower case digits. A valid code
                    // replaces the whole style, so bold or underline set earlier is dropped,
                    // unlike &-colors. On failure, i is unchanged and the '#' falls through to be
                    // stored as plain text.
                    int color = Integer.parseInt(hexCode, 16);

                    // Update style to custom hex color
                    currentStyle = Style.EMPTY.withColor(TextColor.fromRgb(color));
                    i += 7; // Move past '#' and 6 hex digits
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }

            // Check for & formatting code
            if (c == '&' && i + 1 < text.length()) {
                // A trailing '&' with nothing after it fails the bound check and is kept as text.
                char code = text.charAt(i + 1);

                // Flush current text
                if (currentText.length() > 0) {
                    result.append(Component.literal(currentText.toString()).withStyle(currentStyle));
                    currentText = new StringBuilder();
                }

                // Apply the formatting code
                switch (code) {
                    // Color codes change only the color and keep bold, italic and the rest. So
                    // "&l&cX" and "&c&lX" both give bold red X, and only &r or a hex color clears
                    // the other attributes.
                    case '0' -> currentStyle = currentStyle.withColor(ChatFormatting.BLACK);
                    case '1' -> currentStyle = currentStyle.withColor(ChatFormatting.DARK_BLUE);
                    case '2' -> currentStyle = currentStyle.withColor(ChatFormatting.DARK_GREEN);
                    case '3' -> currentStyle = currentStyle.withColor(ChatFormatting.DARK_AQUA);
                    case '4' -> currentStyle = currentStyle.withColor(ChatFormatting.DARK_RED);
                    case '5' -> currentStyle = currentStyle.withColor(ChatFormatting.DARK_PURPLE);
                    case '6' -> currentStyle = currentStyle.withColor(ChatFormatting.GOLD);
                    case '7' -> currentStyle = currentStyle.withColor(ChatFormatting.GRAY);
                    case '8' -> currentStyle = currentStyle.withColor(ChatFormatting.DARK_GRAY);
                    case '9' -> currentStyle = currentStyle.withColor(ChatFormatting.BLUE);
                    case 'a' -> currentStyle = currentStyle.withColor(ChatFormatting.GREEN);
                    case 'b' -> currentStyle = currentStyle.withColor(ChatFormatting.AQUA);
                    case 'c' -> currentStyle = currentStyle.withColor(ChatFormatting.RED);
                    case 'd' -> currentStyle = currentStyle.withColor(ChatFormatting.LIGHT_PURPLE);
                    case 'e' -> currentStyle = currentStyle.withColor(ChatFormatting.YELLOW);
                    case 'f' -> currentStyle = currentStyle.withColor(ChatFormatting.WHITE);
                    case 'k' -> currentStyle = currentStyle.withObfuscated(true);
                    case 'l' -> currentStyle = currentStyle.withBold(true);
                    case 'm' -> currentStyle = currentStyle.withStrikethrough(true);
                    case 'n' -> currentStyle = currentStyle.withUnderlined(true);
                    case 'o' -> currentStyle = currentStyle.withItalic(true);
                    case 'r' -> currentStyle = Style.EMPTY;
                    default -> {
                        // Unknown code: keep the '&' as plain text
                        currentText.append(c);
                        // Only the '&' is consumed here, and the next character is read on the
                        // following pass. So "&&c" prints one "&" and then switches to red, and
                        // "&z" prints as "&z".
                        i++;
                        continue;
                    }
                }

                i += 2; // Skip past the & and code character
                continue;
            }

            // Add character to current buffer (including '#' not followed by a valid hex color)
            currentText.append(c);
            i++;
        }

        // Append remaining text
        if (currentText.length() > 0) {
            // Text after the last code is flushed here. An empty input returns an empty component
            // with no children.
            result.append(Component.literal(currentText.toString()).withStyle(currentStyle));
        }

        return result;
    }

    /**
     * Adding 6000 before wrapping at 24000 makes tick 0 show 6:00 AM and tick 18000 show 12:00 AM.
     * Each 1000 ticks is one hour, and minutes are (ticks % 1000) × 60 / 1000 rounded down. So
     * worldTime 6500 becomes 12500, hour 12 and 30 minutes, printed as 12:30 PM.
     */
    private static String formatMinecraftTime(long worldTime) {
        // worldTime is in ticks where 0 = 6:00 AM
        // Convert back to 24-hour format for display
        long adjustedTime = (worldTime + 6000) % 24000;
        int hours = (int)(adjustedTime / 1000);
        int minutes = (int)((adjustedTime % 1000) * 60 / 1000);

        // Convert 24-hour to 12-hour format
        String ampm = hours >= 12 ? "PM" : "AM";
        hours = hours % 12;
        // Hour 0 after the modulo becomes 12, so both midnight and noon print as 12 rather than 0.
        if (hours == 0) hours = 12;

        return String.format("%d:%02d %s", hours, minutes, ampm);
    }

    /**
     * Spotter confirmation overrides the radar wording for every tornado tier. For all other
     * levels, either a spotter hail report or a spotter wind report switches the text to spotters.
     */
    private static String getSourceText(TrackedStorm storm, WarningLevel level) {
        return switch (level) {
            case TOR_CONFIRMED, TOR_PDS, TOR_EMERGENCY -> {
                if (storm.isSpotterConfirmed()) yield "Weather spotters confirmed tornado.";
                else yield "Radar confirmed tornado.";
            }
            case TOR_INDICATED -> {
                if (storm.isSpotterConfirmed()) yield "Weather spotters confirmed tornado.";
                else yield "Radar indicated rotation.";
            }
            default -> {
                if (storm.isSpotterReportedHail() || storm.isSpotterReportedWind())
                    yield "Trained weather spotters.";
                else yield "Radar indicated.";
            }
        };
    }

    /**
     * Get the hail threat source for SVR templates
     */
    private static String getHailThreatSourceText(TrackedStorm storm) {
        if (storm.isSpotterReportedHail()) return "OBSERVED";
        else return "RADAR INDICATED";
    }

    /**
     * Get the wind threat source for SVR templates
     */
    private static String getWindThreatSourceText(TrackedStorm storm) {
        if (storm.isSpotterReportedWind()) return "OBSERVED";
        else return "RADAR INDICATED";
    }

    /**
     * Get the tornado status text (OBSERVED vs RADAR INDICATED)
     */
    private static String getTornadoStatusText(WarningLevel level) {
        // Groups levels like getSourceText: the three upper tornado tiers read OBSERVED, and
        // TOR_INDICATED or any non-tornado level reads RADAR INDICATED. Unlike getSourceText, it
        // ignores spotter flags.
        if (level == WarningLevel.TOR_CONFIRMED ||
            level == WarningLevel.TOR_PDS ||
            level == WarningLevel.TOR_EMERGENCY) {
            return "OBSERVED";
        } else {
            return "RADAR INDICATED";
        }
    }

    /**
     * Get the hazard text for template rendering
     * This is the generic hazard text for the <hazard> placeholder
     */
    private static String getHazardTextForTemplate(TrackedStorm storm,
                                                   WarningLevel level) {
        // Uses the same wind floor as the <wind> value in getFilledTemplate, so the HAZARD line
        // and MAX WIND GUST agree. For example, SVR_PDS with a 30 mph storm at stage 2 and energy
        // 50 reads "70 mph wind gusts and golf ball size hail".
        int windspeed = Math.max(storm.getWindspeed(), getMinWindForLevel(level));
        String hailSize = estimateHailSize(storm);

        return switch (level) {
            case TOR_INDICATED -> "Tornado";
            case TOR_CONFIRMED, TOR_PDS, TOR_EMERGENCY -> "Damaging tornado.";
            case SVR_WARNING -> String.format("%d mph wind gusts and %s size hail", windspeed, hailSize.toLowerCase());
            case SVR_PDS -> String.format("%d mph wind gusts and %s size hail", windspeed, hailSize.toLowerCase());
            case SVR_DESTRUCTIVE -> String.format("%d mph wind gusts and %s size hail", windspeed, hailSize.toLowerCase());
            case STATEMENT -> String.format("Winds in excess of %d mph and penny size hail", windspeed);
            default -> "Severe weather";
        };
    }

    /**
     * Get minimum wind speed for warning level
     */
    private static int getMinWindForLevel(WarningLevel level) {
        // Floors rise with severity: 30 for STATEMENT, then 60, 70 and 80 for the three severe
        // tiers. Tornado tiers and unlisted levels use 0, so Math.max leaves any non-negative
        // storm wind unchanged.
        return switch (level) {
            case TOR_CONFIRMED, TOR_PDS, TOR_EMERGENCY -> 0;
            case TOR_INDICATED -> 0;
            case SVR_WARNING -> 60;
            case SVR_PDS -> 70;
            case SVR_DESTRUCTIVE -> 80;
            case STATEMENT -> 30;
            default -> 0;
        };
    }

    /**
     * Get hail size in inches
     */
    private static String getHailSizeInches(TrackedStorm storm) {
        // Keyed on the exact strings from estimateHailSize. "Unknown" and "None" both fall to the
        // default 0.50 inch, which sits between the pea-to-marble and penny-to-nickel values.
        String hailSize = estimateHailSize(storm);
        return switch (hailSize) {
            case "Baseball or larger" -> "2.75+\"";
            case "Tennis ball" -> "2.50\"";
            case "Golf ball" -> "1.75\"";
            case "Quarter" -> "1.00\"";
            case "Penny to nickel" -> "0.75\"";
            case "Pea to marble" -> "0.25\"";
            default -> "0.50\"";
        };
    }

    /**
     * Get compact warning text for display in chat alert and hovered information
     * @param level The warning level
     * @param isInsidePolygon true if warning is for your location, false for nearby
     */
    public static String getCompactWarningText(WarningLevel level, boolean isInsidePolygon) {
        // Only the location phrase changes with isInsidePolygon. Levels without a case, such as
        // NONE, get a generic alert line.
        String locationText = isInsidePolygon ? "for your location" : "near your location";

        return switch (level) {
            case TOR_EMERGENCY -> "A Tornado Emergency has been issued " + locationText + ".";
            case TOR_PDS -> "A Tornado Warning -PDS- has been issued " + locationText + ".";
            case TOR_CONFIRMED -> "A Tornado Warning -OBSERVED- has been issued " + locationText + ".";
            case TOR_INDICATED -> "A Tornado Warning -RADAR INDICATED- has been issued " + locationText + ".";
            case SVR_PDS -> "A Severe Thunderstorm Warning -CONSIDERABLE- has been issued " + locationText + ".";
            case SVR_DESTRUCTIVE -> "A Severe Thunderstorm Warning -DESTRUCTIVE- has been issued " + locationText + ".";
            case SVR_WARNING -> "A Severe Thunderstorm Warning has been issued " + locationText + ".";
            case STATEMENT -> "A Special Weather Statement has been issued " + locationText + ".";
            default -> "Weather alert issued " + locationText + ".";
        };
    }

    /**
     * Get compact warning text
     * Assumes warning is for your location
     */
    public static String getCompactWarningText(WarningLevel level) {
        return getCompactWarningText(level, true);
    }

    /**
     * Get hex color for warning level
     */
    public static int getWarningHexColor(WarningLevel level) {
        // All four tornado tiers share one color, as do the three severe tiers, and unlisted
        // levels get white. The COLOR_ constants are declared further down, which is fine because
        // they are read only when this method runs.
        return switch (level) {
            case TOR_EMERGENCY, TOR_PDS, TOR_CONFIRMED, TOR_INDICATED -> COLOR_TORNADO;
            case SVR_PDS, SVR_DESTRUCTIVE, SVR_WARNING -> COLOR_SVR;
            case STATEMENT -> COLOR_STATEMENT;
            default -> 0xFFFFFF;
        };
    }

    // Hex colors for warnings
    private static final int COLOR_STATEMENT = 0xFFE4B5;
    /**
     * These values match the #RRGGBB prefixes that open the corresponding templates. The template
     * titles are literal text, so changing a constant here recolors the chat line but not the
     * template title.
     */
    private static final int COLOR_SVR = 0xFFA500;
    private static final int COLOR_TORNADO = 0xFF0000;
}
