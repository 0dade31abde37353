// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.common.custom.CustomPacketPayload (plain, for this mod's build and launcher).
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A mod's own packet; its type names its channel. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The channel id of a payload type. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
