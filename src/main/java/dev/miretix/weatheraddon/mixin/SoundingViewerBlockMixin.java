package dev.miretix.weatheraddon.mixin;

import dev.protomanly.pmweather.block.SoundingViewerBlock;
import dev.protomanly.pmweather.block.entity.SoundingViewerBlockEntity;
import dev.miretix.weatheraddon.client.SoundingDisplayMode;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to override sounding viewer interaction.
 * Replaces the original block interaction handler with our enhanced version:
 * - Requires linked balloon platform (isConnected check)
 * - Adds empty-hand click to toggle between Skew-T and hodograph displays
 */
@Mixin(value = SoundingViewerBlock.class, remap = false)
public class SoundingViewerBlockMixin {
    
    /**
     * Override the original useItemOn handler to add:
     * 1. Platform connection check
     * 2. Display mode toggling
     */
    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true)
    private void wxmc$onUseItemOn(
        ItemStack stack, BlockState state, Level level, BlockPos pos, 
        Player player, InteractionHand hand, BlockHitResult hitResult,
        CallbackInfoReturnable<ItemInteractionResult> cir
    ) {
        // Only intercept empty-hand interactions
        if (!stack.isEmpty()) {
            // Only empty-hand clicks are intercepted; item clicks keep the original behavior.
            return; // Let original handle item-based interactions
        }
        
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Without the expected block entity, the original handler decides the result.
        if (!(blockEntity instanceof SoundingViewerBlockEntity soundingViewer)) {
            return;
        }
        
        // Check if connected to a balloon platform
        if (!soundingViewer.isConnected) {
            // The message is shown client-side only, to avoid sending it twice.
            if (level.isClientSide()) {
                player.displayClientMessage(
                    Component.literal("§cNot connected to a Balloon Platform"),
                    true
                );
            }
            // Pass on to the default block interaction
            cir.setReturnValue(ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION);
            // Passing to the default interaction lets useWithoutItem run, so the unconnected
            // viewer keeps its usual click.
            return;
        }
        
        // Connected already
        if (level.isClientSide()) {
            // Toggle display mode
            boolean isHodograph = SoundingDisplayMode.toggle(pos);
            // The mode is stored per block position on this client, so each player toggles their
            // own view.
            String mode = isHodograph ? "Hodograph" : "Skew-T";
            player.displayClientMessage(
                Component.literal("Display mode: " + mode),
                true
            );
        }
        
        // Don't pass to default - we handle it.
        cir.setReturnValue(ItemInteractionResult.SUCCESS);
    }
}
