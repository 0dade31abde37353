// Stand-in for Brigadier's com.mojang.brigadier.arguments.FloatArgumentType (plain, for this mod's build and launcher).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A float within inclusive bounds. */
public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /** A float from {@code min} to {@code max}. */
    public static FloatArgumentType floatArg(float min, float max) {
        // Only the two-bound factory; Brigadier also offers floatArg() and floatArg(min).
        return new FloatArgumentType(min, max);
    }

    /** The parsed float of argument {@code name}. */
    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float result = reader.readFloat();
        if (result < minimum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Float must not be less than " + minimum + ", found " + result,
                    reader.getString(), start);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Float must not be more than " + maximum + ", found " + result,
                    reader.getString(), start);
        }
        return result;
    }
}
