package dev.miretix.weatheraddon.item;

import dev.miretix.weatheraddon.network.DamageAssessmentNetworkHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Damage assessment toolkit. Using it opens the assessment form (DamageAssessmentScreen) on the
 * user's client.
 */
public class DamageAssessmentToolkitItem extends Item {

    public DamageAssessmentToolkitItem(Properties properties) {
        super(properties);
    }

    /**
     * The server tells the client to open the form, so the screen opens the same way on a
     * dedicated server as in single-player.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server sends; on the client the player is not a ServerPlayer, so nothing
        // happens here.
        if (player instanceof ServerPlayer serverPlayer) {
            DamageAssessmentNetworkHandler.sendOpenGui(serverPlayer);
        }
        // The stack is returned unchanged; nothing is used up.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
