// Stand-in for Minecraft 1.21.1's net.minecraft.core.Registry (plain, for this mod's build and launcher).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A registry: ids to values in registration order. A registry with a default id (blocks: air)
 * answers unknown values and ids with that default, as the game's defaulted registries do.
 */
public class Registry<T> {
    /** Registry name under which registry keys themselves live. */
    public static final ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** Registers a value under an id and returns it; an id can be registered once. */
    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        registry.add(id, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    private void add(ResourceLocation id, Object value) {
        // Only duplicate ids are refused; the game also refuses a value registered twice and any
        // registration once the registry is frozen.
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), (T) value);
        byId.put(id, ref);
        byValue.put((T) value, ref);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** The id of a value, or the default id (null without one) when it is not registered. */
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultId;
    }

    /** The value under an id, or the default value (null without one). */
    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        if (ref == null && defaultId != null) {
            ref = byId.get(defaultId);
        }
        return ref != null ? ref.value() : null;
    }

    public Optional<T> getOptional(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref != null ? Optional.of(ref.value()) : Optional.empty();
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    /** The ids registered, in registration order (REGISTRY's keys name every registry). */
    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> entryKey) {
        Holder.Reference<T> ref = byId.get(entryKey.location());
        if (ref == null) {
            throw new IllegalStateException("Missing key in " + key.location() + ": " + entryKey.location());
        }
        return ref;
    }

    /** The registered holder of a value, or a direct holder when it is not registered. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }
}
