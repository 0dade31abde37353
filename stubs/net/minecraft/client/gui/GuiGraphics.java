// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.GuiGraphics (draws onto a java.awt image).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Vector2ic;

/**
 * 2-D drawing for screens and overlays, in GUI coordinates. Here it paints onto a java.awt image
 * (GUI size times a pixel scale), applying the 2-D part of the pose (translate and scale) to every
 * draw. Item icons are plain placeholder squares.
 */
public class GuiGraphics {
    private static final java.awt.Font[] AWT_FONTS = new java.awt.Font[4];

    private final int guiWidth;
    private final int guiHeight;
    private final int pixelScale;
    private final BufferedImage image;
    private final Graphics2D canvas;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    /** Host: a fresh, transparent picture of the window's GUI size, each GUI pixel pixelScale image pixels wide. */
    public GuiGraphics(Minecraft minecraft, int pixelScale) {
        this.guiWidth = minecraft.getWindow().getGuiScaledWidth();
        this.guiHeight = minecraft.getWindow().getGuiScaledHeight();
        this.pixelScale = pixelScale;
        this.bufferSource = minecraft.renderBuffers().bufferSource();
        this.image = new BufferedImage(guiWidth * pixelScale, guiHeight * pixelScale, BufferedImage.TYPE_INT_ARGB);
        this.canvas = image.createGraphics();
        canvas.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /** Host: the picture drawn so far. */
    public BufferedImage getImage() {
        return image;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    /** Draws what is batched in the buffer source. */
    public void flush() {
        bufferSource.endBatch();
    }

    /** Fills the rectangle between the two corners with an ARGB colour. */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        applyPose();
        canvas.setPaint(new Color(color, true));
        canvas.fillRect(Math.min(minX, maxX), Math.min(minY, maxY), Math.abs(maxX - minX), Math.abs(maxY - minY));
    }

    /** Fills the rectangle with a vertical gradient from colorFrom (top) to colorTo (bottom). */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        applyPose();
        canvas.setPaint(new GradientPaint(0, y1, new Color(colorFrom, true), 0, y2, new Color(colorTo, true)));
        canvas.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A one-pixel frame just inside the given box. */
    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        return text == null ? 0 : drawGlyphs(Font.glyphs(text, Style.EMPTY), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawGlyphs(Font.glyphs(text), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawGlyphs(Font.glyphs(text), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /** Item icons are not drawn here: a 16 px placeholder square stands for the item. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF8B8B8B);
        renderOutline(x, y, 16, 16, 0xFF373737);
    }

    /**
     * Draws a tooltip: the box placed by the positioner, each component's text and then its
     * image, the first line followed by a 2 px gap.
     */
    public void renderTooltipInternal(Font font, List<ClientTooltipComponent> components, int mouseX, int mouseY,
                                      ClientTooltipPositioner tooltipPositioner) {
        // NeoForge's hook: a listener may cancel the default drawing.
        if (components.isEmpty() || NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Pre(this, font, mouseX, mouseY, components)).isCanceled()) {
            return;
        }
        // Unlike NeoForge, a position or font a listener sets on the event is not read back here;
        // the mouse position and given font are used.
        int width = 0;
        int height = components.size() == 1 ? -2 : 0;
        for (ClientTooltipComponent component : components) {
            width = Math.max(width, component.getWidth(font));
            height += component.getHeight();
        }
        Vector2ic position = tooltipPositioner.positionTooltip(guiWidth, guiHeight, mouseX, mouseY, width, height);
        int x = position.x();
        int y = position.y();

        pose.pushPose();
        // The z offset has no effect on this canvas, so only the drawing order keeps the tooltip
        // on top.
        pose.translate(0.0F, 0.0F, 400.0F);
        // The colours are fixed here, whereas NeoForge lets a RenderTooltipEvent.Color listener
        // change them.
        fill(x - 3, y - 4, x + width + 3, y + height + 4, 0xF0100010);
        fill(x - 4, y - 3, x + width + 4, y + height + 3, 0xF0100010);
        fillGradient(x - 3, y - 2, x - 2, y + height + 2, 0x505000FF, 0x5028007F);
        fillGradient(x + width + 2, y - 2, x + width + 3, y + height + 2, 0x505000FF, 0x5028007F);
        fill(x - 3, y - 3, x + width + 3, y - 2, 0x505000FF);
        fill(x - 3, y + height + 2, x + width + 3, y + height + 3, 0x5028007F);

        Matrix4f matrix = pose.last().pose();
        int lineY = y;
        for (int i = 0; i < components.size(); i++) {
            components.get(i).renderText(font, x, lineY, matrix, bufferSource);
            lineY += components.get(i).getHeight() + (i == 0 ? 2 : 0);
        }
        lineY = y;
        for (int i = 0; i < components.size(); i++) {
            components.get(i).renderImage(font, x, lineY, this);
            lineY += components.get(i).getHeight() + (i == 0 ? 2 : 0);
        }
        pose.popPose();
    }

    /** Sets the canvas transform: the pixel scale, then the pose's 2-D translate and scale. */
    private void applyPose() {
        Matrix4f m = pose.last().pose();
        AffineTransform transform = AffineTransform.getScaleInstance(pixelScale, pixelScale);
        transform.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        canvas.setTransform(transform);
    }

    /**
     * Draws glyphs from (x, y), the top of the line; a glyph's own colour wins over the given one.
     * An ARGB colour with no alpha counts as opaque, as in the game. Returns the end x.
     */
    private int drawGlyphs(List<Font.Glyph> glyphs, int x, int y, int color, boolean dropShadow) {
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        applyPose();
        if (dropShadow) {
            drawGlyphRun(glyphs, x + 1, y + 1, color, true);
        }
        drawGlyphRun(glyphs, x, y, color, false);
        return x + glyphs.size() * Font.GLYPH_WIDTH + (dropShadow ? 1 : 0);
    }

    private void drawGlyphRun(List<Font.Glyph> glyphs, int x, int y, int color, boolean shadow) {
        for (int i = 0; i < glyphs.size(); i++) {
            Font.Glyph glyph = glyphs.get(i);
            Style style = glyph.style();
            int argb = style.getColor() != null ? (color & 0xFF000000) | style.getColor().getValue() : color;
            if (shadow) {
                argb = ((argb & 0xFCFCFC) >> 2) | (argb & 0xFF000000);
            }
            int glyphX = x + i * Font.GLYPH_WIDTH;
            canvas.setPaint(new Color(argb, true));
            canvas.setFont(awtFont(style.isBold(), style.isItalic()));
            canvas.drawString(new String(Character.toChars(glyph.codePoint())), (float) glyphX, (float) (y + 7));
            if (style.isUnderlined()) {
                canvas.fillRect(glyphX - 1, y + 8, Font.GLYPH_WIDTH, 1);
            }
            if (style.isStrikethrough()) {
                canvas.fillRect(glyphX - 1, y + 3, Font.GLYPH_WIDTH, 1);
            }
        }
    }

    private static java.awt.Font awtFont(boolean bold, boolean italic) {
        int index = (bold ? 1 : 0) | (italic ? 2 : 0);
        if (AWT_FONTS[index] == null) {
            int awtStyle = (bold ? java.awt.Font.BOLD : 0) | (italic ? java.awt.Font.ITALIC : 0);
            AWT_FONTS[index] = new java.awt.Font(java.awt.Font.MONOSPACED, awtStyle, 9);
        }
        return AWT_FONTS[index];
    }
}
