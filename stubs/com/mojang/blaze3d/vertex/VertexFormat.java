// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.VertexFormat (a named format and the draw modes).
package com.mojang.blaze3d.vertex;

/** A vertex layout; only its name is kept here. */
public class VertexFormat {
    private final String name;

    VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** How vertices are joined into primitives. */
    public enum Mode {
        DEBUG_LINES,
        TRIANGLE_FAN,
        QUADS
    }
}
