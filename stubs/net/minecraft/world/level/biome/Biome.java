// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.Biome (plain, for this mod's build and launcher).
package net.minecraft.world.level.biome;

/** A biome; the code here only tells biomes apart by their registry name. */
public class Biome {
}
