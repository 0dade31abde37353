package dev.miretix.weatheraddon.block;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Event handler for preventing range upgrade modules from being placed on Wall Radars.
 */
public class BlockEventHandler {
    
    private static Object rangeUpgradeBlock = null;
    private static boolean pmweatherChecked = false;
    
    /**
     * Stops any range upgrade module from being placed within one block, diagonals included, of a
     * Wall Radar.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Only check on server side
        if (event.getLevel().isClientSide()) {
            // Cancellation is decided on the server, and the client follows that result.
            return;
        }
        
        // Check if placing a range upgrade module
        if (!isRangeUpgradeModule(event.getPlacedBlock())) {
            return;
        }
        
        // Get the block position where the upgrade module was placed
        BlockPos placedPos = event.getPos();
        // Cast from the level accessor so that getBlockState reads the live world.
        net.minecraft.world.level.Level level = (net.minecraft.world.level.Level) event.getLevel();
        
        // Check surrounding blocks for Wall Radar
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    // Checks 27 positions, a 3x3x3 cube. The centre is the placed position itself.
                    BlockPos checkPos = placedPos.offset(x, y, z);
                    BlockState state = level.getBlockState(checkPos);
                    
                    // Check if it's a Wall Radar
                    if (state.getBlock() instanceof WallRadarBlock) {
                        // Cancel the placement
                        event.setCanceled(true);
                        
                        // Send message to player
                        if (event.getEntity() instanceof Player player) {
                            // Only player placers get the message. Other entities are cancelled
                            // silently.
                            player.displayClientMessage(
                                Component.literal("Range upgrade modules cannot be used on Wall Radars.")
                                    .withStyle(ChatFormatting.RED),
                                false
                            );
                        }
                        
                        // The first Wall Radar found is enough; the remaining positions are not
                        // checked.
                        return;
                    }
                }
            }
        }
    }
    
    // Looks up the pmweather range upgrade block once via reflection; null if pmweather is absent
    private static boolean isRangeUpgradeModule(BlockState state) {
        // Runs the lookup only once. After a failure the result stays null and is never retried.
        if (!pmweatherChecked) {
            pmweatherChecked = true;
            try {
                Class<?> pmweatherModBlocksClass = Class.forName("dev.protomanly.pmweather.block.ModBlocks");
                // Reads a static field that holds a deferred holder; get() resolves it to the
                // Block.
                Object holder = pmweatherModBlocksClass.getField("RANGE_UPGRADE_MODULE").get(null);
                java.lang.reflect.Method getMethod = holder.getClass().getMethod("get");
                rangeUpgradeBlock = getMethod.invoke(holder);
            } catch (Exception e) {
                rangeUpgradeBlock = null;
            }
        }
        
        // When the lookup failed, no block counts as an upgrade module, so every placement is
        // allowed.
        if (rangeUpgradeBlock == null) return false;
        return state.getBlock() == rangeUpgradeBlock;
    }
}
