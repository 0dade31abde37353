// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.DefaultVertexFormat (the formats the mod names).
package com.mojang.blaze3d.vertex;

/** The vertex formats used by the mod. */
public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR");
}
