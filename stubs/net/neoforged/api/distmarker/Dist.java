// Stand-in for NeoForge's net.neoforged.api.distmarker.Dist (plain, for this mod's build and launcher).
package net.neoforged.api.distmarker;

/**
 * The physical side a game runs on.
 */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
