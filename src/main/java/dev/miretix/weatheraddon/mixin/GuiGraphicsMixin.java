package dev.miretix.weatheraddon.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to render warning tooltips at 65% scale
 */
@Mixin(GuiGraphics.class)
public abstract class GuiGraphicsMixin {
    
    @Shadow
    public abstract PoseStack pose();
    
    @Shadow
    public abstract int guiWidth();
    
    @Shadow
    public abstract int guiHeight();
    
    private static final float WARNING_TOOLTIP_SCALE = 0.65f;
    
    @Inject(method = "renderTooltipInternal", at = @At("HEAD"), cancellable = true)
    private void wxmc_onRenderTooltip(Font font, List<ClientTooltipComponent> components, 
                                      int mouseX, int mouseY, ClientTooltipPositioner positioner, CallbackInfo ci) {
        // Empty tooltips pass through untouched, which also keeps the get(0) below in range.
        if (components.isEmpty()) {
            return;
        }
        
        // Check if this is a warning tooltip (contains ZWSP-based spacing)
        boolean isWarningTooltip = false;
        // toString() of a component may be any implementation, so a throw there simply counts as a
        // non-warning tooltip.
        try {
            ClientTooltipComponent firstComponent = components.get(0);
            String componentString = firstComponent.toString();
            
            // Warning tooltips contain the ZWSP marker in their first line
            if (componentString.contains("\u200b\u200c\u200b")) {
                isWarningTooltip = true;
            }
        } catch (Exception e) {
            // Ignore
        }
        
        if (!isWarningTooltip) {
            return; // Not a warning tooltip, let it render normally
        }
        
        // For warning tooltips, cancel the original rendering and draw a scaled version instead
        ci.cancel();
        // Rendering happens before the cancelled original, so only the scaled copy appears.
        renderScaledWarningTooltip((GuiGraphics)(Object)this, font, components, mouseX, mouseY, positioner);
    }
    
    /**
     * Render a warning tooltip at 65% scale with custom tooltip styling
     */
    private void renderScaledWarningTooltip(GuiGraphics graphics, Font font, 
                                            List<ClientTooltipComponent> components,
                                            int mouseX, int mouseY, 
                                            ClientTooltipPositioner positioner) {
        if (components.isEmpty()) {
            return;
        }
        
        PoseStack poseStack = graphics.pose();
        
        // Calculate tooltip dimensions
        int tooltipWidth = 0;
        // A single line starts at -2, and the loop then adds each line's height.
        int tooltipHeight = components.size() == 1 ? -2 : 0;
        
        for (ClientTooltipComponent component : components) {
            int componentWidth = component.getWidth(font);
            if (componentWidth > tooltipWidth) {
                tooltipWidth = componentWidth;
            }
            tooltipHeight += component.getHeight();
        }
        
        int screenWidth = guiWidth();
        int screenHeight = guiHeight();
        
        // On-screen size after scaling
        int scaledWidth = (int)(tooltipWidth * WARNING_TOOLTIP_SCALE);
        // Example: a 200 by 40 tooltip scales to 130 by 26 on screen.
        int scaledHeight = (int)(tooltipHeight * WARNING_TOOLTIP_SCALE);
        int x = mouseX + 12;
        int y = mouseY - 12;
        
        // Flip to the left of the cursor if it would overflow, then clamp to screen
        if (x + scaledWidth + 6 > screenWidth) {
            // Flipping can still go negative on narrow screens, so the clamp below always follows.
            x = mouseX - scaledWidth - 16;
        }
        if (x < 4) {
            x = 4;
        }
        if (y + scaledHeight + 6 > screenHeight) {
            y = screenHeight - scaledHeight - 6;
        }
        // The top clamp runs last, so a tooltip taller than the screen pins to the top rather than
        // the bottom.
        if (y < 4) {
            y = 4;
        }
        
        // Push the pose, translate and scale, render, pop
        poseStack.pushPose();
        // Z of 400 lifts the tooltip above the rest of the GUI; the fills below use unscaled units
        // because the scale is already on the pose.
        poseStack.translate(x, y, 400.0f);
        poseStack.scale(WARNING_TOOLTIP_SCALE, WARNING_TOOLTIP_SCALE, 1.0f);
        
        // Draw purple tooltip background manually
        int backgroundColor = 0xF0100010;  // Purple-ish background
        int borderColorTop = 0x505000FF;
        int borderColorBottom = 0x5028007F;
        
        // Draw background rectangle
        int bgX = 0;
        int bgY = 0;
        // The 6 adds 3 units of padding on each side, matching the text inset of 3.
        int bgWidth = tooltipWidth + 6;
        int bgHeight = tooltipHeight + 6;
        
        graphics.fill(bgX, bgY, bgX + bgWidth, bgY + bgHeight, backgroundColor);
        graphics.fill(bgX, bgY, bgX + bgWidth, bgY + 1, borderColorTop);
        graphics.fill(bgX, bgY + bgHeight - 1, bgX + bgWidth, bgY + bgHeight, borderColorBottom);
        graphics.fill(bgX, bgY + 1, bgX + 1, bgY + bgHeight - 1, borderColorTop);
        graphics.fill(bgX + bgWidth - 1, bgY + 1, bgX + bgWidth, bgY + bgHeight - 1, borderColorBottom);
        
        // Render text (use graphics.bufferSource() to access the default buffer source)
        int textY = 3;
        // Text goes into the shared buffer source, and images are drawn in a second pass with the
        // same offsets so they line up.
        for (int i = 0; i < components.size(); i++) {
            ClientTooltipComponent component = components.get(i);
            component.renderText(font, 3, textY, poseStack.last().pose(), graphics.bufferSource());
            // The extra 2 units after the first line spaces the title off from the body.
            textY += component.getHeight() + (i == 0 ? 2 : 0);
        }
        
        // Render images  
        textY = 3;
        for (int i = 0; i < components.size(); i++) {
            ClientTooltipComponent component = components.get(i);
            component.renderImage(font, 3, textY, graphics);
            textY += component.getHeight() + (i == 0 ? 2 : 0);
        }
        
        // Must match the push above or every later GUI draw inherits the scale.
        poseStack.popPose();
    }
}
