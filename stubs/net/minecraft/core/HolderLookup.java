// Stand-in for Minecraft 1.21.1's net.minecraft.core.HolderLookup (plain, for this mod's build and launcher).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** Lookup of registry entries: the Provider type handed to save and load methods, and its lookups. */
public interface HolderLookup {
    /** What save/load code is given to look up registries; {@link RegistryAccess} is one. */
    interface Provider {
        /** The lookup of one registry; throws when there is none. */
        <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey);
    }

    /** The entries of one registry. */
    interface RegistryLookup<T> {
        /** The holder registered under a key; throws when there is none. */
        Holder.Reference<T> getOrThrow(ResourceKey<T> key);
    }
}
