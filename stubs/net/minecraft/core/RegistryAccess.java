// Stand-in for Minecraft 1.21.1's net.minecraft.core.RegistryAccess (plain, for this mod's build and launcher).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** Access to a set of registries by their keys. */
public interface RegistryAccess extends HolderLookup.Provider {
    /** The registry under a key; throws when there is none. */
    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return this.<T>registryOrThrow(registryKey)::getHolderOrThrow;
    }

    /** Access to the registries held in a registry of registries. */
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<E> registry = (Registry<E>) registries.getOptional(key.location()).orElse(null);
                if (registry == null) {
                    throw new IllegalStateException("Missing registry: " + key.location());
                }
                return registry;
            }
        };
    }
}
