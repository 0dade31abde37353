// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder (plain, for this mod's build and launcher).
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * A registry entry known by id before it exists; bound when its DeferredRegister registers it.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    /** The registered value; throws if registration has not happened yet. */
    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry not present: " + id);
        }
        return value;
    }

    /** Same as {@link #get()}. */
    public T value() {
        return get();
    }

    /** The entry's id. */
    public ResourceLocation getId() {
        return id;
    }

    void bind(T value) {
        this.value = value;
    }
}
