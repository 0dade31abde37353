// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.NativeImage (plain in-memory pixels, written as PNG).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/**
 * An RGBA image held in memory. Pixels are stored as Minecraft stores them: ABGR ints
 * (red in the low byte).
 */
public class NativeImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    /** A new image of the given size; every pixel starts transparent black. */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        // useCalloc is ignored: pixels always start zeroed, while Minecraft leaves them unset when
        // it is false.
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Sets one pixel, given as ABGR. */
    public void setPixelRGBA(int x, int y, int abgrColor) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image: " + width + "x" + height);
        }
        pixels[x + y * width] = abgrColor;
    }

    /** Writes the image as a PNG file. */
    public void writeToFile(Path path) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int abgr = pixels[x + y * width];
                int argb = (abgr & 0xFF00FF00) | ((abgr & 0xFF) << 16) | ((abgr >> 16) & 0xFF);
                image.setRGB(x, y, argb);
            }
        }
        ImageIO.write(image, "png", path.toFile());
    }
}
