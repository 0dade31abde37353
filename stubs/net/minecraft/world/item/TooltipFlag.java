// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.TooltipFlag (plain, for this mod's build and launcher).
package net.minecraft.world.item;

/** Whether tooltips show advanced (F3+H) details. */
public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
