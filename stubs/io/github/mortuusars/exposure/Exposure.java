// Stand-in for the Exposure mod's io.github.mortuusars.exposure.Exposure (plain, for this mod's build and launcher).
package io.github.mortuusars.exposure;

import io.github.mortuusars.exposure.world.camera.frame.Frame;
import io.github.mortuusars.exposure.world.item.PhotographItem;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Exposure's mod class: registers the photograph item.
 */
@Mod(Exposure.ID)
public class Exposure {
    public static final String ID = "exposure";

    public Exposure(IEventBus modEventBus, ModContainer modContainer) {
        Items.ITEMS.register(modEventBus);
    }

    /** Exposure's items. */
    public static class Items {
        public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, ID);

        public static final DeferredHolder<Item, PhotographItem> PHOTOGRAPH =
                ITEMS.register("photograph", () -> new PhotographItem(new Item.Properties().stacksTo(1)));
    }

    /** Exposure's item stack components. */
    public static class DataComponents {
        /** The frame a photograph shows. */
        public static final DataComponentType<Frame> PHOTOGRAPH_FRAME = DataComponentType.<Frame>builder().build();
    }
}
