// Stand-in for the Exposure mod's io.github.mortuusars.exposure.client.render.photograph.PhotographRenderer (plain, for this mod's build and launcher).
package io.github.mortuusars.exposure.client.render.photograph;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemStack;

/**
 * Draws photographs. The stand-in has no exposure images: it draws nothing.
 */
public class PhotographRenderer {

    /**
     * Draws {@code stack}'s photograph in the unit square of {@code poseStack}; returns whether
     * anything was drawn (never, here).
     */
    public boolean render(ItemStack stack, boolean renderBackside, boolean renderGlint, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int r, int g, int b, int a) {
        return false;
    }
}
