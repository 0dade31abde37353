// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferUploader (no GPU: draws nothing).
package com.mojang.blaze3d.vertex;

/** Uploads finished batches to the GPU; there is none here, so nothing is drawn. */
public class BufferUploader {
    public static void drawWithShader(MeshData meshData) {
    }
}
