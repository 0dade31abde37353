// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.FormattedText (plain, for this mod's build and launcher).
package net.minecraft.network.chat;

import java.util.Optional;

/** Text made of styled pieces that can be walked in order. */
public interface FormattedText {
    /**
     * Feeds each piece of text, with its style merged over {@code style}, to the consumer; stops
     * and returns the first non-empty result.
     */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    /** Receives one piece of text and its style. */
    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String content);
    }
}
