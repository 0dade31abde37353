// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.systems.RenderSystem (no GPU: state calls do nothing).
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4fStack;

/**
 * Render state. There is no GPU here, so the state setters do nothing; the model-view stack is a
 * real matrix stack, since renderers push, multiply and pop it.
 */
public class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    public static void applyModelViewMatrix() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthFunc(int depthFunc) {
    }

    public static void depthMask(boolean flag) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    /**
     * This never calls the supplier, unlike Minecraft, which calls it to set the shader.
     */
    public static void setShader(Supplier<ShaderInstance> shaderSupplier) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
