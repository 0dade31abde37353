// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.synth.SimplexNoise (plain, for this mod's build and launcher).
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.world.level.levelgen.LegacyRandomSource;

/**
 * Simplex noise set up from a seeded random: the offsets and the shuffled permutation table, as
 * the game builds them. (The game takes any RandomSource; the seeded one is the only one used.)
 */
public class SimplexNoise {
    /**
     * Only the table is set up; no noise can be sampled from this stub.
     */
    private final int[] p = new int[512];
    public final double xo;
    public final double yo;
    public final double zo;

    public SimplexNoise(LegacyRandomSource random) {
        this.xo = random.nextDouble() * 256.0;
        this.yo = random.nextDouble() * 256.0;
        this.zo = random.nextDouble() * 256.0;
        for (int i = 0; i < 256; i++) {
            p[i] = i;
        }
        for (int i = 0; i < 256; i++) {
            int j = random.nextInt(256 - i);
            int swap = p[i];
            p[i] = p[j + i];
            p[j + i] = swap;
        }
    }
}
