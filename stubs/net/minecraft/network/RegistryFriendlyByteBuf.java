// Stand-in for Minecraft 1.21.1's net.minecraft.network.RegistryFriendlyByteBuf (plain, for this mod's build and launcher).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;

/** The buffer for codecs of registry values such as item stacks; the registries are global here, so it only wraps the buffer. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
    }
}
