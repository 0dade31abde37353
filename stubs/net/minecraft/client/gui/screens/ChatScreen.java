// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.ChatScreen (the open chat with its input line).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/**
 * The open chat: an input line at the bottom, the chat shown in full above it, and clicks on
 * chat text acted on (a suggest-command click fills the input).
 */
public class ChatScreen extends Screen {
    /**
     * Enter does nothing in this stub, unlike Minecraft, where it sends the line.
     */
    protected EditBox input;
    private String initial;

    public ChatScreen(String initial) {
        super(Component.literal("Chat screen"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.literal("Chat"));
        input.setMaxLength(256);
        input.setValue(initial);
        addRenderableWidget(input);
        setFocused(input);
    }

    /** The world stays undimmed behind the chat. */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            Style style = minecraft.gui.getChat().getClickedComponentStyleAt(mouseX, mouseY);
            if (style != null && handleComponentClicked(style)) {
                initial = input.getValue();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void insertText(String text, boolean overwrite) {
        if (overwrite) {
            input.setValue(text);
        } else {
            input.insertText(text);
        }
    }
}
