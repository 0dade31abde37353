// Stand-in for NeoForge's net.neoforged.neoforge.server.ServerLifecycleHooks (plain, for this mod's build and launcher).
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

/**
 * Keeps the running server for code that has no other way to reach it.
 */
public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    /** The running server, or null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Host side: the launcher sets the server when it starts and null when it stops. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
