// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NbtUtils (plain, for this mod's build and launcher).
package net.minecraft.nbt;

import net.minecraft.core.BlockPos;

import java.util.Optional;

/** Block position helpers: a position is stored as an int array [x, y, z], as in 1.21. */
public class NbtUtils {
    public static Tag writeBlockPos(BlockPos pos) {
        return new IntArrayTag(new int[] {pos.getX(), pos.getY(), pos.getZ()});
    }

    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        if (tag.get(key) instanceof IntArrayTag array && array.getAsIntArray().length == 3) {
            int[] xyz = array.getAsIntArray();
            return Optional.of(new BlockPos(xyz[0], xyz[1], xyz[2]));
        }
        return Optional.empty();
    }
}
