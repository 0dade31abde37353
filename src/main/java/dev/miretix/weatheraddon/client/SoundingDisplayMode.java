package dev.miretix.weatheraddon.client;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * Tracks which display mode each sounding board is in (Skew-T or Hodograph).
 * Client-side only state.
 */
public class SoundingDisplayMode {
    /**
     * Absence from the set means Skew-T, so any unseen board defaults to Skew-T; a plain HashSet,
     * so access must stay on one thread.
     */
    private static final Set<BlockPos> hodographMode = new HashSet<>();

    /**
     * Check if a sounding board is in hodograph mode.
     *
     * @param pos Block position of the sounding board
     * @return true if in hodograph mode, false if in Skew-T mode
     */
    public static boolean isHodographMode(BlockPos pos) {
        return hodographMode.contains(pos);
    }

    /**
     * Toggle display mode for a sounding board.
     * Switches between Skew-T and Hodograph modes.
     *
     * @param pos Block position of the sounding board
     * @return true if now in hodograph mode, false if now in Skew-T mode
     */
    public static boolean toggle(BlockPos pos) {
        // Exactly one of remove or add runs, so toggling twice restores the original mode.
        if (hodographMode.contains(pos)) {
            hodographMode.remove(pos);
            return false;
        } else {
            hodographMode.add(pos);
            return true;
        }
    }

    /**
     * Set to Skew-T mode for a sounding board.
     */
    public static void setSkewTMode(BlockPos pos) {
        hodographMode.remove(pos);
    }

    /**
     * Set to Hodograph mode for a sounding board.
     */
    public static void setHodographMode(BlockPos pos) {
        hodographMode.add(pos);
    }

    /**
     * Clear all display mode tracking (all boards back to Skew-T).
     */
    public static void clear() {
        hodographMode.clear();
    }
}
