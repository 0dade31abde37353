// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.Window (a fixed-size window, no display).
package com.mojang.blaze3d.platform;

/**
 * The game window. Here it has no display: only its GUI-scaled size, which screens are laid out in.
 */
public class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    /** A window whose GUI-scaled size is the given one. */
    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
