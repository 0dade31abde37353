// Stand-in for NeoForge's net.neoforged.fml.loading.FMLPaths (plain, for this mod's build and launcher).
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The game directory and the config directory inside it.
 */
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private static Path gameDir = Paths.get("").toAbsolutePath();

    /** Host side: sets the game directory (default: the working directory). */
    public static void loadAbsolutePaths(Path rootPath) {
        gameDir = rootPath.toAbsolutePath().normalize();
    }

    /** The absolute path: the game directory, or {@code <game>/config}. */
    public Path get() {
        return this == GAMEDIR ? gameDir : gameDir.resolve("config");
    }
}
