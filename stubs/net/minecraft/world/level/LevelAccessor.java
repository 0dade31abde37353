// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.LevelAccessor (plain, for this mod's build and launcher).
package net.minecraft.world.level;

/** A level as block events see it. */
public interface LevelAccessor extends BlockGetter {
    boolean isClientSide();
}
