package dev.miretix.weatheraddon.block;

import com.mojang.serialization.MapCodec;

import dev.miretix.weatheraddon.warnings.WarningSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Wall radar: a radar display block of this mod. Its block entity samples biomes and fetches
 * storms, and the warning system keeps the alert polygons in range at its position.
 */
public class WallRadarBlock extends BaseEntityBlock {
    /**
     * Like the overlay, the codec ignores the given properties and builds through the no-argument
     * constructor.
     */
    public static final MapCodec<WallRadarBlock> CODEC = simpleCodec(properties -> new WallRadarBlock());

    public WallRadarBlock() {
        // strength(1.5F) sets both hardness and explosion resistance to 1.5.
        super(BlockBehaviour.Properties.of().strength(1.5F));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    /**
     * Drawn as a normal block model; WallRadarRenderer draws the display on top of it.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WallRadarBlockEntity(pos, state);
    }

    /**
     * Ticks the block entity on both sides; WallRadarBlockEntity.tick decides what runs where.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns null unless the type is WALL_RADAR_BE, so only the wall
        // radar's own block entity ticks.
        return createTickerHelper(type, ModBlocks.WALL_RADAR_BE.get(),
                (tickLevel, pos, tickState, blockEntity) -> blockEntity.tick(tickLevel, pos, tickState));
    }

    /**
     * A newly placed wall radar is activated and sent its polygons at once, without waiting for
     * the next radar scan.
     */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Server only, and not when the old state is already this block, so a state change does
        // not register the radar again.
        if (level instanceof ServerLevel serverLevel && !oldState.is(state.getBlock())) {
            WarningSystem.registerRadarImmediate(pos, serverLevel);
        }
    }
}
