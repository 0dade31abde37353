// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.ShaderInstance (a shader, never compiled here).
package net.minecraft.client.renderer;

/** A shader program; there is no GPU here, so it holds nothing. */
public class ShaderInstance {
    ShaderInstance() {
    }
}
