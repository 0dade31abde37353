// Stand-in for Minecraft 1.21.1's net.minecraft.sounds.SoundEvents (plain, for this mod's build and launcher).
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the code names. */
public final class SoundEvents {
    public static final SoundEvent BELL_BLOCK = register("block.bell.use");

    private SoundEvents() {
    }

    private static SoundEvent register(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
