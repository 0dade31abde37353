// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderType (a named vertex format and draw mode).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

/** How a batch of vertices is drawn: here its name, vertex format and draw mode. */
public class RenderType {
    private static final RenderType DEBUG_QUADS =
            new RenderType("debug_quads", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);

    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode) {
        this.name = name;
        this.format = format;
        this.mode = mode;
    }

    /** Coloured, untextured quads. */
    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    @Override
    public String toString() {
        return name;
    }
}
