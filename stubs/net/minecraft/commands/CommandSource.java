// Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandSource (plain, for this mod's build and launcher).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/**
 * Where a command's output goes: a player's chat (ServerPlayer) or the console (MinecraftServer,
 * which prints it).
 */
@FunctionalInterface
public interface CommandSource {
    void sendSystemMessage(Component message);
}
