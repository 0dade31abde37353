// Stand-in for the Exposure mod's io.github.mortuusars.exposure.client.render.photograph.PhotographRenderer (plain, for this mod's build and launcher).
package io.github.mortuusars.exposure.client.render.photograph;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Draws photographs. The stand-in has no exposure images: it draws a placeholder, a plain grey quad
 * over the photo's unit square, tinted by the colour given (the buffer source, like all of 3-D
 * rendering here, shows nothing).
 */
public class PhotographRenderer {

    /**
     * Draws {@code stack}'s photograph in the unit square of {@code poseStack}; returns whether
     * anything was drawn.
     */
    public boolean render(ItemStack stack, boolean renderBackside, boolean renderGlint, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int r, int g, int b, int a) {
        Matrix4f pose = poseStack.last().pose();
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.debugQuads());
        float grey = 0.5f;
        float[][] corners = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (float[] corner : corners) {
            buffer.addVertex(pose, corner[0], corner[1], 0).setColor(grey * r / 255f, grey * g / 255f, grey * b / 255f, a / 255f);
        }
        return true;
    }
}
