// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.LegacyRandomSource (plain, for this mod's build and launcher).
package net.minecraft.world.level.levelgen;

/** The game's seeded random: the same 48-bit linear congruential generator as java.util.Random. */
public class LegacyRandomSource {
    private static final long MULTIPLIER = 0x5DEECE66DL;
    private static final long INCREMENT = 0xBL;
    private static final long MASK = (1L << 48) - 1;

    private long seed;

    public LegacyRandomSource(long seed) {
        this.seed = (seed ^ MULTIPLIER) & MASK;
    }

    private int next(int bits) {
        seed = (seed * MULTIPLIER + INCREMENT) & MASK;
        return (int) (seed >> (48 - bits));
    }

    /** A uniform int in [0, bound). */
    public int nextInt(int bound) {
        // A bound of 0 returns 0 here; the game throws for bounds below 1.
        if ((bound & -bound) == bound) {
            return (int) ((long) bound * next(31) >> 31);
        }
        int bits;
        int value;
        do {
            bits = next(31);
            value = bits % bound;
        } while (bits - value + (bound - 1) < 0);
        return value;
    }

    /** A uniform double in [0, 1). */
    public double nextDouble() {
        return (((long) next(26) << 27) + next(27)) * 0x1.0p-53;
    }
}
