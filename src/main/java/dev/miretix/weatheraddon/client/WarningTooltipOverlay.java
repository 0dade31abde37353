package dev.miretix.weatheraddon.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Custom tooltip overlay for weather warnings in chat.
 * Detects when the mouse hovers over warning text in chat and shows
 * custom formatted tooltips.
 *
 * Warning messages are identified by color codes:
 * - Orange (S.V.R): 0xFFA500 (16753920)
 * - Red (Tornado): 0xFF0000 (16711680)
 * - Moccasin (Statement): 0xFFE4B5 (16770229)
 */
@EventBusSubscriber(modid = "wxmcweatheraddon", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public class WarningTooltipOverlay {

    // Tooltip styling
    private static final int BACKGROUND_COLOR = 0xF0100010; // ARGB: mostly opaque, very dark purple
    private static final int BORDER_COLOR_TOP = 0x505000FF; // ARGB: translucent blue-purple
    private static final int BORDER_COLOR_BOTTOM = 0x5028007F; // ARGB: translucent, darker

    // Warning text colors
    private static final int COLOR_STATEMENT = 0xFFE4B5;  // Moccasin
    private static final int COLOR_SVR = 0xFFA500;        // Orange
    private static final int COLOR_TORNADO = 0xFF0000;    // Red

    private static final float TEXT_SCALE = 0.65f;        // Scale factor for better readability (65%)
    private static final int LINE_HEIGHT = 10;
    private static final int PADDING = 6;

    // Cached warnings expire 5 minutes after they were cached
    private static final long CACHE_EXPIRY_MS = 300000; // 5 minutes in milliseconds

    // Smart warning cache: stores warning ID -> cached data with timestamp
    private static class CachedWarning {
        final String warningId;
        final int color;
        final long cachedTime;
        final String warningTypeName;
        String rawTemplate;
        /**
         * Null means the template has not been parsed yet. Rendering fills it lazily, and a
         * template update resets it.
         */
        List<Component> parsedLines = null;
        /**
         * Only checkExpiredWarnings sets this flag. Nothing in this class reads it.
         */
        boolean expiredNotified = false;

        CachedWarning(String warningId, String rawTemplate, String warningTypeName, int color) {
            this.warningId = warningId;
            this.rawTemplate = rawTemplate;
            this.warningTypeName = warningTypeName;
            this.color = color;
            this.cachedTime = System.currentTimeMillis();
        }

        /**
         * The comparison is strict, so an entry exactly 300000 ms old still counts as live. The
         * check is made on each call, so entries expire without any timer.
         */
        boolean isExpired() {
            return System.currentTimeMillis() - cachedTime > CACHE_EXPIRY_MS;
        }
    }

    // Cache of warning templates by unique ID (extracted from chat click events)
    private static final Map<String, CachedWarning> warningCache = new HashMap<>();

    /**
     * The type name is derived from the colour, so a colour outside the three warning colours gets
     * the generic "Weather Alert" label.
     */
    public static void setCurrentWarning(String warningId, String rawTemplate, int color) {
        setCurrentWarning(warningId, rawTemplate, color, getWarningTypeNameFromColor(color));
    }

    public static void setCurrentWarning(String warningId, String rawTemplate, int color, String warningTypeName) {
        // A null or empty ID is dropped silently, so such warnings can only be found through the
        // colour fallback. A repeated ID replaces the old entry and restarts its expiry clock.
        if (warningId == null || warningId.isEmpty()) return;

        warningCache.put(warningId, new CachedWarning(warningId, rawTemplate, warningTypeName, color));
    }

    /**
     * This does not extend the expiry, because cachedTime is final. Unknown or already expired IDs
     * are ignored.
     */
    public static void updateWarningTemplate(String warningId, String newTemplate) {
        if (warningId == null || warningId.isEmpty()) return;

        CachedWarning cached = warningCache.get(warningId);
        if (cached != null && !cached.isExpired()) {
            cached.rawTemplate = newTemplate;
            // Invalidate parsed cache so it gets re-parsed with the new template
            cached.parsedLines = null;
        }
    }

    /**
     * Colours are matched exactly as 24-bit RGB without alpha, e.g. 0xFF0000 gives "Tornado
     * Warning".
     */
    private static String getWarningTypeNameFromColor(int color) {
        if (color == COLOR_TORNADO) {
            return "Tornado Warning";
        } else if (color == COLOR_SVR) {
            return "Severe Thunderstorm Warning";
        } else if (color == COLOR_STATEMENT) {
            return "Special Weather Statement";
        }
        return "Weather Alert";
    }

    /**
     * Check for expired warnings and mark them as expired.
     * This runs off-screen and doesn't require the chat screen to be open.
     */
    public static void checkExpiredWarnings() {
        // This only flips the flag once per entry. Expired entries stay in the map until
        // clearAllWarnings is called.
        for (CachedWarning cached : warningCache.values()) {
            if (cached.isExpired() && !cached.expiredNotified) {
                cached.expiredNotified = true;
            }
        }
    }

    public static void clearAllWarnings() {
        warningCache.clear();
    }

    /**
     * This runs on every client tick, whether or not a screen is open.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Check for expired warnings every tick (off-screen check)
        checkExpiredWarnings();
    }

    /**
     * Check if a color is one of the warning colors we care about.
     */
    private static boolean isWarningColor(int color) {
        return color == COLOR_STATEMENT || color == COLOR_SVR || color == COLOR_TORNADO;
    }

    /**
     * Get the warning ID at the mouse position in chat, if any.
     * Uses click events to detect unique warning IDs.
     */
    private static String getHoveredWarningId(Minecraft mc, double mouseX, double mouseY) {
        // Returning null here sends the caller to the colour fallback.
        if (mc.gui == null) return null;

        ChatComponent chat = mc.gui.getChat();
        if (chat == null) return null;

        Style style = chat.getClickedComponentStyleAt(mouseX, mouseY);
        if (style == null) return null;

        ClickEvent clickEvent = style.getClickEvent();
        // Only SUGGEST_COMMAND click events with the "wxmc:warning:" prefix count. The rest of the
        // value is the cache key, and it may be empty.
        if (clickEvent != null && clickEvent.getAction() == ClickEvent.Action.SUGGEST_COMMAND) {
            String value = clickEvent.getValue();
            if (value != null && value.startsWith("wxmc:warning:")) {
                return value.substring("wxmc:warning:".length());
            }
        }

        return null;
    }

    /**
     * Find a cached warning by color (fallback if no warning ID is available).
     * Returns the first non-expired warning with the given color.
     */
    private static CachedWarning findWarningByColor(int color) {
        // This keeps the first match in HashMap iteration order. When several live warnings share
        // a colour, insertion order does not decide which one is shown.
        CachedWarning firstMatch = null;
        for (CachedWarning cached : warningCache.values()) {
            if (cached.color == color && !cached.isExpired()) {
                if (firstMatch == null) {
                    firstMatch = cached;
                }
            }
        }
        return firstMatch;
    }

    /**
     * Try to get the warning color at the mouse position in chat.
     * The warning info is stored on each warning message component.
     */
    private static int getHoveredWarningColor(Minecraft mc, double mouseX, double mouseY) {
        // -1 is the "no warning" sentinel. No 24-bit RGB value can equal it.
        if (mc.gui == null) return -1;

        ChatComponent chat = mc.gui.getChat();
        if (chat == null) return -1;

        Style style = chat.getClickedComponentStyleAt(mouseX, mouseY);
        if (style == null) return -1;

        // Get the color from the style
        TextColor textColor = style.getColor();
        if (textColor == null) return -1;

        // Only an exact match with one of the three warning colours is accepted. Similar shades
        // are rejected.
        int color = textColor.getValue();
        if (isWarningColor(color)) {
            return color;
        }

        return -1;
    }

    /**
     * This runs after the screen has drawn, so the tooltip is painted over the chat.
     */
    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        // Only render in chat screen
        if (!(event.getScreen() instanceof ChatScreen)) return;

        Minecraft mc = Minecraft.getInstance();

        int mouseX = event.getMouseX();
        int mouseY = event.getMouseY();

        // Try to get warning ID from click event first (unique identification)
        String warningId = getHoveredWarningId(mc, mouseX, mouseY);
        // The ID lookup is tried first. Colour is only used when the text has no ID or the ID is
        // not in the cache.
        CachedWarning hoveredWarning = null;

        if (warningId != null) {
            hoveredWarning = warningCache.get(warningId);
        }

        // Fallback: if no warning ID found, try to detect by color
        if (hoveredWarning == null) {
            int color = getHoveredWarningColor(mc, mouseX, mouseY);
            // Text that is neither tagged nor warning-coloured draws nothing.
            if (color == -1) return;

            hoveredWarning = findWarningByColor(color);
            if (hoveredWarning == null) return;
        }

        GuiGraphics graphics = event.getGuiGraphics();

        // If expired, show expired tooltip (only for warnings with unique IDs we tracked)
        if (hoveredWarning.isExpired()) {
            // Expired entries are still returned by an ID lookup, so this branch is reached
            // through an ID. The colour fallback skips expired entries.
            renderExpiredTooltip(graphics, mc, mouseX + 12, mouseY - 12, hoveredWarning);
            return;
        }

        // Parse template into components if not already cached
        if (hoveredWarning.parsedLines == null && hoveredWarning.rawTemplate != null) {
            // Parsing happens once per template. Later frames reuse the stored lines until
            // updateWarningTemplate clears them.
            hoveredWarning.parsedLines = parseTemplate(hoveredWarning.rawTemplate);
        }

        // If we have no parsed lines, we can't reliably show a tooltip
        if (hoveredWarning.parsedLines == null || hoveredWarning.parsedLines.isEmpty()) {
            return;
        }

        // Render custom tooltip at mouse position
        renderCustomTooltip(graphics, mc, mouseX + 12, mouseY - 12, hoveredWarning);
    }

    /**
     * A click on a warning line in chat opens its full text instead of only filling the chat box.
     */
    @SubscribeEvent
    public static void onMouseClicked(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!(event.getScreen() instanceof ChatScreen)) return;

        String warningId = getHoveredWarningId(Minecraft.getInstance(), event.getMouseX(), event.getMouseY());
        if (warningId != null) {
            ClientWarningHandler.openWarningDetailScreen(warningId);
            event.setCanceled(true);
        }
    }

    /**
     * Render an "expired" tooltip for warnings that have expired.
     */
    private static void renderExpiredTooltip(GuiGraphics graphics, Minecraft mc, int x, int y, CachedWarning expiredWarning) {
        // Create expired message with warning type, colored gray
        Component expiredText = Component.literal(expiredWarning.warningTypeName + " - EXPIRED")
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x808080))); // Gray color

        // The expired box is sized for one line: 6 px of text height plus padding plus the 4 px
        // strip.
        int textWidth = mc.font.width(expiredText);
        int scaledWidth = (int)(textWidth * TEXT_SCALE);
        int lineHeight = 6;

        // Position tooltip near mouse
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        // The tooltip is pulled back inside the screen with a 5 px margin. The later clamps to 5
        // take priority when the screen is too small.
        if (x + scaledWidth + PADDING * 2 > screenWidth) {
            x = screenWidth - scaledWidth - PADDING * 2 - 5;
        }
        if (y + lineHeight + PADDING * 2 > screenHeight) {
            y = screenHeight - lineHeight - PADDING * 2 - 5;
        }
        if (x < 5) x = 5;
        if (y < 5) y = 5;

        int boxX = x;
        int boxY = y;
        int boxWidth = scaledWidth + PADDING * 2;
        int boxHeight = lineHeight + PADDING * 2 + 4;

        PoseStack pose = graphics.pose();
        pose.pushPose();
        // Z 400 lifts the tooltip above the chat text drawn earlier in the frame.
        pose.translate(0, 0, 400);

        // Draw background
        renderTooltipBackground(graphics, boxX, boxY, boxWidth, boxHeight);

        // Draw gray strip at the top
        graphics.fill(boxX + 1, boxY + 1, boxX + boxWidth - 1, boxY + 3, 0xFF808080);

        // Draw text (scaled, left-aligned for single line), below the top strip
        int textX = boxX + PADDING;
        // The extra 4 px clears the 2 px coloured strip at the top of the box.
        int textY = boxY + PADDING + 4;

        pose.pushPose();
        pose.translate(textX, textY, 0);
        // The text is drawn at the origin inside the scaled pose, so the offsets above stay in
        // unscaled GUI pixels.
        pose.scale(TEXT_SCALE, TEXT_SCALE, 1.0f);

        graphics.drawString(mc.font, expiredText, 0, 0, 0xFFFFFF, true);

        pose.popPose();
        // Two pops match the two pushes. Leaving one out would shift everything drawn afterwards.
        pose.popPose();
    }

    /**
     * Render a custom tooltip with parsed formatting and the warning's color.
     */
    private static void renderCustomTooltip(GuiGraphics graphics, Minecraft mc, int x, int y, CachedWarning cached) {
        // The caller already checks this. The guard keeps the method safe on its own.
        if (cached.parsedLines == null || cached.parsedLines.isEmpty()) return;

        // Calculate tooltip dimensions
        int maxWidth = 0;
        for (Component line : cached.parsedLines) {
            int width = mc.font.width(line);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        // Apply text scale to dimensions
        int scaledWidth = (int)(maxWidth * TEXT_SCALE);
        // Height is scaled and then truncated. For example, 3 lines give 3*10*0.65 = 19.5, which
        // becomes 19 px.
        int scaledHeight = (int)(cached.parsedLines.size() * LINE_HEIGHT * TEXT_SCALE);
        // For example, a 200 px line scales to 130 px, and adding 2*6 padding gives a 142 px box.
        int tooltipWidth = scaledWidth + PADDING * 2;

        // Adjust position to fit on screen
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        if (x + tooltipWidth > screenWidth) {
            x = screenWidth - tooltipWidth - 5;
        }
        if (y + scaledHeight + PADDING * 2 > screenHeight) {
            y = screenHeight - scaledHeight - PADDING * 2 - 5;
        }
        if (x < 5) x = 5;
        if (y < 5) y = 5;

        // Draw tooltip background and border
        int boxX = x;
        int boxY = y;
        int boxWidth = tooltipWidth;
        // The extra 4 px makes room for the colour strip. With 3 lines the box is 19+12+4 = 35 px
        // tall.
        int boxHeight = scaledHeight + PADDING * 2 + 4;

        // Draw background
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(0, 0, 400); // Draw on top of everything

        renderTooltipBackground(graphics, boxX, boxY, boxWidth, boxHeight);

        // Draw colored border at the top based on warning type
        // Border is always opaque, so we add the alpha channel
        graphics.fill(boxX + 1, boxY + 1, boxX + boxWidth - 1, boxY + 3, cached.color | 0xFF000000);

        // Render each line of text (scaled down for readability), below the top strip
        int textX = boxX + PADDING;
        int textY = boxY + PADDING + 4;

        // Apply scale to all text
        pose.pushPose();
        pose.translate(textX, textY, 0);
        pose.scale(TEXT_SCALE, TEXT_SCALE, 1.0f);

        int yOffset = 0;
        for (Component line : cached.parsedLines) {
            // Draw text with shadow for better readability
            graphics.drawString(
                mc.font,
                line,
                0,
                yOffset,
                0xFFFFFF,
                true
            );
            // The step is in unscaled units because the pose already applies TEXT_SCALE.
            yOffset += LINE_HEIGHT;
        }

        pose.popPose();
        pose.popPose();
    }

    /**
     * Render the tooltip background with the specified styling.
     * Dark translucent background with gradient border.
     */
    private static void renderTooltipBackground(GuiGraphics graphics, int x, int y, int width, int height) {
        // Main background
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BACKGROUND_COLOR);

        // Top border
        graphics.fill(x + 1, y, x + width - 1, y + 1, BACKGROUND_COLOR);

        // Bottom border
        graphics.fill(x + 1, y + height - 1, x + width - 1, y + height, BACKGROUND_COLOR);

        // Left border
        graphics.fill(x, y + 1, x + 1, y + height - 1, BACKGROUND_COLOR);

        // Right border
        graphics.fill(x + width - 1, y + 1, x + width, y + height - 1, BACKGROUND_COLOR);

        // Left border gradient
        graphics.fillGradient(x + 1, y + 2, x + 2, y + height - 2, BORDER_COLOR_TOP, BORDER_COLOR_BOTTOM);

        // Right border gradient
        graphics.fillGradient(x + width - 2, y + 2, x + width - 1, y + height - 2, BORDER_COLOR_TOP, BORDER_COLOR_BOTTOM);

        // Top border line
        graphics.fill(x + 2, y + 1, x + width - 2, y + 2, BORDER_COLOR_TOP);

        // Bottom border line
        graphics.fill(x + 2, y + height - 2, x + width - 2, y + height - 1, BORDER_COLOR_BOTTOM);
    }

    /**
     * Parse a template string with Minecraft formatting codes into formatted components.
     * Supports:
     * - &0-&9, &a-&f for color codes
     * - &k for obfuscated, &l for bold, &m for strikethrough, &n for underline, &o for italic
     * - &r for reset
     * - #RRGGBB for hex colors
     */
    private static List<Component> parseTemplate(String template) {
        List<Component> lines = new ArrayList<>();
        // Each "\n" starts a new line with fresh formatting, because styles do not carry over
        // between lines. Trailing empty lines are dropped by split.
        String[] rawLines = template.split("\n");

        for (String rawLine : rawLines) {
            lines.add(parseFormattedText(rawLine));
        }

        return lines;
    }

    /**
     * Parse a single line with formatting codes into a styled Component.
     * Supports formatting changes mid-string.
     * Escape sequence: && for literal & (doesn't start formatting)
     */
    private static Component parseFormattedText(String text) {
        // Text is collected in runs. Each run is flushed with the style that was active before a
        // code changes it.
        MutableComponent result = Component.empty();
        Style currentStyle = Style.EMPTY;
        StringBuilder currentText = new StringBuilder();

        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);

            // Hex color code: #RRGGBB
            if (c == '#' && i + 6 < text.length()) {
                if (currentText.length() > 0) {
                    result.append(Component.literal(currentText.toString()).withStyle(currentStyle));
                    currentText = new StringBuilder();
                }

                // If this parse fails, nothing has been skipped. The '#' then falls through and is
                // added as a regular character.
                String hexCode = text.substring(i + 1, i + 7);
                try {
                    int color = Integer.parseInt(hexCode, 16);
                    // A hex colour starts from an empty style, so it clears any bold or italic set
                    // earlier. The & colour codes keep existing decorations.
                    currentStyle = Style.EMPTY.withColor(TextColor.fromRgb(color));
                    i += 7; // Skip #RRGGBB
                    continue;
                } catch (NumberFormatException e) {
                    // Not a valid hex code, continue
                }
            }

            // Minecraft color code: &X or &&
            if (c == '&' && i + 1 < text.length()) {
                char code = text.charAt(i + 1);

                // Literal ampersand: &&
                if (code == '&') {
                    currentText.append('&');
                    i += 2; // Skip both &&
                    continue;
                }

                // Store current text before changing style
                if (currentText.length() > 0) {
                    result.append(Component.literal(currentText.toString()).withStyle(currentStyle));
                    currentText = new StringBuilder();
                }

                // Apply formatting code
                switch (code) {
                    // Codes are case sensitive. Uppercase letters go to the default branch and
                    // stay in the text.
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
                    case 'r' -> currentStyle = Style.EMPTY; // Reset all formatting
                    default -> {
                        // Invalid code, treat as regular character
                        currentText.append(c);
                        i++;
                        continue;
                    }
                }

                i += 2; // Skip both & and the code character
                continue;
            }

            // Regular character
            currentText.append(c);
            i++;
        }

        // Add any remaining text
        if (currentText.length() > 0) {
            result.append(Component.literal(currentText.toString()).withStyle(currentStyle));
        }

        return result;
    }
}
