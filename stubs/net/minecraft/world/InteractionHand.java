// Stand-in for Minecraft 1.21.1's net.minecraft.world.InteractionHand (plain, for this mod's build and launcher).
package net.minecraft.world;

/** The hand that uses an item. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
