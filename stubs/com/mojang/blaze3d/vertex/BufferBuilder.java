// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferBuilder (counts vertices; nothing is drawn).
package com.mojang.blaze3d.vertex;

/**
 * Collects the vertices of one batch. There is no GPU here, so only the vertex count is kept;
 * build() gives null for an empty batch, as the real builder does.
 */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private int vertexCount;

    BufferBuilder(VertexFormat.Mode mode) {
        this.mode = mode;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // Missing vertex elements go unchecked here, while Minecraft throws.
        vertexCount++;
        return this;
    }

    @Override
    public VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return this;
    }

    /** The finished batch, or null when no vertex was added. */
    public MeshData build() {
        return vertexCount == 0 ? null : new MeshData(mode, vertexCount);
    }
}
