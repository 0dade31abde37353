// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.Screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/**
 * A GUI screen: a title, the widgets init() adds, and the input that reaches them. Minecraft's
 * setScreen lays it out for the window (init(minecraft, width, height)); Escape closes it.
 */
public abstract class Screen implements Renderable {
    private static final int KEY_ESCAPE = 256;

    protected final Component title;
    @Nullable
    protected Minecraft minecraft;
    @Nullable
    protected Font font;
    public int width;
    public int height;

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    @Nullable
    private GuiEventListener focused;
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Lays the screen out for the given size: init() the first time, a rebuild of its widgets after. */
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (initialized) {
            rebuildWidgets();
        } else {
            init();
        }
        initialized = true;
    }

    /** Adds the screen's widgets. */
    protected void init() {
    }

    /** Drops all widgets and adds them again through init(). */
    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** The widgets that receive input, in the order they were added. */
    public List<? extends GuiEventListener> children() {
        return children;
    }

    /** Gives one widget the keyboard focus (null: none). */
    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }

    /** Draws the background, then every widget. */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /** Dims the world behind the screen; with no world, a dark backdrop. */
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, width, height, minecraft != null && minecraft.level != null ? 0x50101010 : 0xFF1E1E1E);
    }

    /** The first widget that takes the click gets the focus. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : children) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    /** A typed character goes to the focused widget. */
    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** Returns to no screen. */
    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    /** Acts on a click on styled text: a suggest-command click puts its text in the input. */
    public boolean handleComponentClicked(@Nullable Style style) {
        if (style == null || style.getClickEvent() == null) {
            return false;
        }
        ClickEvent clickEvent = style.getClickEvent();
        // Only suggest-command clicks act here. Other actions, such as opening a URL or running a
        // command, still return true but do nothing, unlike Minecraft.
        if (clickEvent.getAction() == ClickEvent.Action.SUGGEST_COMMAND) {
            insertText(clickEvent.getValue(), true);
        }
        return true;
    }

    /** Puts text into the screen's input; screens without one ignore it. */
    protected void insertText(String text, boolean overwrite) {
    }
}
