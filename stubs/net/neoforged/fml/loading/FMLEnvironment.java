// Stand-in for NeoForge's net.neoforged.fml.loading.FMLEnvironment (plain, for this mod's build and launcher).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/**
 * The running environment.
 */
public class FMLEnvironment {
    /** The physical side; the launcher sets it before constructing the mod (it runs a client). */
    public static Dist dist = Dist.CLIENT;
}
