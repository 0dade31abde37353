// Stand-in for Minecraft 1.21.1's net.minecraft.network.Connection (plain, for this mod's build and launcher).
package net.minecraft.network;

/** The network connection a packet arrived on; in the single-process launcher it carries nothing. */
public class Connection {
}
