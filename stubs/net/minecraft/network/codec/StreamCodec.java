// Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.StreamCodec (plain, for this mod's build and launcher).
package net.minecraft.network.codec;

/** A pair of encoder and decoder for one value type over buffers of type {@code B}. */
public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buffer) {
                return decoder.decode(buffer);
            }

            @Override
            public void encode(B buffer, V value) {
                encoder.encode(buffer, value);
            }
        };
    }
}
