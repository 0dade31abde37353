// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar (plain, for this mod's build and launcher).
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Records each payload type with its codec and handler, per direction; PacketDistributor looks them up.
 */
public class PayloadRegistrar {
    /** One registered payload type. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_SERVER = new HashMap<>();

    /** A registrar for the given network version (client and server share one process, so no check). */
    public PayloadRegistrar(String version) {
    }

    /** A registrar for another network version. */
    public PayloadRegistrar versioned(String version) {
        return new PayloadRegistrar(version);
    }

    /** Registers a server-to-client payload. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type, new Registration<>(type, codec, handler));
        return this;
    }

    /** Registers a client-to-server payload. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type, new Registration<>(type, codec, handler));
        return this;
    }

    /** The registration of a server-to-client payload type. */
    public static Registration<?> toClient(CustomPacketPayload.Type<?> type) {
        return find(TO_CLIENT, type);
    }

    /** The registration of a client-to-server payload type. */
    public static Registration<?> toServer(CustomPacketPayload.Type<?> type) {
        return find(TO_SERVER, type);
    }

    private static Registration<?> find(Map<CustomPacketPayload.Type<?>, Registration<?>> map,
            CustomPacketPayload.Type<?> type) {
        Registration<?> registration = map.get(type);
        if (registration == null) {
            throw new IllegalStateException("Payload " + type.id() + " is not registered for this direction");
        }
        return registration;
    }
}
