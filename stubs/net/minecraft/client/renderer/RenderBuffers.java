// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderBuffers (holds the main buffer source).
package net.minecraft.client.renderer;

/** The client's shared render buffers. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
