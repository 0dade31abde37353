// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer (plain, for this mod's build and launcher).
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;

/** A player connected to the server, with the operator level the server gives it. */
public class ServerPlayer extends Player implements CommandSource {
    private final MinecraftServer server;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    /**
     * Sends a sound to this player's client, as vanilla's sound packet does. Host: a player has no
     * client here until the launcher connects the local one, so by itself it hears nothing.
     */
    public void sendSound(SoundEvent sound, float volume, float pitch) {
    }

    /** Runs commands as this player. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel, getName().getString(), server, this);
    }
}
