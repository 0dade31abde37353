// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.MapCodec (plain, for this mod's build and launcher).
package com.mojang.serialization;

/**
 * A map codec. The blocks here name their codec as the game requires, but nothing in this build
 * encodes blocks, so it carries no encoding.
 */
public class MapCodec<A> {
}
