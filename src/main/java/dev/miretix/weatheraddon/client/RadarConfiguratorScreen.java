/*
 * Shows a non-pausing menu whose buttons open the reflectivity or velocity color table selection
 * screen, close the menu, or open the credit page in the system browser. init places every widget
 * relative to the current screen size, so the layout is rebuilt whenever init runs again. render
 * draws the widgets first and then the title and subtitle text over them.
 */
package dev.miretix.weatheraddon.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Main entry point for Radar Configurator.
 * Lets user choose which type of color table to configure
 * (Reflectivity or Velocity).
 */

public class RadarConfiguratorScreen extends Screen {

    private static final int BUTTON_WIDTH = 180;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Distance between button tops; with 20-pixel-tall buttons this leaves an 8-pixel gap between
     * rows.
     */
    private static final int BUTTON_SPACING = 28;

    private static final int TITLE_COLOR = 0xFFFFFF;

    private static final String WXTOOLS_URL = "https://www.wxtools.org/";

    public RadarConfiguratorScreen() {
        super(Component.literal("Radar Configurator"));
    }

    @Override
    protected void init() {
        // This is the left edge of the centered button column, not its midpoint; for example a
        // width of 427 gives (427 - 180) / 2 = 123.
        int centerX = (this.width - BUTTON_WIDTH) / 2;
        // Rows are offset from this vertical center: with height 240, Reflectivity sits at y 92,
        // Velocity at 120 and Done at 158.
        int centerY = this.height / 2;

        // Reflectivity button (one row above center)
        this.addRenderableWidget(
                Button.builder(
                                Component.literal("Reflectivity"),
                                button -> openReflectivityScreen()
                        )
                        .bounds(centerX, centerY - BUTTON_SPACING, BUTTON_WIDTH, BUTTON_HEIGHT)
                        .build()
        );

        // Velocity button (at center)
        this.addRenderableWidget(
                Button.builder(
                                Component.literal("Velocity"),
                                button -> openVelocityScreen()
                        )
                        .bounds(centerX, centerY, BUTTON_WIDTH, BUTTON_HEIGHT)
                        .build()
        );

        // Done button (one row below center, with extra gap)
        this.addRenderableWidget(
                Button.builder(
                                Component.literal("Done"),
                                button -> onClose()
                        )
                        .bounds(centerX, centerY + BUTTON_SPACING + 10, BUTTON_WIDTH, BUTTON_HEIGHT)
                        .build()
        );

        // Credit wxtools.org button at bottom of screen
        int creditButtonWidth = 250;
        // The credit button is centered on its own 250-pixel width and anchored 50 pixels above
        // the bottom edge, independent of the button column.
        this.addRenderableWidget(
                Button.builder(
                                Component.literal("Thank you wxtools.org for the color tables")
                                        .withStyle(net.minecraft.ChatFormatting.RED)
                                        .withStyle(net.minecraft.ChatFormatting.ITALIC),
                                button -> openWxTools()
                        )
                        .bounds((this.width - creditButtonWidth) / 2, this.height - 50, creditButtonWidth, BUTTON_HEIGHT)
                        .build()
        );
    }

    private void openReflectivityScreen() {
        // Passing this screen lets the selection screen return here when it closes; the velocity
        // button does the same.
        Minecraft.getInstance().setScreen(new ColorTableSelectionScreen(this));
    }

    private void openVelocityScreen() {
        Minecraft.getInstance().setScreen(new VelocityColorTableSelectionScreen(this));
    }

    private void openWxTools() {
        // The fixed URI string is parsed and handed to the platform's default handler, which opens
        // it outside the game.
        net.minecraft.Util.getPlatform().openUri(java.net.URI.create(WXTOOLS_URL));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing the widgets first keeps the title and description on top of them.
        super.render(graphics, mouseX, mouseY, partialTick);

        // Title
        graphics.drawCenteredString(
                this.font,
                this.title,
                this.width / 2,
                40,
                TITLE_COLOR
        );

        // Description
        graphics.drawCenteredString(
                this.font,
                Component.literal("Select color table type to configure"),
                this.width / 2,
                55,
                0xAAAAAA
        );
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer game running while this menu is open.
        return false;
    }
}
