// Stand-in for the Exposure mod's io.github.mortuusars.exposure.world.item.PhotographItem (plain, for this mod's build and launcher).
package io.github.mortuusars.exposure.world.item;

import io.github.mortuusars.exposure.Exposure;
import io.github.mortuusars.exposure.world.camera.frame.Frame;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A photograph: an item carrying the frame it shows.
 */
public class PhotographItem extends Item {

    public PhotographItem(Properties properties) {
        super(properties);
    }

    /** The stack's frame, or {@link Frame#EMPTY}. */
    public Frame getFrame(ItemStack stack) {
        Frame frame = stack.get(Exposure.DataComponents.PHOTOGRAPH_FRAME);
        return frame != null ? frame : Frame.EMPTY;
    }

    /** With advanced tooltips on, names the exposure the photo shows. */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        Frame frame = getFrame(stack);
        if (tooltipFlag.isAdvanced() && frame.identifier() != null) {
            tooltipComponents.add(Component.literal("Exposure: " + frame.identifier().id()).withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
