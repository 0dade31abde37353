// Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.item.ItemArgument (plain, for this mod's build and launcher).
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** An item registry id such as {@code minecraft:iron_axe} or {@code pmweather:radar} (namespace defaults to minecraft). */
public class ItemArgument implements ArgumentType<ItemInput> {
    /**
     * The context is ignored; the item comes from the built-in registry.
     */
    public static ItemArgument item(CommandBuildContext context) {
        return new ItemArgument();
    }

    public static <S> ItemInput getItem(CommandContext<S> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only the id is read; unlike the game, no bracketed component list is parsed after it.
        while (reader.canRead() && isAllowedInId(reader.peek())) {
            reader.skip();
        }
        String id = reader.getString().substring(start, reader.getCursor());
        ResourceLocation location;
        try {
            location = ResourceLocation.parse(id);
        } catch (RuntimeException e) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid ID", reader.getString(), start);
        }
        Item item = BuiltInRegistries.ITEM.getOptional(location).orElse(null);
        if (item == null) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown item '" + location + "'", reader.getString(), start);
        }
        return new ItemInput(item);
    }

    private static boolean isAllowedInId(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }
}
