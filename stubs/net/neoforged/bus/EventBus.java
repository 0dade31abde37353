// Stand-in for NeoForge's net.neoforged.bus.EventBus (plain, for this mod's build and launcher).
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * Plain single-threaded bus: listeners run in registration order; a cancelled event skips the rest.
 */
public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Consumer<Object> handler) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)
                    || Modifier.isStatic(method.getModifiers()) != isClass) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method
                        + " must take exactly one Event parameter");
            }
            Object receiver = isClass ? null : target;
            method.setAccessible(true);
            listeners.add(new Listener(method.getParameterTypes()[0], event -> invoke(method, receiver, event)));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
        listeners.add(new Listener(eventType, event -> consumer.accept((T) event)));
    }

    /**
     * Listeners run in registration order only, where NeoForge first sorts them by EventPriority.
     */
    @Override
    public <T extends Event> T post(T event) {
        // A snapshot, so listeners may register others while the event runs.
        for (Listener listener : List.copyOf(listeners)) {
            // A cancelled event skips every later listener, where NeoForge still calls listeners
            // registered to receive cancelled events.
            if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) {
                break;
            }
            if (listener.eventType().isInstance(event)) {
                listener.handler().accept(event);
            }
        }
        return event;
    }

    private static void invoke(Method method, Object receiver, Object event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            // A listener's own exception reaches the poster unchanged, as on NeoForge.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
