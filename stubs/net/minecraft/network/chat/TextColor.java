// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.TextColor (plain, for this mod's build and launcher).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** An RGB text colour. */
public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value;
    }

    public static TextColor fromRgb(int color) {
        return new TextColor(color & 0xFFFFFF);
    }

    /** The colour of a legacy colour format; null for a non-colour format. */
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? fromRgb(format.getColor()) : null;
    }

    public int getValue() {
        return value;
    }
}
