package dev.miretix.weatheraddon.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Screen that displays detailed weather warning information.
 * Shows scaled-down text on a dark background framed in the warning color.
 */
public class WarningDetailScreen extends Screen {
    private static final float TEXT_SCALE = 0.65F;
    private static final int PADDING = 20;
    private static final int LINE_HEIGHT = 10;
    
    private final List<Component> warningLines;
    private final int warningColor;
    
    public WarningDetailScreen(Component warningContent, int color) {
        super(Component.literal("Weather Warning"));
        this.warningColor = color;
        this.warningLines = splitIntoLines(warningContent);
    }
    
    /**
     * Splits the warning content into lines on newlines.
     */
    private List<Component> splitIntoLines(Component content) {
        List<Component> lines = new ArrayList<>();
        String text = content.getString();
        
        // Only "\n" is split, so any "\r" stays at the end of its line. Long lines are wrapped
        // when drawn.
        String[] paragraphs = text.split("\n");
        for (String paragraph : paragraphs) {
            lines.add(Component.literal(paragraph));
        }
        
        return lines;
    }
    
    @Override
    protected void init() {
        // Add a close button
        int buttonWidth = 100;
        int buttonHeight = 20;
        int buttonY = this.height - PADDING - buttonHeight;
        
        this.addRenderableWidget(Button.builder(Component.literal("Close"), button -> this.onClose())
            .bounds((this.width - buttonWidth) / 2, buttonY, buttonWidth, buttonHeight)
            .build()
        );
    }
    
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Render semi-transparent background (once: the base render's own call draws nothing)
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        
        PoseStack pose = guiGraphics.pose();
        // Lines wider than the screen leaves at this scale are wrapped to it. The size of the box
        // comes from the widest line.
        int contentWidth = (int) ((this.width - PADDING * 2) / TEXT_SCALE);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (Component line : warningLines) {
            lines.addAll(this.font.width(line) > contentWidth
                    ? this.font.split(line, contentWidth) : List.of(line.getVisualOrderText()));
        }
        
        // Calculate the maximum line width
        int maxLineWidth = 0;
        int totalHeight = 0;
        
        for (FormattedCharSequence line : lines) {
            int lineWidth = this.font.width(line);
            maxLineWidth = Math.max(maxLineWidth, lineWidth);
            totalHeight += LINE_HEIGHT;
        }
        
        // Scale the dimensions
        int scaledMaxWidth = (int) (maxLineWidth * TEXT_SCALE);
        int scaledTotalHeight = (int) (totalHeight * TEXT_SCALE);
        
        // Center the text block
        int startX = (this.width - scaledMaxWidth) / 2;
        // The block is raised by 40 pixels so it stays clear of the Close button at the bottom.
        int startY = (this.height - scaledTotalHeight - 40) / 2; // 40 for button space
        
        // Render background with padding
        int bgPadding = 10;
        int bgX = startX - bgPadding;
        int bgY = startY - bgPadding;
        int bgWidth = scaledMaxWidth + (bgPadding * 2);
        int bgHeight = scaledTotalHeight + (bgPadding * 2);
        
        // Draw border with warning color
        guiGraphics.fill(bgX - 2, bgY - 2, bgX + bgWidth + 2, bgY + bgHeight + 2, warningColor | 0xFF000000);
        
        // Draw dark background
        guiGraphics.fill(bgX, bgY, bgX + bgWidth, bgY + bgHeight, 0xE0101010);
        
        // Render each line scaled down
        pose.pushPose();
        pose.translate(startX, startY, 0);
        // The translate is applied before the scale, so startX and startY stay in screen pixels
        // while the line offsets are scaled.
        pose.scale(TEXT_SCALE, TEXT_SCALE, 1.0F);
        
        int currentY = 0;
        for (FormattedCharSequence line : lines) {
            guiGraphics.drawString(
                this.font,
                line,
                0,
                currentY,
                0xFFFFFF,
                false
            );
            
            currentY += LINE_HEIGHT;
        }
        
        pose.popPose();
        
        // Widgets are drawn last so the Close button sits on top of the warning box.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * The base render would draw the background again over the warning box; render has drawn it.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }
    
    @Override
    public boolean isPauseScreen() {
        return false;
    }
    
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Allow ESC to close
        if (keyCode == 256) { // ESC key
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
    
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Allow right-click to close
        if (button == 1) { // Right click
            this.onClose();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
