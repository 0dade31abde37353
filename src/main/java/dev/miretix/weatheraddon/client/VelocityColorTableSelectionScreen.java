/*
 * Shows one button per velocity color table preset in a centered column, with the active preset
 * wrapped in arrows, plus Back and credit buttons. Clicking a preset writes it to RadarColorConfig
 * and rebuilds the widgets, so init runs again and the arrow markers move to the new choice. Each
 * frame, render draws the title and the current preset's name above the buttons. Back and Escape
 * both go through goBack, which returns to the parent screen or closes this one when there is
 * none.
 */
package dev.miretix.weatheraddon.client;

import dev.miretix.weatheraddon.radar.RadarColorConfig;
import dev.miretix.weatheraddon.radar.VelocityColorTablePreset;

import java.net.URI;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Screen for selecting which velocity color table to use for radar rendering.
 */
public class VelocityColorTableSelectionScreen extends Screen {

    /**
     * Column layout: each preset button is 180 wide and 20 high, and a new button starts every 24
     * pixels, which leaves a 4 pixel gap.
     */
    private static final int BUTTON_WIDTH = 180;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_SPACING = 24;
    private static final int TITLE_COLOR = 0xFFFFFF;
    /**
     * Opened in the system browser by the credit button through openWxTools.
     */
    private static final String WXTOOLS_URL = "https://www.wxtools.org/";

    @Nullable
    private final Screen parentScreen;

    public VelocityColorTableSelectionScreen(@Nullable Screen parentScreen) {
        super(Component.literal("Velocity Color Table"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        VelocityColorTablePreset[] presets = VelocityColorTablePreset.values();
        // Block height is the preset rows plus 40 for the Back button's extra gap and title area.
        // For example, five presets on a 240-high screen give 160 and a startY of (240 - 160) / 2
        // + 25 = 65.
        int totalHeight = presets.length * BUTTON_SPACING + 40;
        int startY = (this.height - totalHeight) / 2 + 25;
        int centerX = (this.width - BUTTON_WIDTH) / 2;

        for (int i = 0; i < presets.length; i++) {
            VelocityColorTablePreset preset = presets[i];
            // Checked against the config on every init, so the rebuild in selectPreset is what
            // refreshes these labels.
            boolean isSelected = preset == RadarColorConfig.getCurrentVelocityPreset();
            
            Component buttonText = Component.literal(preset.getDisplayName());
            if (isSelected) {
                buttonText = Component.literal("> " + preset.getDisplayName() + " <");
            }
            
            Button button = Button.builder(
                buttonText,
                b -> selectPreset(preset)
            ).bounds(centerX, startY + i * BUTTON_SPACING, BUTTON_WIDTH, BUTTON_HEIGHT).build();
            
            this.addRenderableWidget(button);
        }

        // Back button
        this.addRenderableWidget(Button.builder(
            Component.literal("Back"),
            b -> goBack()
        ).bounds(centerX, startY + presets.length * BUTTON_SPACING + 10, BUTTON_WIDTH, BUTTON_HEIGHT).build());

        // WxTools credit button at the bottom
        Component wxToolsText = Component.literal("Thank you wxtools.org for the color tables")
            .withStyle(ChatFormatting.RED)
            .withStyle(ChatFormatting.ITALIC);
        int creditButtonWidth = 250;
        this.addRenderableWidget(Button.builder(
            wxToolsText,
            button -> openWxTools()
        ).bounds((this.width - creditButtonWidth) / 2, this.height - 50, creditButtonWidth, BUTTON_HEIGHT).build());
    }

    /**
     * A null parent falls back to onClose, which leaves the screen in the default way.
     */
    private void goBack() {
        if (this.parentScreen != null) {
            Minecraft.getInstance().setScreen(this.parentScreen);
        } else {
            this.onClose();
        }
    }

    private void selectPreset(VelocityColorTablePreset preset) {
        // The choice is stored in RadarColorConfig before the rebuild, so the reinit reads the new
        // value.
        RadarColorConfig.setCurrentVelocityPreset(preset);
        // Refresh the screen to show the new selection
        this.rebuildWidgets();
    }

    private void openWxTools() {
        Util.getPlatform().openUri(URI.create(WXTOOLS_URL));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background and buttons are drawn first, so the title at y 20 and the current-preset line
        // at y 35 appear on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        
        // Render title
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 20, TITLE_COLOR);
        
        // Display current selection
        VelocityColorTablePreset current = RadarColorConfig.getCurrentVelocityPreset();
        Component currentText = Component
                .literal("Current: ")
                .withStyle(ChatFormatting.WHITE)
                .append(Component.literal(current.getDisplayName())
                    .withStyle(ChatFormatting.GOLD));
        graphics.drawCenteredString(this.font, currentText, this.width / 2, 35, TITLE_COLOR);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // ESC returns to parent screen
        if (keyCode == 256) {
            // Escape goes through goBack rather than the default close, so a parent screen is
            // restored.
            goBack();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
