// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ScreenEvent (plain, for this mod's build and launcher).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Game-bus events about the open screen.
 */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    /** The screen. */
    public Screen getScreen() {
        return screen;
    }

    /** Events around drawing a screen. */
    public abstract static class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics;
        private final int mouseX;
        private final int mouseY;

        protected Render(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY) {
            super(screen);
            this.guiGraphics = guiGraphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        /** The graphics the screen is drawn with. */
        public GuiGraphics getGuiGraphics() {
            return guiGraphics;
        }

        /** Mouse x in scaled screen coordinates. */
        public int getMouseX() {
            return mouseX;
        }

        /** Mouse y in scaled screen coordinates. */
        public int getMouseY() {
            return mouseY;
        }

        /** Fired after the screen has drawn. */
        public static class Post extends Render {
            /** Fired by the launcher after it draws {@code screen}. */
            public Post(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY) {
                super(screen, guiGraphics, mouseX, mouseY);
            }
        }
    }

    /** Events about a mouse button pressed over the screen. */
    public abstract static class MouseButtonPressed extends ScreenEvent {
        private final double mouseX;
        private final double mouseY;

        /**
         * The button is dropped here and there is no getButton(), unlike NeoForge, which keeps it.
         */
        protected MouseButtonPressed(Screen screen, double mouseX, double mouseY, int button) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        /** Mouse x in scaled screen coordinates. */
        public double getMouseX() {
            return mouseX;
        }

        /** Mouse y in scaled screen coordinates. */
        public double getMouseY() {
            return mouseY;
        }

        /** Fired before the screen handles the click; cancelling it stops the screen's own handling. */
        public static class Pre extends MouseButtonPressed implements ICancellableEvent {
            /** Fired by the launcher before the screen's mouseClicked. */
            public Pre(Screen screen, double mouseX, double mouseY, int button) {
                super(screen, mouseX, mouseY, button);
            }
        }
    }
}
