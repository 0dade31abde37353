// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.ChatComponent (chat lines, their styles, console echo).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * The chat on the HUD. Each message is wrapped to the chat width into lines, kept newest first;
 * line 0 is drawn at the bottom, 40 px above the bottom of the window, 9 px per line, text from
 * x = 4. An open ChatScreen shows up to 20 lines, otherwise the newest 10 are shown. Each message
 * added is also printed to the console as one plain text line.
 */
public class ChatComponent {
    private static final int CHAT_WIDTH = 320;
    private static final int LINE_HEIGHT = 9;
    private static final int BOTTOM_MARGIN = 40;
    private static final int TEXT_X = 4;
    private static final int LINES_FOCUSED = 20;
    private static final int LINES_UNFOCUSED = 10;
    private static final int MAX_LINES = 100;

    private final Minecraft minecraft;
    private final List<FormattedCharSequence> trimmedMessages = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Adds a message and prints it to the console. */
    public void addMessage(Component message) {
        addMessage(message, true);
    }

    /**
     * Host: adds a message; printToConsole false is for a message the console already shows (one
     * the server side printed when it sent it to the player).
     */
    public void addMessage(Component message, boolean printToConsole) {
        for (FormattedCharSequence line : minecraft.font.split(message, CHAT_WIDTH)) {
            trimmedMessages.add(0, line);
        }
        while (trimmedMessages.size() > MAX_LINES) {
            trimmedMessages.remove(trimmedMessages.size() - 1);
        }
        if (printToConsole) {
            // The game logs this through its logger with a [CHAT] prefix, but here it goes to
            // standard output without one.
            System.out.println(message.getString().replaceAll("\u00a7.", "").replace("\r", "\\r").replace("\n", "\\n"));
        }
    }

    /**
     * The style of the chat text under the point, or null when the chat is not open (no
     * ChatScreen) or no text is there.
     */
    @Nullable
    public Style getClickedComponentStyleAt(double mouseX, double mouseY) {
        if (!isChatFocused()) {
            return null;
        }
        double chatX = mouseX - TEXT_X;
        double chatY = (minecraft.getWindow().getGuiScaledHeight() - mouseY - BOTTOM_MARGIN) / LINE_HEIGHT;
        int shown = Math.min(LINES_FOCUSED, trimmedMessages.size());
        if (chatX < 0 || chatX >= CHAT_WIDTH || chatY < 0 || chatY >= shown) {
            return null;
        }
        int column = (int) Math.floor(chatX / minecraft.font.width("_"));
        Style[] found = new Style[1];
        trimmedMessages.get((int) Math.floor(chatY)).accept((index, style, codePoint) -> {
            if (index == column) {
                found[0] = style;
                return false;
            }
            return true;
        });
        return found[0];
    }

    /** Host: draws the visible lines, each on a translucent black strip. */
    public void render(GuiGraphics guiGraphics) {
        // Unfocused lines never fade here, where the game hides them about ten seconds after they
        // arrive.
        int shown = Math.min(isChatFocused() ? LINES_FOCUSED : LINES_UNFOCUSED, trimmedMessages.size());
        int bottom = minecraft.getWindow().getGuiScaledHeight() - BOTTOM_MARGIN;
        for (int i = 0; i < shown; i++) {
            int lineBottom = bottom - i * LINE_HEIGHT;
            guiGraphics.fill(0, lineBottom - LINE_HEIGHT, CHAT_WIDTH + 2 * TEXT_X, lineBottom, 0x80000000);
            guiGraphics.drawString(minecraft.font, trimmedMessages.get(i), TEXT_X, lineBottom - 8, 0xFFFFFF);
        }
    }

    /** Host: how many wrapped lines the chat holds. */
    public int getLineCount() {
        return trimmedMessages.size();
    }

    /** Host: the plain text of a wrapped line (0 is the newest, at the bottom). */
    public String getLineText(int line) {
        StringBuilder text = new StringBuilder();
        trimmedMessages.get(line).accept((index, style, codePoint) -> {
            text.appendCodePoint(codePoint);
            return true;
        });
        return text.toString();
    }

    /** Host: the GUI y through the middle of a wrapped line while the chat is open. */
    public int getLineCenterY(int line) {
        return minecraft.getWindow().getGuiScaledHeight() - BOTTOM_MARGIN - line * LINE_HEIGHT - LINE_HEIGHT / 2 - 1;
    }

    private boolean isChatFocused() {
        return minecraft.screen instanceof ChatScreen;
    }
}
