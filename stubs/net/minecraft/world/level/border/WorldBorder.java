// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.border.WorldBorder (plain, for this mod's build and launcher).
package net.minecraft.world.level.border;

/** A square border around a centre; its size is the full side length. */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public double getCenterX() {
        return centerX;
    }

    public double getCenterZ() {
        return centerZ;
    }

    public double getSize() {
        return size;
    }
}
