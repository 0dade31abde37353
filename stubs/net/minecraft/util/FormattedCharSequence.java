// Stand-in for Minecraft 1.21.1's net.minecraft.util.FormattedCharSequence (plain, for this mod's build and launcher).
package net.minecraft.util;

/** A line of styled characters, e.g. one wrapped line from Font.split. */
@FunctionalInterface
public interface FormattedCharSequence {
    /** Feeds every character to the sink; returns false if the sink stopped early. */
    boolean accept(FormattedCharSink sink);
}
