// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2ic;

/** Places a tooltip of the given size for a mouse position on the screen. */
public interface ClientTooltipPositioner {
    Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight);
}
