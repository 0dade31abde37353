// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.LevelResource (plain, for this mod's build and launcher).
package net.minecraft.world.level.storage;

/** A named place inside the world folder. */
public class LevelResource {
    /** The world folder itself. */
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
