// Stand-in for Minecraft 1.21.1's net.minecraft.util.FormattedCharSink (plain, for this mod's build and launcher).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives the characters of a formatted sequence one code point at a time; false stops the walk. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int positionInCurrentSequence, Style style, int codePoint);
}
