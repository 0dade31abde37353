// Stand-in for Minecraft 1.21.1's net.minecraft.core.HolderLookup (plain, for this mod's build and launcher).
package net.minecraft.core;

/** Lookup of registry entries; here only the Provider type handed to save and load methods. */
public interface HolderLookup {
    /** What save/load code is given to look up registries; {@link RegistryAccess} is one. */
    interface Provider {
    }
}
