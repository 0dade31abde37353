// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerChunkCache (plain, for this mod's build and launcher).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

/** A server level's chunks; every chunk counts as loaded. */
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk at chunk coordinates (null only for unloaded chunks, which the plain world has none of). */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getChunk(chunkX, chunkZ);
    }
}
