// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.MeshData (a finished batch of vertices).
package com.mojang.blaze3d.vertex;

/** A finished vertex batch: its draw mode and how many vertices it holds. */
public class MeshData {
    private final VertexFormat.Mode mode;
    private final int vertexCount;

    MeshData(VertexFormat.Mode mode, int vertexCount) {
        this.mode = mode;
        this.vertexCount = vertexCount;
    }

    @Override
    public String toString() {
        return "MeshData[" + mode + ", " + vertexCount + " vertices]";
    }
}
