// Stand-in for NeoForge's net.neoforged.bus.api.IEventBus (plain, for this mod's build and launcher).
package net.neoforged.bus.api;

import java.util.function.Consumer;

/**
 * An event bus: listeners are registered, events are posted to every listener of a matching type.
 */
public interface IEventBus {
    /**
     * Registers the {@link SubscribeEvent} methods of {@code target}: the static ones when it is a
     * Class, otherwise the instance's non-static ones.
     */
    void register(Object target);

    /** Registers {@code consumer} for events of {@code eventType} and its subclasses. */
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer);

    /** Calls every matching listener in registration order and returns the event. */
    <T extends Event> T post(T event);
}
