/*
 * Lists one button per radar color table preset, with angle brackets around the current one, plus
 * a back button and a credit button that opens the wxtools site in the system browser. Choosing a
 * preset stores it through RadarColorConfig and rebuilds the widgets, so init runs again and the
 * brackets move to the new choice. Render draws the widgets first, then the title and the current
 * preset name on top. Back and ESC both return to the parent screen, or close this one when there
 * is none.
 */
package dev.miretix.weatheraddon.client;

import dev.miretix.weatheraddon.radar.ColorTablePreset;
import dev.miretix.weatheraddon.radar.RadarColorConfig;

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
 * Screen for selecting radar color table presets.
 */
public class ColorTableSelectionScreen extends Screen {

    private static final int BUTTON_WIDTH = 180;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_SPACING = 24;
    private static final int TITLE_COLOR = 0xFFFFFF;

    private static final String WXTOOLS_URL = "https://www.wxtools.org/";

    @Nullable
    private final Screen parentScreen;

    public ColorTableSelectionScreen(@Nullable Screen parentScreen) {
        super(Component.literal("Reflectivity Color Table"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        ColorTablePreset[] presets = ColorTablePreset.values();
        // Height of the preset column plus room for the back button below it; for example, 5
        // presets give 5*24+40 = 160, so on a 240-high screen startY is (240-160)/2+25 = 65, which
        // pushes the block down below the title at y 20 and the current line at y 35.
        int totalHeight = presets.length * BUTTON_SPACING + 40;
        int startY = (this.height - totalHeight) / 2 + 25;
        int centerX = (this.width - BUTTON_WIDTH) / 2;

        // Create buttons for each preset
        for (int i = 0; i < presets.length; i++) {
            final ColorTablePreset preset = presets[i];
            // Presets come from values(), so they are enum constants and identity comparison is
            // enough.
            boolean isSelected = preset == RadarColorConfig.getCurrentPreset();

            String buttonText = preset.getDisplayName();
            if (isSelected) {
                buttonText = "> " + buttonText + " <";
            }

            Button button = Button.builder(
                    Component.literal(buttonText),
                    btn -> selectPreset(preset)
            ).bounds(centerX, startY + i * BUTTON_SPACING, BUTTON_WIDTH, BUTTON_HEIGHT).build();

            this.addRenderableWidget(button);
        }

        // Back button
        Button backButton = Button.builder(
                Component.literal("Back"),
                btn -> goBack()
        ).bounds(centerX, startY + presets.length * BUTTON_SPACING + 10, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        this.addRenderableWidget(backButton);

        // wxtools credit button
        int creditButtonWidth = 250;
        // The credit button is pinned 50 pixels above the bottom edge and is placed apart from the
        // preset column.
        Button creditButton = Button.builder(
                Component.literal("Thank you wxtools.org for the color tables")
                        .withStyle(ChatFormatting.RED)
                        .withStyle(ChatFormatting.ITALIC),
                btn -> openWxTools()
        ).bounds((this.width - creditButtonWidth) / 2, this.height - 50, creditButtonWidth, BUTTON_HEIGHT).build();
        this.addRenderableWidget(creditButton);
    }

    private void goBack() {
        // With no parent, onClose is left to close the screen.
        if (this.parentScreen != null) {
            Minecraft.getInstance().setScreen(this.parentScreen);
        } else {
            this.onClose();
        }
    }

    private void selectPreset(ColorTablePreset preset) {
        // rebuildWidgets clears the buttons and calls init again, which reads the newly stored
        // preset so the selection marker follows it.
        RadarColorConfig.setCurrentPreset(preset);
        // Update button states
        this.rebuildWidgets();
    }

    private void openWxTools() {
        Util.getPlatform().openUri(URI.create(WXTOOLS_URL));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        // Draw title
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 20, TITLE_COLOR);

        // Draw current selection info
        ColorTablePreset current = RadarColorConfig.getCurrentPreset();
        graphics.drawCenteredString(
                this.font,
                Component.literal("Current: ").withStyle(ChatFormatting.WHITE)
                        .append(Component.literal(current.getDisplayName()).withStyle(ChatFormatting.GOLD)),
                this.width / 2,
                35,
                TITLE_COLOR
        );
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
            // 256 is the GLFW escape key code; returning true here stops the base class from also
            // handling escape by closing the screen.
            goBack();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
