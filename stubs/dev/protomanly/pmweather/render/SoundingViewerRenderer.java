// Stand-in for PMWeather's dev.protomanly.pmweather.render.SoundingViewerRenderer (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Renderer of the sounding viewer's screen. PMWeather's own diagram is 3-D drawing, left out
 * here: it draws nothing (the addon's mixin draws its Skew-T or hodograph instead).
 */
public class SoundingViewerRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {

    public SoundingViewerRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource multiBufferSource,
            int packedLight, int packedOverlay) {
    }
}
