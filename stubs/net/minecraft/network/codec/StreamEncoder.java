// Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.StreamEncoder (plain, for this mod's build and launcher).
package net.minecraft.network.codec;

/** Writes a value into a buffer. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
