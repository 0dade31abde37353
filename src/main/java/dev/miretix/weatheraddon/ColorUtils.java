package dev.miretix.weatheraddon;

import dev.miretix.weatheraddon.warnings.WarningGenerator;

import net.minecraft.network.chat.Component;

/**
 * Colour-code helpers for chat messages.
 */
public class ColorUtils {

    /**
     * Turns a message with {@code &} codes ({@code &a}, {@code &l}, {@code &r}, ...) and
     * {@code #RRGGBB} colours into a styled Component. The codes become styles, not text.
     * Uses the same parser as the warning texts (WarningGenerator.parseFormattedText).
     */
    public static Component parseColorCodes(String text) {
        // Delegates instead of parsing here, so chat messages and warning texts always read the
        // codes alike.
        return WarningGenerator.parseFormattedText(text);
    }
}
