// Stand-in for PMWeather's dev.protomanly.pmweather.block.SoundingViewerBlock (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.block;

import com.mojang.serialization.MapCodec;

import dev.protomanly.pmweather.block.entity.SoundingViewerBlockEntity;
import dev.protomanly.pmweather.block.entity.WeatherPlatformBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Screen that shows the sounding of a weather platform. Using it with an empty hand while it is
 * not connected connects it to the nearest platform within 16 blocks. Its screen faces
 * {@link #FACING}.
 */
public class SoundingViewerBlock extends BaseEntityBlock {
    public static final MapCodec<SoundingViewerBlock> CODEC = simpleCodec(SoundingViewerBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    private static final int CONNECT_RANGE = 16;

    public SoundingViewerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SoundingViewerBlockEntity(pos, state);
    }

    /** Items do nothing to the viewer: the use goes on to {@link #useWithoutItem}. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** Connects an unconnected viewer to the nearest weather platform within 16 blocks. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof SoundingViewerBlockEntity viewer) || viewer.isConnected) {
            return InteractionResult.PASS;
        }
        BlockPos nearest = null;
        for (int x = -CONNECT_RANGE; x <= CONNECT_RANGE; x++) {
            for (int y = -CONNECT_RANGE; y <= CONNECT_RANGE; y++) {
                for (int z = -CONNECT_RANGE; z <= CONNECT_RANGE; z++) {
                    BlockPos candidate = pos.offset(x, y, z);
                    if (level.getBlockEntity(candidate) instanceof WeatherPlatformBlockEntity
                            && (nearest == null || candidate.distSqr(pos) < nearest.distSqr(pos))) {
                        nearest = candidate;
                    }
                }
            }
        }
        if (nearest == null) {
            if (!level.isClientSide()) {
                player.sendSystemMessage(Component.literal("No Balloon Platform within " + CONNECT_RANGE + " blocks"));
            }
            return InteractionResult.SUCCESS;
        }
        viewer.isConnected = true;
        viewer.connectedTo = nearest;
        viewer.setChanged();
        if (!level.isClientSide()) {
            player.sendSystemMessage(Component.literal("Connected to the Balloon Platform at "
                    + nearest.getX() + " " + nearest.getY() + " " + nearest.getZ()));
        }
        return InteractionResult.SUCCESS;
    }
}
