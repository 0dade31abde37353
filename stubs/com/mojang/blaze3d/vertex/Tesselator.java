// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.Tesselator (hands out vertex builders).
package com.mojang.blaze3d.vertex;

/** The shared source of vertex builders. */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    /** Starts a new batch in the given mode and format. */
    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        return new BufferBuilder(mode);
    }
}
