// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderTooltipEvent (plain, for this mod's build and launcher).
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Game-bus events fired while a tooltip is drawn.
 */
public abstract class RenderTooltipEvent extends Event {
    private final GuiGraphics graphics;
    private final Font font;
    private final int x;
    private final int y;
    private final List<ClientTooltipComponent> components;

    protected RenderTooltipEvent(GuiGraphics graphics, Font font, int x, int y, List<ClientTooltipComponent> components) {
        this.graphics = graphics;
        this.font = font;
        this.x = x;
        this.y = y;
        this.components = components;
    }

    /** The graphics the tooltip is drawn with. */
    public GuiGraphics getGraphics() {
        return graphics;
    }

    /** The tooltip font. */
    public Font getFont() {
        return font;
    }

    /** The tooltip's x (mouse x). */
    public int getX() {
        return x;
    }

    /** The tooltip's y (mouse y). */
    public int getY() {
        return y;
    }

    /** The tooltip's lines. */
    public List<ClientTooltipComponent> getComponents() {
        return components;
    }

    /** Fired before a tooltip is drawn; cancelling stops the default drawing. */
    public static class Pre extends RenderTooltipEvent implements ICancellableEvent {
        /** Fired by GuiGraphics before it draws a tooltip at (x, y). */
        public Pre(GuiGraphics graphics, Font font, int x, int y, List<ClientTooltipComponent> components) {
            super(graphics, font, x, y, components);
        }
    }
}
