// Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.ResourceLocationArgument (plain, for this mod's build and launcher).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

/** An id such as {@code minecraft:entity.lightning_bolt.thunder} (namespace defaults to minecraft). */
public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    /** Any id. */
    public static ResourceLocationArgument id() {
        return new ResourceLocationArgument();
    }

    /** The parsed id of argument {@code name}. */
    public static ResourceLocation getId(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        return ResourceLocation.read(reader);
    }
}
