// Stand-in for PMWeather's client setup on the mod bus (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.event;

import dev.protomanly.pmweather.block.entity.ModBlockEntities;
import dev.protomanly.pmweather.render.SoundingViewerRenderer;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * PMWeather's client registrations on the mod bus.
 */
public class ModClientEvents {
    /** The sounding viewer's renderer. */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.SOUNDING_VIEWER.get(), SoundingViewerRenderer::new);
    }
}
