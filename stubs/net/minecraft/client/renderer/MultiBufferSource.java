// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource (batched vertex buffers; nothing drawn).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** A source of vertex buffers, one per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** The immediate buffer source; there is no GPU here, so ending a batch draws nothing. */
    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return Tesselator.getInstance().begin(renderType.mode(), renderType.format());
        }

        public void endBatch() {
        }
    }
}
