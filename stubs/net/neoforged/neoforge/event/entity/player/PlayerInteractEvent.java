// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.PlayerInteractEvent (plain, for this mod's build and launcher).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Game-bus events for a player's interactions, fired on the side where they happen.
 */
public abstract class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;

    protected PlayerInteractEvent(Player player, InteractionHand hand) {
        super(player);
        this.hand = hand;
    }

    /** The player's level (its isClientSide() tells the side). */
    public Level getLevel() {
        return getEntity().level();
    }

    /** The stack in the hand used. */
    public ItemStack getItemStack() {
        return getEntity().getItemInHand(hand);
    }

    /** Fired when a player uses (right-clicks) the item in a hand. */
    public static class RightClickItem extends PlayerInteractEvent {
        /** Fired by the launcher when the player uses the item in {@code hand}. */
        public RightClickItem(Player player, InteractionHand hand) {
            // Unlike NeoForge's RightClickItem, this one cannot be cancelled.
            super(player, hand);
        }
    }
}
