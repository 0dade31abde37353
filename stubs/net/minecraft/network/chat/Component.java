// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.Component (plain, for this mod's build and launcher).
package net.minecraft.network.chat;

import net.minecraft.client.gui.Font;
import net.minecraft.util.FormattedCharSequence;

/** A chat text: its own text, a style, and sibling components appended after it (see MutableComponent). */
public interface Component extends FormattedText {
    /** The plain text of this component followed by its siblings', without styles. */
    String getString();

    /** The text as one line of styled characters, unwrapped. */
    default FormattedCharSequence getVisualOrderText() {
        return Font.visualOrder(this);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** A translatable text; with no language loaded its text is the key itself, as in vanilla. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }
}
