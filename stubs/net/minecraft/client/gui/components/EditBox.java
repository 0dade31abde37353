// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.EditBox (a one-line text field).
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field: a value of at most maxLength characters (32 by default) with a cursor.
 * Typing (charTyped) reaches it while it has focus; insertText and setValue change it directly.
 */
public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    @Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the value (cut to maxLength) and puts the cursor at its end. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
    }

    /** Sets the longest value allowed, cutting the current one if it is longer. */
    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            setValue(value);
        }
    }

    /** Grey text shown while the field is empty and not focused. */
    public void setHint(Component hint) {
        this.hint = hint;
    }

    /**
     * Inserts text at the cursor, dropping § and control characters and whatever would go past
     * maxLength.
     */
    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c != '\u00a7' && c >= ' ' && c != 127) {
                allowed.append(c);
            }
        }
        int room = maxLength - value.length();
        String inserted = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        value = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
        cursorPos += inserted.length();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !isFocused()) {
            return false;
        }
        insertText(Character.toString(codePoint));
        return true;
    }

    /** Backspace and Delete remove a character, Left and Right move the cursor. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused()) {
            return false;
        }
        // Only these four keys are handled here. Home, End, select-all, copy, cut and paste return
        // false, unlike Minecraft's EditBox, which handles them.
        switch (keyCode) {
            case KEY_BACKSPACE -> {
                if (cursorPos > 0) {
                    value = value.substring(0, cursorPos - 1) + value.substring(cursorPos);
                    cursorPos--;
                }
            }
            case KEY_DELETE -> {
                if (cursorPos < value.length()) {
                    value = value.substring(0, cursorPos) + value.substring(cursorPos + 1);
                }
            }
            case KEY_LEFT -> cursorPos = Math.max(0, cursorPos - 1);
            case KEY_RIGHT -> cursorPos = Math.min(value.length(), cursorPos + 1);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click puts the cursor at the end of the value. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        // The cursor always goes to the end of the value, unlike Minecraft, which puts it at the
        // clicked character.
        cursorPos = value.length();
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        guiGraphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.fill(x, y, x + width, y + height, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && !isFocused() && hint != null) {
            guiGraphics.drawString(font, hint, x + 4, textY, 0x707070, false);
            return;
        }
        // Only the end of a value too long for the box is shown.
        int fits = Math.max(0, (width - 8) / font.width("_"));
        int start = Math.max(0, Math.min(cursorPos, value.length() - fits));
        String shown = value.substring(start, Math.min(value.length(), start + fits));
        guiGraphics.drawString(font, shown, x + 4, textY, active ? 0xE0E0E0 : 0x707070, true);
        if (isFocused()) {
            guiGraphics.drawString(font, "_", x + 4 + font.width(value.substring(start, cursorPos)), textY, 0xD0D0D0, true);
        }
    }
}
