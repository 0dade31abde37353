// Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandSourceStack (plain, for this mod's build and launcher).
package net.minecraft.commands;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import javax.annotation.Nullable;
import java.util.function.Supplier;

/**
 * Who runs a command: where its output goes, its permission level, its name, the server and the
 * entity (null for the console). Built by {@code MinecraftServer.createCommandSourceStack()} and
 * {@code ServerPlayer.createCommandSourceStack()}.
 */
public class CommandSourceStack {
    private final CommandSource source;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    public CommandSourceStack(CommandSource source, int permissionLevel, String textName, MinecraftServer server,
                              @Nullable Entity entity) {
        this.source = source;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /** Where the command runs: the entity's position, or the world spawn for the console. */
    public Vec3 getPosition() {
        if (entity != null) {
            return entity.position();
        }
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        return new Vec3(spawn.getX(), spawn.getY(), spawn.getZ());
    }

    /** The player's level, or the overworld for the console. */
    public ServerLevel getLevel() {
        ServerPlayer player = getPlayer();
        return player != null ? player.serverLevel() : server.overworld();
    }

    public String getTextName() {
        return textName;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * Sends a result to the source. With {@code allowLogging}, as in vanilla, the other operators see
     * it as {@code [name: message]} and, for a non-console source, so does the server log.
     */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean allowLogging) {
        Component message = messageSupplier.get();
        source.sendSystemMessage(message);
        // The notice is sent whatever the sendCommandFeedback and logAdminCommands game rules say,
        // unlike Minecraft, which checks both.
        if (allowLogging) {
            Component notice = Component.literal("[" + textName + ": ").append(message).append(Component.literal("]"))
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player != entity && player.hasPermissions(2)) {
                    player.sendSystemMessage(notice);
                }
            }
            if (source != server) {
                server.sendSystemMessage(notice);
            }
        }
    }

    /** Sends an error, in red, to the source. */
    public void sendFailure(Component message) {
        source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
