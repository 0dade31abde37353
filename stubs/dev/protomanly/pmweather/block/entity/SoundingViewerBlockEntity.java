// Stand-in for PMWeather's dev.protomanly.pmweather.block.entity.SoundingViewerBlockEntity (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The sounding viewer's block entity: the weather platform it shows.
 */
public class SoundingViewerBlockEntity extends BlockEntity {
    public boolean isConnected;
    /** The connected weather platform's position; null while not connected. */
    public BlockPos connectedTo;

    public SoundingViewerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOUNDING_VIEWER.get(), pos, state);
    }
}
