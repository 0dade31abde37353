package dev.miretix.weatheraddon.block;

import com.mojang.serialization.MapCodec;

import dev.miretix.weatheraddon.warnings.WarningSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Invisible block the warning system places one block above an active PMWeather radar. Its block
 * entity carries the radar's alert polygons to clients; the polygons are drawn by
 * RadarPolygonWorldRenderer.
 */
public class RadarOverlayBlock extends BaseEntityBlock {
    /**
     * The codec ignores the properties it is given; every instance comes from the no-argument
     * constructor, so the properties set there always apply.
     */
    public static final MapCodec<RadarOverlayBlock> CODEC = simpleCodec(properties -> new RadarOverlayBlock());

    /**
     * No collision, so players walk through it, and no occlusion, so the radar's top face below
     * still draws; BaseEntityBlock's render shape keeps it invisible.
     */
    public RadarOverlayBlock() {
        super(BlockBehaviour.Properties.of().noCollission().noOcclusion());
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadarOverlayBlockEntity(pos, state);
    }

    /**
     * A placed overlay is known to the warning system at once, whoever placed it.
     */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Skipped when the old state is already this block, so a state change in place does not
        // register the overlay a second time.
        if (!level.isClientSide() && !oldState.is(state.getBlock())) {
            WarningSystem.registerRadarOverlay(pos);
        }
    }

    /**
     * When the radar below is already gone, the radar itself is reported removed (clients drop its
     * polygons). Otherwise only the overlay is unregistered; the radar stays active and keeps its
     * polygons.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!level.isClientSide() && !state.is(newState.getBlock())) {
            // Air below means the radar under the overlay was broken first.
            if (level.getBlockState(pos.below()).isAir()) {
                WarningSystem.onRadarRemoved(pos);
            } else {
                WarningSystem.unregisterRadarOverlay(pos);
            }
        }
        // Runs after the warning system is told; super then removes the block entity, whose
        // setRemoved clears the polygons here.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
