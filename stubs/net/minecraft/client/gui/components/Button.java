// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.Button (with its builder).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A push button: a click (or onPress) runs its action. */
public class Button extends AbstractWidget {
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** Runs the button's action. */
    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        // Flat fills and an outline stand in for the game's sprite-drawn button face, which this
        // stub does not draw.
        int face = !active ? 0xFF2C2C2C : isHovered ? 0xFF8A8A8A : 0xFF6F6F6F;
        guiGraphics.fill(x, y, x + width, y + height, face);
        guiGraphics.renderOutline(x, y, width, height, active && isHovered ? 0xFFFFFFFF : 0xFF000000);
        int textColor = active ? 0xFFFFFF : 0xA0A0A0;
        guiGraphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), x + width / 2,
                y + (height - 8) / 2, textColor);
    }

    /** The action a button runs when pressed. */
    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    /** Builds a button; its default size is 150 x 20 at (0, 0). */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
