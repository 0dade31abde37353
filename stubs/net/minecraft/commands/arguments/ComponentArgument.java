// Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.ComponentArgument (plain, for this mod's build and launcher).
package net.minecraft.commands.arguments;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;

import java.util.Locale;

/**
 * A chat text in JSON, the rest of the command line: a string; an array, whose first element holds
 * the others as siblings; or an object with its {@code text} and {@code color} (a colour name or
 * {@code #RRGGBB}).
 */
public class ComponentArgument implements ArgumentType<Component> {
    /** A JSON chat text. */
    public static ComponentArgument textComponent() {
        return new ComponentArgument();
    }

    /** The parsed chat text of argument {@code name}. */
    public static Component getComponent(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Component.class);
    }

    @Override
    public Component parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        try {
            // Takes the whole rest of the line, unlike the game, which reads one JSON value and
            // knows more keys than text and color.
            Component component = fromJson(JsonParser.parseString(reader.getString().substring(start)));
            reader.setCursor(reader.getString().length());
            return component;
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            throw new CommandSyntaxException("Invalid chat component: " + e.getMessage(), reader.getString(), start);
        }
    }

    private static MutableComponent fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return Component.literal(json.getAsString());
        }
        if (json.isJsonArray() && !json.getAsJsonArray().isEmpty()) {
            JsonArray array = json.getAsJsonArray();
            MutableComponent component = fromJson(array.get(0));
            for (int i = 1; i < array.size(); i++) {
                component.append(fromJson(array.get(i)));
            }
            return component;
        }
        if (json.isJsonObject() && json.getAsJsonObject().has("text")) {
            JsonObject object = json.getAsJsonObject();
            MutableComponent component = Component.literal(object.get("text").getAsString());
            if (object.has("color")) {
                TextColor color = parseColor(object.get("color").getAsString());
                component.withStyle(style -> style.withColor(color));
            }
            return component;
        }
        throw new JsonParseException("Don't know how to turn " + json + " into a Component");
    }

    private static TextColor parseColor(String color) {
        try {
            if (color.startsWith("#")) {
                return TextColor.fromRgb(Integer.parseInt(color.substring(1), 16));
            }
            ChatFormatting format = ChatFormatting.valueOf(color.toUpperCase(Locale.ROOT));
            if (format.isColor()) {
                return TextColor.fromLegacyFormat(format);
            }
        } catch (IllegalArgumentException e) {
            // Neither a colour name nor a hex value.
        }
        throw new JsonParseException("Invalid color name: " + color);
    }
}
