// Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.ResourceArgument (plain, for this mod's build and launcher).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

/** An entry of a registry named by its id, such as the effect {@code minecraft:luck}. */
public class ResourceArgument<T> implements ArgumentType<Holder.Reference<T>> {
    private final ResourceKey<? extends Registry<T>> registryKey;

    private ResourceArgument(ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
    }

    /** An entry of the registry with this key. */
    public static <T> ResourceArgument<T> resource(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        // The context is ignored and entries come from the built-in registries, unlike the game,
        // which looks them up through the context.
        return new ResourceArgument<>(registryKey);
    }

    /** The effect named by argument {@code name}. */
    @SuppressWarnings("unchecked")
    public static Holder.Reference<MobEffect> getMobEffect(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Holder.Reference.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Holder.Reference<T> parse(StringReader reader) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocation.read(reader);
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.get(registryKey.location());
        if (!registry.containsKey(id)) {
            throw new CommandSyntaxException("Can't find element '" + id + "' of type '" + registryKey.location() + "'",
                    reader.getString(), reader.getCursor());
        }
        return registry.getHolderOrThrow(ResourceKey.create(registryKey, id));
    }
}
