// Stand-in for NeoForge's net.neoforged.bus.api.SubscribeEvent (plain, for this mod's build and launcher).
package net.neoforged.bus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking one event parameter as a listener, found by {@link IEventBus#register(Object)}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
}
