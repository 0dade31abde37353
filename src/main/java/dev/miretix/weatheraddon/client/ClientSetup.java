/*
 * Client-only mod-bus subscriber. It registers block entity renderers for the radar overlay and
 * the wall radar. At client setup it registers the EAS receiver's model property and puts the
 * polygon world renderer on the game event bus. A nested game-bus subscriber opens the radar
 * configurator screen when a player sneaks and right-clicks with the configurator item.
 */
package dev.miretix.weatheraddon.client;

import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.block.ModBlocks;
import dev.miretix.weatheraddon.item.EASReceiverItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "wxmcweatheraddon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    /**
     * Register overlay and radar block entity renderers during client initialization
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer constructor is used as the factory for its block entity type.
        event.registerBlockEntityRenderer(ModBlocks.RADAR_OVERLAY_BE.get(), RadarOverlayRenderer::new);
        event.registerBlockEntityRenderer(ModBlocks.WALL_RADAR_BE.get(), WallRadarRenderer::new);

        WXMCWeatherAddon.LOGGER.info("Warning system client renderers registered");
    }

    /**
     * Register item model predicates for EAS Receiver
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // ItemProperties registration is queued onto the main thread. The property reads 1.0 when
        // the stack is enabled and 0.0 otherwise, which model overrides can match.
        event.enqueueWork(() -> {
            // Register EAS Receiver model predicate
            ItemProperties.register(ModBlocks.EAS_RECEIVER.get(),
                ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "eas_enabled"),
                (stack, level, entity, seed) -> EASReceiverItem.isEnabled(stack) ? 1.0F : 0.0F);
        });
        // Registering the instance subscribes its non-static event methods to game events.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(RadarPolygonWorldRenderer.getInstance());

        WXMCWeatherAddon.LOGGER.info("Warning system client setup complete");
    }

    /**
     * Handles client-side game events
     */
    @EventBusSubscriber(modid = "wxmcweatheraddon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
    public static class ClientGameEvents {

        /**
         * Open radar configurator GUI when right-clicking while sneaking
         */
        @SubscribeEvent
        public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
            // The event fires on both sides, so the client check keeps the screen from opening
            // server-side. The event is not cancelled, so the item's own use still runs.
            if (event.getLevel().isClientSide() && event.getEntity().isShiftKeyDown()) {
                if (event.getItemStack().is(ModBlocks.RADAR_CONFIGURATOR.get())) {
                    Minecraft.getInstance().setScreen(new RadarConfiguratorScreen());
                }
            }
        }
    }
}
