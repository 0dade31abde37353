// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.LevelChunk (plain, for this mod's build and launcher).
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16 column of a level: the blocks set in it (air where none) and their block entities. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> states = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /**
     * Sets a block as the game does: the old block's onRemove (which drops its block entity), the
     * new block's onPlace, then the new block's entity made when its block carries one. Returns
     * the old state, or null when nothing changed.
     */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean movedByPiston) {
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return null;
        }
        if (state.isAir()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        if (!level.isClientSide) {
            old.onRemove(level, pos, state, movedByPiston);
            state.onPlace(level, pos, old, movedByPiston);
        } else if (!old.is(state.getBlock()) && old.hasBlockEntity()) {
            removeBlockEntity(pos);
        }
        if (state.hasBlockEntity()) {
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity != null && !blockEntity.getType().isValid(state)) {
                removeBlockEntity(pos);
                blockEntity = null;
            }
            if (blockEntity == null) {
                blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (blockEntity != null) {
                    setBlockEntity(blockEntity);
                }
            } else {
                blockEntity.setBlockState(state);
            }
        }
        return old;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Adds a block entity at its position, replacing (and removing) any there. */
    public void setBlockEntity(BlockEntity blockEntity) {
        // Adds the entity even when the block there carries none; the game adds it only when the
        // block state at its position has a block entity.
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** The block entities of this chunk by position (the live map). */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
