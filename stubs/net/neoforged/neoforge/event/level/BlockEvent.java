// Stand-in for NeoForge's net.neoforged.neoforge.event.level.BlockEvent (plain, for this mod's build and launcher).
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Game-bus events about a block at a position in a level.
 */
public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    /** The level the block is in. */
    public LevelAccessor getLevel() {
        return level;
    }

    /** The block's position. */
    public BlockPos getPos() {
        return pos;
    }

    /** The block state the event is about (the broken or the placed block). */
    public BlockState getState() {
        return state;
    }

    /** Fired before a block is broken; cancelling keeps the block. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        /** Fired by the launcher with the block about to be broken. */
        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state) {
            // This stub takes no player and has no getPlayer(), unlike NeoForge's BreakEvent.
            super(level, pos, state);
        }
    }

    /** Fired before an entity places a block; cancelling stops the placement. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        /** Fired by the launcher with the block about to be placed and who places it (may be null). */
        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placedBlock, Entity entity) {
            super(level, pos, placedBlock);
            this.entity = entity;
        }

        /** The placing entity, or null. */
        public Entity getEntity() {
            return entity;
        }

        /** The state being placed. */
        public BlockState getPlacedBlock() {
            return getState();
        }
    }
}
