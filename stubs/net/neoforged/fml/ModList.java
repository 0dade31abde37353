// Stand-in for NeoForge's net.neoforged.fml.ModList (plain, for this mod's build and launcher).
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the installed mods; the launcher adds them before constructing the mod.
 */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> modIds = new HashSet<>();

    /** The single mod list. */
    public static ModList get() {
        return INSTANCE;
    }

    /** Whether a mod with this id is installed. */
    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }

    /** Host side: marks a mod id as installed. */
    public void add(String modId) {
        modIds.add(modId);
    }
}
