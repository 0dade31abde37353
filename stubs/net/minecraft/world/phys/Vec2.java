// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.Vec2 (plain, for this mod's build and launcher).
package net.minecraft.world.phys;

/** An immutable float x, y pair. */
public class Vec2 {
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
