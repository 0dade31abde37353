// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Font (fixed 6 px glyphs, 9 px lines).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * The GUI font. Every glyph is 6 px wide (5 px plus 1 px spacing) and a line is 9 px high.
 * Legacy § codes in text are read as styles and take no width, as in the game.
 */
public class Font {
    /** Width of one glyph, spacing included. */
    static final int GLYPH_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : glyphs(text, Style.EMPTY).size() * GLYPH_WIDTH;
    }

    public int width(FormattedText text) {
        return glyphs(text).size() * GLYPH_WIDTH;
    }

    public int width(FormattedCharSequence text) {
        return glyphs(text).size() * GLYPH_WIDTH;
    }

    /**
     * Wraps the text into lines no wider than maxWidth: at the last space that fits (the space
     * itself is dropped), inside a word when it has none, and at every line break.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int maxGlyphs = Math.max(1, maxWidth / GLYPH_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        List<Glyph> line = new ArrayList<>();
        for (Glyph glyph : glyphs(text)) {
            if (glyph.codePoint() == '\n') {
                lines.add(sequence(line));
                line = new ArrayList<>();
                continue;
            }
            line.add(glyph);
            if (line.size() > maxGlyphs) {
                int space = -1;
                for (int i = line.size() - 1; i > 0; i--) {
                    if (line.get(i).codePoint() == ' ') {
                        space = i;
                        break;
                    }
                }
                int cut = space > 0 ? space : line.size() - 1;
                lines.add(sequence(new ArrayList<>(line.subList(0, cut))));
                line = new ArrayList<>(line.subList(space > 0 ? space + 1 : cut, line.size()));
            }
        }
        lines.add(sequence(line));
        return lines;
    }

    /** One character of text with the style it is drawn in. */
    record Glyph(int codePoint, Style style) {
    }

    /** The characters of a text with their styles (its parts' styles merged with their parents'). */
    static List<Glyph> glyphs(FormattedText text) {
        List<Glyph> out = new ArrayList<>();
        text.visit((style, content) -> {
            out.addAll(glyphs(content, style));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    /** The characters of a plain string in the given style, reading § codes as style changes. */
    static List<Glyph> glyphs(String text, Style base) {
        List<Glyph> out = new ArrayList<>();
        Style style = base;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            if (codePoint == '\u00a7') {
                if (i >= text.length()) {
                    break;
                }
                ChatFormatting format = ChatFormatting.getByCode(text.charAt(i));
                if (format != null) {
                    style = format == ChatFormatting.RESET ? base : style.applyLegacyFormat(format);
                }
                i++;
                continue;
            }
            out.add(new Glyph(codePoint, style));
        }
        return out;
    }

    static List<Glyph> glyphs(FormattedCharSequence text) {
        List<Glyph> out = new ArrayList<>();
        text.accept((index, style, codePoint) -> {
            out.add(new Glyph(codePoint, style));
            return true;
        });
        return out;
    }

    /** A text's characters with their styles as one unwrapped line, as split reads them. */
    public static FormattedCharSequence visualOrder(FormattedText text) {
        return sequence(glyphs(text));
    }

    static FormattedCharSequence sequence(List<Glyph> glyphs) {
        return sink -> {
            for (int i = 0; i < glyphs.size(); i++) {
                if (!sink.accept(i, glyphs.get(i).style(), glyphs.get(i).codePoint())) {
                    return false;
                }
            }
            return true;
        };
    }
}
