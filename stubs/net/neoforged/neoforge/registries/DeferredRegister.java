// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredRegister (plain, for this mod's build and launcher).
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/**
 * Collects a mod's entries for one registry and creates them during that registry's RegisterEvent.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    /** A register for {@code registryKey}'s registry under the mod's namespace. */
    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    /** Adds an entry whose value {@code supplier} creates at registration time. */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
        // A repeated name is not rejected here, unlike NeoForge's DeferredRegister, which throws
        // IllegalArgumentException for a duplicate registration.
        entries.put(holder, supplier);
        return holder;
    }

    /** Listens on the mod bus for the RegisterEvent that fills the registry. */
    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entry : entries.entrySet()) {
            event.register(registryKey, entry.getKey().getId(), () -> bind(entry.getKey(), entry.getValue()));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T, I extends T> T bind(DeferredHolder<T, I> holder, Supplier<? extends T> supplier) {
        I value = (I) supplier.get();
        holder.bind(value);
        return value;
    }
}
