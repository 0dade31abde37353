package dev.miretix.weatheraddon.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

/**
 * Intercepts and reformats warning tooltips with a smaller, more readable font.
 * Detects when a tooltip is about to be rendered and applies scaling.
 */
@EventBusSubscriber(modid = "wxmcweatheraddon", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public class WarningTooltipRenderer {

    /**
     * Three zero-width characters let the marker sit inside tooltip text without being visible.
     */
    public static final String WARNING_TOOLTIP_MARKER = "\u200b\u200c\u200b"; // Zero-width chars

    private static final float TOOLTIP_SCALE = 0.65f;

    @SubscribeEvent
    public static void onRenderTooltipPre(RenderTooltipEvent.Pre event) {
        // Get the tooltip components
        List<ClientTooltipComponent> components = event.getComponents();
        // The marker is only searched for in the first component. Later lines are never checked.
        if (components.isEmpty()) return;

        // Check if this tooltip contains the marker
        ClientTooltipComponent firstComponent = components.get(0);
        // This matches against toString output. Detection only works for component types whose
        // toString includes their text.
        String firstText = getComponentText(firstComponent);
        if (firstText != null && firstText.contains(WARNING_TOOLTIP_MARKER)) {
            // Cancel default rendering
            event.setCanceled(true);

            // Render with smaller scale
            renderScaledTooltip(event.getGraphics(), event.getFont(), components, event.getX(), event.getY());
        }
    }

    private static String getComponentText(ClientTooltipComponent component) {
        // Try to get the text content from the component
        // This is a rough check - we're looking for our marker
        try {
            return component.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static void renderScaledTooltip(GuiGraphics graphics, Font font, List<ClientTooltipComponent> components, int mouseX, int mouseY) {
        if (components.isEmpty()) return;

        PoseStack pose = graphics.pose();

        // Calculate tooltip dimensions
        int tooltipWidth = 0;
        int tooltipHeight = 0;

        for (ClientTooltipComponent component : components) {
            tooltipWidth = Math.max(tooltipWidth, component.getWidth(font));
            tooltipHeight += component.getHeight();
        }

        // There are 4 px of padding on each side. For example, 200 px content becomes 208, which
        // scales to 135 on screen.
        tooltipWidth += 8; // padding
        tooltipHeight += 8; // padding

        // Position the tooltip
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();

        int scaledWidth = (int)(tooltipWidth * TOOLTIP_SCALE);
        int scaledHeight = (int)(tooltipHeight * TOOLTIP_SCALE);

        int x = mouseX + 12;
        int y = mouseY - 12;

        // Keep tooltip on screen
        if (x + scaledWidth > screenWidth) {
            // When the right side has no room, the tooltip flips to the left of the cursor. The
            // clamp below stops it at 0 if that side overflows too.
            x = mouseX - scaledWidth - 12;
        }
        if (y + scaledHeight > screenHeight) {
            y = screenHeight - scaledHeight;
        }

        if (y < 0) y = 0;
        if (x < 0) x = 0;

        pose.pushPose();
        // After this translate, all coordinates are unscaled tooltip pixels measured from the
        // tooltip corner.
        pose.translate(x, y, 400);
        pose.scale(TOOLTIP_SCALE, TOOLTIP_SCALE, 1.0f);

        // Draw background and border
        int bgWidth = tooltipWidth;
        int bgHeight = tooltipHeight;
        int backgroundColor = 0xF0100010;
        int borderColorStart = 0x505000FF;
        int borderColorEnd = 0x5028007F;

        graphics.fill(0, 0, bgWidth, bgHeight, backgroundColor);
        graphics.fill(0, 0, bgWidth, 1, borderColorStart);
        graphics.fill(0, bgHeight - 1, bgWidth, bgHeight, borderColorEnd);
        graphics.fill(0, 1, 1, bgHeight - 1, borderColorStart);
        graphics.fill(bgWidth - 1, 1, bgWidth, bgHeight - 1, borderColorEnd);

        // Render each component (text)
        int yOffset = 4; // padding
        for (ClientTooltipComponent component : components) {
            // Render text
            component.renderText(
                font,
                4,
                yOffset,
                pose.last().pose(),
                graphics.bufferSource()
            );

            yOffset += component.getHeight();
        }

        // The text goes into the shared buffer source. Flushing before the pop draws it while the
        // scaled pose is still active.
        graphics.flush();
        pose.popPose();
    }
}
