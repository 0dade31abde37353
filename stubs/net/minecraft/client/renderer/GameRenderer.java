// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.GameRenderer (the shaders the mod asks for).
package net.minecraft.client.renderer;

/** The game renderer; only the shader accessors the mod passes to RenderSystem.setShader. */
public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR_SHADER = new ShaderInstance();

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR_SHADER;
    }
}
