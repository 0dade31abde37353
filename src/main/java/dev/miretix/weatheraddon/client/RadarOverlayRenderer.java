/*
 * Renders nothing for the radar overlay block entity. The constructor and render are empty,
 * off-screen rendering is refused, and the renderer reports a 64-block view distance.
 */
package dev.miretix.weatheraddon.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.miretix.weatheraddon.block.RadarOverlayBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Stub renderer for RadarOverlayBlockEntity. This renderer intentionally does nothing.
 */
@OnlyIn(Dist.CLIENT)
public class RadarOverlayRenderer implements BlockEntityRenderer<RadarOverlayBlockEntity> {

    public RadarOverlayRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(RadarOverlayBlockEntity be, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
    }

    @Override
    public boolean shouldRenderOffScreen(RadarOverlayBlockEntity blockEntity) {
        return false;
    }

    @Override
    public int getViewDistance() {
        // Within 64 blocks the game still calls render, which draws nothing.
        return 64;
    }
}
