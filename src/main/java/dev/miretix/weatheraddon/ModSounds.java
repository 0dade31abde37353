/*
 * Declares the addon's one sound event, warning_tone, in a deferred register under the
 * wxmcweatheraddon namespace. register attaches that register to the mod event bus, and it must be
 * called with that bus for WARNING_TONE to resolve to a registered sound.
 */
package dev.miretix.weatheraddon;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "wxmcweatheraddon");

    public static final DeferredHolder<SoundEvent, SoundEvent> WARNING_TONE = SOUND_EVENTS.register(
            "warning_tone", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "warning_tone")
            )
    );

    public static void register(IEventBus modEventBus) {
        SOUND_EVENTS.register(modEventBus);
        WXMCWeatherAddon.LOGGER.info("Warning system sounds registered");
    }
}
