package dev.miretix.weatheraddon.block;

import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;
import dev.miretix.weatheraddon.warnings.AlertPolygonManager;
import dev.miretix.weatheraddon.warnings.WarningConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity of the radar overlay. It holds no state of its own: the alert polygons live in
 * AlertPolygonManager under this block's position and travel to clients in its save and update
 * data, the same way WallRadarBlockEntity carries them.
 */
public class RadarOverlayBlockEntity extends BlockEntity {

    public RadarOverlayBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlocks.RADAR_OVERLAY_BE.get(), pos, blockState);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.saveAdditional(tag, lookupProvider);
        // Polygons are keyed by this block's position in AlertPolygonManager; this same tag feeds
        // both saving and client updates.
        AlertPolygonManager.writePolygons(worldPosition, tag);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.loadAdditional(tag, lookupProvider);
        // Without a polygons key, any polygons already held for this position are kept. The client
        // update paths below clear them instead.
        if (tag.contains("polygons")) {
            AlertPolygonManager.readPolygons(worldPosition, tag);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookupProvider) {
        CompoundTag tag = super.getUpdateTag(lookupProvider);
        // Adds the polygons to the update tag, so a client loading the chunk gets them along with
        // the block entity.
        this.saveAdditional(tag, lookupProvider);
        return tag;
    }

    @Override
    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet's tag comes from getUpdateTag, so it carries the polygons as well.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider lookupProvider) {
        super.onDataPacket(connection, packet, lookupProvider);
        CompoundTag tag = packet.getTag();
        if (tag != null && tag.contains("polygons")) {
            AlertPolygonManager.readPolygons(worldPosition, tag);
            if (WarningConfig.isDebugMode()) {
                WXMCDebugLogger.debug("[RADAR-OVERLAY] Received {} polygons at {}",
                    AlertPolygonManager.getPolygonCount(worldPosition), worldPosition);
            }
        } else {
            // No polygons in the packet means there are none at this position, so the client drops
            // its old ones rather than drawing stale outlines.
            AlertPolygonManager.clearPolygons(worldPosition);
        }
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.handleUpdateTag(tag, registries);
        if (tag.contains("polygons")) {
            AlertPolygonManager.readPolygons(worldPosition, tag);
        } else {
            AlertPolygonManager.clearPolygons(worldPosition);
        }
    }

    /**
     * Sends this block entity's data, polygons included, to nearby clients (server side only).
     */
    public void requestClientUpdate() {
        if (level != null && !level.isClientSide) {
            // Flag 3 notifies neighbours and sends the block update, which triggers getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            // Marks the chunk dirty so the current polygons are also saved.
            setChanged();
            if (WarningConfig.isDebugMode()) {
                WXMCDebugLogger.debug("[RADAR-OVERLAY] requestClientUpdate: {} polygons at {}",
                    AlertPolygonManager.getPolygonCount(worldPosition), worldPosition);
            }
        }
    }

    /**
     * Drops the polygons at this position, so none stay drawn after the overlay is gone.
     */
    @Override
    public void setRemoved() {
        super.setRemoved();
        AlertPolygonManager.clearPolygons(worldPosition);
        if (WarningConfig.isDebugMode()) {
            WXMCWeatherAddon.LOGGER.debug("RadarOverlayBE removed at {}", worldPosition);
        }
    }
}
