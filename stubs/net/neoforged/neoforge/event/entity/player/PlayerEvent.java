// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.PlayerEvent (plain, for this mod's build and launcher).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/**
 * Game-bus events about a player.
 */
public abstract class PlayerEvent extends Event {
    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    /** The player. */
    public Player getEntity() {
        return player;
    }

    /** Fired on the server when a player has logged in. */
    public static class PlayerLoggedInEvent extends PlayerEvent {
        /** Fired by the launcher with the logged-in server player. */
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }
}
