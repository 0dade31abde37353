// Stand-in for Minecraft 1.21.1's net.minecraft.world.effect.MobEffects (plain, for this mod's build and launcher).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla effects the mod's default milestone rewards give. */
public final class MobEffects {
    public static final Holder<MobEffect> LUCK = register("luck", new MobEffect("Luck"));

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String path, MobEffect effect) {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(
                Registry.register(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(path), effect));
    }
}
