// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.PoseStack (a real matrix stack on joml).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

/** A stack of transforms; GUI drawing and renderers apply the top one. */
public class PoseStack {
    private final Deque<Pose> poseStack = new ArrayDeque<>();

    public PoseStack() {
        poseStack.add(new Pose(new Matrix4f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        poseStack.getLast().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        poseStack.getLast().pose.scale(x, y, z);
    }

    /** Saves the current transform; popPose returns to it. */
    public void pushPose() {
        poseStack.addLast(new Pose(new Matrix4f(poseStack.getLast().pose)));
    }

    public void popPose() {
        poseStack.removeLast();
    }

    public Pose last() {
        return poseStack.getLast();
    }

    /** One entry of the stack. */
    public static final class Pose {
        /**
         * This keeps no normal matrix, unlike Minecraft's Pose, so scale affects positions only.
         */
        final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }
    }
}
