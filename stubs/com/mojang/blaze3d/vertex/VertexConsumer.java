// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.VertexConsumer (vertex sink interface).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Receives vertices and their attributes. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(float red, float green, float blue, float alpha);

    default VertexConsumer addVertex(Vector3f pos) {
        return addVertex(pos.x(), pos.y(), pos.z());
    }

    /** Adds a vertex at the position transformed by the pose matrix. */
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        return addVertex(pose.transformPosition(x, y, z, new Vector3f()));
    }
}
