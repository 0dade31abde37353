package dev.miretix.weatheraddon.client;

import dev.miretix.weatheraddon.ClientConfig;
import dev.miretix.weatheraddon.data.TornadoEntry;
import dev.miretix.weatheraddon.network.PhotoMetadataNetworkHandler;
import dev.miretix.weatheraddon.network.SoundingNetworkHandler;
import dev.miretix.weatheraddon.sounding.SoundingData;
import dev.miretix.weatheraddon.sounding.SoundingFetcher;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;
import dev.miretix.weatheraddon.warnings.AlertPolygon;
import dev.miretix.weatheraddon.warnings.AlertPolygonManager;
import dev.miretix.weatheraddon.warnings.WarningLevel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side handlers for network packets from the server.
 * These methods should only be called from client-side packet handling code.
 */
@OnlyIn(Dist.CLIENT)
public class ClientNetworkHandlers {

    /**
     * Handle warning alert packet on the client.
     * Displays a chat message with a clickable warning and tooltip.
     *
     * @param stormId       The storm ID
     * @param level         The warning level
     * @param shortMessage  Short warning message for chat
     * @param stormX        Storm X coordinate
     * @param stormZ        Storm Z coordinate
     * @param direction     Movement direction
     * @param rawTemplate   Raw warning template
     * @param warningColor  RGB color value
     * @param warningId     Unique warning ID for tooltip lookup
     */
    public static void handleWarningAlert(long stormId, WarningLevel level, String shortMessage,
                                          double stormX, double stormZ, String direction, String rawTemplate,
                                          int warningColor, String warningId) {
        // Call the static handler in ClientWarningHandler
        ClientWarningHandler.handleWarningAlert(stormId, level, shortMessage, stormX, stormZ, direction);

        // Get custom color from client config
        int customColor = ClientConfig.getColorForLevel(level);

        // Display clickable chat message in chat history
        displayWarningChatMessage(shortMessage, customColor, warningId);

        // Store the raw template for later replacement when clicked
        if (rawTemplate != null && !rawTemplate.isEmpty()) {
            // Replace the color in rawTemplate with custom color
            String customTemplate = replaceTemplateColor(rawTemplate, customColor);

            // Cache the template for later use
            ClientWarningHandler.cacheWarningDetailWithTemplate(warningId, null, customTemplate, customColor);

            // Set as current warning for hover tooltip, titled with the warning level's display name
            String warningTypeName = level.getDisplayName();
            // The tooltip is only updated when a template is present. A blank template still shows
            // the chat line.
            WarningTooltipOverlay.setCurrentWarning(warningId, customTemplate, customColor, warningTypeName);
        }
    }

    /**
     * Replace the hex color in template with custom color.
     */
    private static String replaceTemplateColor(String template, int customColor) {
        if (template == null || template.isEmpty()) return template;

        // Convert custom color to hex
        String customHex = String.format("%06X", customColor & 0xFFFFFF);

        // If template starts with #, replace the first 7 characters
        if (template.startsWith("#") && template.length() >= 7) {
            // This assumes the first seven characters are a "#RRGGBB" colour and overwrites them
            // without checking the digits.
            return "#" + customHex + template.substring(7);
        }

        // Otherwise, try to find and replace any hex color pattern
        return template.replaceFirst("#[0-9A-Fa-f]{6}", "#" + customHex);
    }

    /**
     * Display clickable warning message in chat.
     * Clicking populates the chat input with the warning command for hover lookup.
     */
    private static void displayWarningChatMessage(String warningText, int color, String warningId) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player, for example on the title screen, the chat line is dropped, but the
        // template is still cached by the caller.
        if (mc.player == null) return;

        // Create colored warning text
        MutableComponent warningPart = Component.literal(warningText)
            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(color))
                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                    "wxmc:warning:" + warningId)));

        // Add hover hint
        MutableComponent hoverHint = Component.literal(" (Hover for Information)")
            .withStyle(Style.EMPTY.withColor(ChatFormatting.GRAY));

        // Combine and display
        Component chatMessage = Component.empty()
            .append(warningPart)
            .append(hoverHint);

        mc.player.displayClientMessage(chatMessage, false);
    }

    /**
     * Handle polygon sync packet from server.
     * Stores polygons in both keys (radar position and overlay position above it).
     */
    public static void handleRadarPolygonSync(BlockPos radarPos, List<AlertPolygon> polygons) {
        RadarPolygonWorldRenderer.updatePolygons(radarPos, polygons);
        // Store polygons under both the radar position and the position above it
        BlockPos abovePos = radarPos.above();

        // Clear existing polygons
        AlertPolygonManager.clearPolygons(radarPos);
        // Both keys are cleared first, so an empty or null list removes all polygons from both.
        AlertPolygonManager.clearPolygons(abovePos);

        // Add new polygons to both positions
        if (polygons != null && !polygons.isEmpty()) {
            for (AlertPolygon poly : polygons) {
                AlertPolygonManager.addPolygon(radarPos, poly);
                // Every polygon object is shared between the two keys, not copied.
                AlertPolygonManager.addPolygon(abovePos, poly);
            }

            WXMCDebugLogger.debug("[CLIENT-SYNC] Received {} polygon(s) for radar at {}",
                polygons.size(), radarPos);
        }
    }

    /**
     * Handle warning template update from server.
     */
    public static void handleWarningTemplateUpdate(String warningId, String rawTemplate) {
        if (warningId == null || warningId.isEmpty() || rawTemplate == null || rawTemplate.isEmpty()) {
            return;
        }

        // Update ClientWarningHandler cache
        ClientWarningHandler.updateWarningTemplate(warningId, rawTemplate);

        // Update WarningTooltipOverlay
        WarningTooltipOverlay.updateWarningTemplate(warningId, rawTemplate);
    }

    /**
     * Handle radar removal packet from server.
     * Clears polygons from all position keys where they may be stored.
     */
    public static void handleRadarRemoved(BlockPos radarPos) {
        // Clear polygons from the radar position, the position above it and the y = -1 position
        BlockPos overlayPos = radarPos.above();
        // A third key at Y = -1 is cleared too, because polygons may have been stored there. All
        // three keys must stay in step with where polygons are added.
        BlockPos pmweatherPos = new BlockPos(
                radarPos.getX(), -1, radarPos.getZ());
        AlertPolygonManager.clearPolygons(radarPos);
        AlertPolygonManager.clearPolygons(overlayPos);
        AlertPolygonManager.clearPolygons(pmweatherPos);
        RadarPolygonWorldRenderer.updateRadarPosition(radarPos, false);

    }

    /**
     * Handle database entries response from server.
     * Opens the database browser screen on the client.
     */
    public static void handleDatabaseEntries(List<TornadoEntry> entries, boolean isAdmin) {
        Minecraft mc = Minecraft.getInstance();
        // The screen is opened on the client thread, because this may run on the network thread.
        mc.execute(() -> mc.setScreen(new TornadoDatabaseScreen(entries, isAdmin)));
    }

    /**
     * Handle submission result packet.
     * Shows success/error message and closes assessment GUI on success.
     */
    public static void handleSubmissionResult(boolean success, String message) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            String color = success ? "§a" : "§c";
            mc.player.sendSystemMessage(Component.literal(color + message));
        }
        // The screen only closes on success, so a failed submission keeps the entered form.
        if (success && mc.screen instanceof DamageAssessmentScreen) {
            mc.setScreen(null);
        }
    }

    /**
     * Handle open assessment GUI packet from server.
     * Opens the damage assessment screen on the client.
     */
    public static void handleOpenAssessmentGui() {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> mc.setScreen(new DamageAssessmentScreen()));
    }

    /**
     * Handle sounding sync packet from server.
     * Updates the client's SoundingFetcher with the received data.
     */
    public static void handleSoundingSync(SoundingNetworkHandler.SoundingSyncPacket packet) {
        SoundingData soundingData = packet.toSoundingData();
        SoundingFetcher.setSounding(soundingData, packet.riskCategory());
        WXMCDebugLogger.debug("[CLIENT-SOUNDING] Received {} sounding: {} ({}) - {} levels",
            packet.riskCategory(), packet.stationId(), packet.stationName(), packet.levels().size());
    }

    /**
     * Handle sounding clear packet from server.
     * Clears the client's cached sounding data.
     */
    public static void handleSoundingClear() {
        SoundingFetcher.clearCache();
        WXMCDebugLogger.debug("[CLIENT-SOUNDING] Sounding data cleared by server");
    }

    /**
     * Handle photo metadata sync from server.
     * Stores photo metadata (photographer, coordinates).
     */
    public static void handlePhotoMetadataSync(PhotoMetadataNetworkHandler.PhotoMetadataSyncPacket packet) {
        PhotoMetadataClientStorage.storeMetadata(packet.photoId(), packet.photographer(), packet.x(), packet.z());
    }

    /**
     * Handle bulk photo metadata sync from server.
     * Stores multiple photo metadata entries.
     */
    public static void handlePhotoMetadataBulkSync(PhotoMetadataNetworkHandler.PhotoMetadataBulkSyncPacket packet) {
        int count = 0;
        for (var entry : packet.entries()) {
            PhotoMetadataClientStorage.storeMetadata(
                entry.photoId(),
                entry.photographer(),
                entry.x(),
                entry.z()
            );
            count++;
        }
        WXMCDebugLogger.info("[CLIENT-PHOTO] Received {} photo metadata entries from server", count);
    }
}
