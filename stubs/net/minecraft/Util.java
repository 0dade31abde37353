// Stand-in for Minecraft 1.21.1's net.minecraft.Util (plain, for this mod's build and launcher).
package net.minecraft;

import java.net.URI;

/** Platform helpers; opening a link only prints what would be opened. */
public class Util {
    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase();
        if (name.contains("win")) {
            return OS.WINDOWS;
        }
        if (name.contains("mac")) {
            return OS.OSX;
        }
        // Any other system gives LINUX here, not the game's UNKNOWN.
        return OS.LINUX;
    }

    /** The operating system the game runs on. */
    public enum OS {
        LINUX,
        WINDOWS,
        OSX;

        /** Prints the link a desktop would open in the browser. */
        public void openUri(URI uri) {
            System.out.println("[Util] would open " + uri);
        }
    }
}
