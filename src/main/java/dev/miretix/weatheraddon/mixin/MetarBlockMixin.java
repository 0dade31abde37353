/*
 * Replaces the empty-hand use of the METAR block on the server. It builds one chat message with
 * seven daily outlooks read from OutlookManager, sends that message to the clicking player, and
 * ends the original handler by setting a return value. Days 1 to 3 are risk categories formatted
 * by formatRisk. Days 4 to 7 are probability categories formatted by formatProb. Each category
 * name takes that category's own RGB colour, while the labels stay white.
 */
package dev.miretix.weatheraddon.mixin;

import dev.protomanly.pmweather.block.MetarBlock;
import dev.miretix.weatheraddon.outlook.OutlookManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to override the MetarBlock right-click behavior to show risk categories
 */
@Mixin(value = MetarBlock.class, remap = false)
public class MetarBlockMixin {
    
    /**
     * Override useWithoutItem() on the server to send the 7-day outlook to the player
     */
    @Inject(method = "useWithoutItem", at = @At("HEAD"), cancellable = true)
    private void wxmc$overrideMetarDisplay(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult, CallbackInfoReturnable<InteractionResult> cir) {
        // Only override on server side
        if (level.isClientSide) {
            // Returning without setting a value lets the block's own handler run on the client;
            // only the server builds and sends the outlook.
            return;
        }
        
        // Build the outlook message
        MutableComponent message = Component.literal("Categorical risks through the next 7 days:\n").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF)));
        // Each day follows the same pattern: a white "Day-N: " label, the coloured category, then
        // a newline. Day 7 has no trailing newline.
        message.append(Component.literal("Day-1: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatRisk(OutlookManager.getDay1()));
        message.append(Component.literal("\n"));
        message.append(Component.literal("Day-2: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatRisk(OutlookManager.getDay2()));
        message.append(Component.literal("\n"));
        message.append(Component.literal("Day-3: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatRisk(OutlookManager.getDay3()));
        message.append(Component.literal("\n"));
        message.append(Component.literal("Day-4: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        // From day 4 on, the getters give a ProbCategory instead of a RiskCategory, so formatProb
        // is used.
        message.append(formatProb(OutlookManager.getDay4()));
        message.append(Component.literal("\n"));
        message.append(Component.literal("Day-5: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatProb(OutlookManager.getDay5()));
        message.append(Component.literal("\n"));
        message.append(Component.literal("Day-6: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatProb(OutlookManager.getDay6()));
        message.append(Component.literal("\n"));
        message.append(Component.literal("Day-7: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatProb(OutlookManager.getDay7()));
        
        // Goes only to the player who clicked, as one multi-line message.
        player.sendSystemMessage(message);
        // Setting the return value cancels the rest of the original method, so its own display
        // never runs on the server. SUCCESS_NO_ITEM_USED reports the click as handled.
        cir.setReturnValue(InteractionResult.SUCCESS_NO_ITEM_USED);
    }
    
    /**
     * Format a risk category with color
     */
    private static MutableComponent formatRisk(OutlookManager.RiskCategory risk) {
        // Expects a non-null category, since getName is called on it directly; the text colour is
        // the category's RGB value.
        return Component.literal(risk.getName())
            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(risk.getColor())));
    }
    
    /**
     * Format a probability category with color
     */
    private static MutableComponent formatProb(OutlookManager.ProbCategory prob) {
        // Same as formatRisk, but for the probability categories used on days 4 to 7.
        return Component.literal(prob.getName())
            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(prob.getColor())));
    }
}
