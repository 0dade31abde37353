// Stand-in for NeoForge's net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent (plain, for this mod's build and launcher).
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Mod-bus event in which mods register their payload types, codecs and handlers.
 */
public class RegisterPayloadHandlersEvent extends Event {
    /** A registrar for payloads of the given network version. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
