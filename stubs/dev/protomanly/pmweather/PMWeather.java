// Stand-in for PMWeather's dev.protomanly.pmweather.PMWeather (plain, for this mod's build and launcher).
package dev.protomanly.pmweather;

import com.mojang.logging.LogUtils;

import dev.protomanly.pmweather.block.ModBlocks;
import dev.protomanly.pmweather.block.entity.ModBlockEntities;
import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.event.ModClientEvents;
import dev.protomanly.pmweather.sound.ModSounds;

import java.util.Random;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * PMWeather's mod class: registers its blocks, block entities, items and sounds, and its game-bus
 * handlers. Storms are ticked through {@link GameBusEvents#onLevelTick}.
 */
@Mod(PMWeather.MODID)
public class PMWeather {
    public static final String MODID = "pmweather";
    public static final Logger LOGGER = LogUtils.getLogger();
    /** PMWeather's shared random source (storm rolls). */
    public static final Random RANDOM = new Random();

    public PMWeather(IEventBus modEventBus, ModContainer modContainer) {
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlocks.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        NeoForge.EVENT_BUS.register(GameBusEvents.class);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            NeoForge.EVENT_BUS.register(GameBusClientEvents.class);
            modEventBus.register(ModClientEvents.class);
        }
    }
}
