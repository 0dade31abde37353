package dev.miretix.weatheraddon.item;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * EAS (Emergency Alert System) receiver. Using it switches it on or off; the state is kept on the
 * stack in its custom data. Only players carrying a receiver that is on get warning alerts.
 */
public class EASReceiverItem extends Item {
    private static final String TAG_ENABLED = "eas_enabled";

    public EASReceiverItem(Properties properties) {
        super(properties);
    }

    /**
     * Toggles the receiver on the server (the changed stack syncs to the client) and tells the
     * player the new state above the hotbar.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Toggled only on the server, so client and server do not each flip the state.
        if (!level.isClientSide()) {
            boolean enabled = !isEnabled(stack);
            setEnabled(stack, enabled);
            // true shows the text in the action bar instead of chat.
            player.displayClientMessage(enabled
                    ? Component.literal("EAS Receiver enabled").withStyle(ChatFormatting.GREEN)
                    : Component.literal("EAS Receiver disabled").withStyle(ChatFormatting.RED), true);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /**
     * Whether this receiver stack is switched on. A new receiver is off.
     */
    public static boolean isEnabled(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack without the key reads false, which is why a new receiver is off.
        return data != null && data.copyTag().getBoolean(TAG_ENABLED);
    }

    private static void setEnabled(ItemStack stack, boolean enabled) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Works on a copy and sets a new CustomData, keeping any other custom data keys on the
        // stack.
        CompoundTag tag = data != null ? data.copyTag() : new CompoundTag();
        tag.putBoolean(TAG_ENABLED, enabled);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * True when the player carries a receiver that is on anywhere in the main inventory (hotbar
     * included) or in the offhand.
     */
    public static boolean playerHasEnabledReceiver(ServerPlayer player) {
        // items holds the 36 main slots, hotbar included. Armour is not searched, and the offhand
        // is checked separately below.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof EASReceiverItem && isEnabled(stack)) {
                return true;
            }
        }
        ItemStack offhand = player.getOffhandItem();
        return offhand.getItem() instanceof EASReceiverItem && isEnabled(offhand);
    }
}
