/*
 * Appends photo metadata to the end of a photograph item's tooltip. The photo id comes from the
 * stack through ExposureCompat, and that id keys a lookup in PhotoMetadataClientStorage. Only when
 * both the id and a cached entry exist does it add a gold heading, the photographer, and X/Z
 * coordinates. Otherwise the tooltip is left unchanged.
 */
package dev.miretix.weatheraddon.mixin;

import dev.miretix.weatheraddon.client.PhotoMetadataClientStorage;
import dev.miretix.weatheraddon.compat.ExposureCompat;

import io.github.mortuusars.exposure.world.item.PhotographItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to PhotographItem to show photograph metadata in tooltip
 */
@Mixin(value = PhotographItem.class, remap = false)
public class PhotographItemMixin {
    
    /**
     * TAIL runs after the item has added its own lines, so the metadata appears below them.
     */
    @Inject(method = "appendHoverText", at = @At("TAIL"))
    private void wxmc$appendPhotoMetadata(ItemStack stack, Item.TooltipContext context, 
                                          List<Component> tooltipComponents, 
                                          TooltipFlag tooltipFlag, CallbackInfo ci) {
        
        String photoId = ExposureCompat.getPhotoId(stack);
        // A null or empty id means there is no photo to look up.
        if (photoId == null || photoId.isEmpty()) {
            return;
        }
        
        // Get cached metadata from client storage
        PhotoMetadataClientStorage.PhotoMetadata metadata = PhotoMetadataClientStorage.getMetadata(photoId);
        // Nothing is added until the client storage holds metadata for this id.
        if (metadata == null) {
            return;
        }
        
        // Add empty line if tooltip already has content
        if (!tooltipComponents.isEmpty()) {
            // The blank separator line is skipped when the list is empty, so the tooltip never
            // starts with a blank line.
            tooltipComponents.add(Component.empty());
        }
        
        // Add metadata to tooltip
        tooltipComponents.add(Component.literal("Photo Metadata:")
            .withStyle(ChatFormatting.GOLD));
        
        tooltipComponents.add(Component.literal("Photographer: ")
            .withStyle(ChatFormatting.GRAY)
            .append(Component.literal(metadata.getPhotographer())
                .withStyle(ChatFormatting.WHITE)));
        
        // Only X and Z are shown, joined by ", ", for example "120, -45".
        tooltipComponents.add(Component.literal("Coordinates: ")
            .withStyle(ChatFormatting.GRAY)
            .append(Component.literal(metadata.getX() + ", " + metadata.getZ())
                .withStyle(ChatFormatting.WHITE)));
    }
}
