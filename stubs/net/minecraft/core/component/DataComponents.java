// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponents (plain, for this mod's build and launcher).
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

/** The vanilla data components the code uses. */
public final class DataComponents {
    /** Free-form NBT an item keeps for itself. */
    public static final DataComponentType<CustomData> CUSTOM_DATA = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
        ResourceLocation.withDefaultNamespace("custom_data"), DataComponentType.<CustomData>builder().build());

    private DataComponents() {
    }
}
