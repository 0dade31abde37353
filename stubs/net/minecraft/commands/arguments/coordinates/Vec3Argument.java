// Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.coordinates.Vec3Argument (plain, for this mod's build and launcher).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/**
 * A position: three coordinates, each absolute ({@code 12.5}) or relative to where the command
 * runs ({@code ~}, {@code ~-2}).
 */
public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    /** A position. */
    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    /** The position argument {@code name} names for the command's source. */
    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        Coordinates coordinates = context.getArgument(name, Coordinates.class);
        Vec3 origin = context.getSource().getPosition();
        return new Vec3(coordinates.relative[0] ? origin.x + coordinates.values[0] : coordinates.values[0],
                coordinates.relative[1] ? origin.y + coordinates.values[1] : coordinates.values[1],
                coordinates.relative[2] ? origin.z + coordinates.values[2] : coordinates.values[2]);
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Coordinates coordinates = new Coordinates(new double[3], new boolean[3]);
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader.getString(), start);
                }
                reader.skip();
            }
            coordinates.relative[i] = reader.canRead() && reader.peek() == '~';
            if (coordinates.relative[i]) {
                reader.skip();
                if (!reader.canRead() || reader.peek() == ' ') {
                    continue;
                }
            }
            // Values are kept as typed; the game's vec3() adds 0.5 to whole x and z values and
            // also takes ^ local coordinates.
            coordinates.values[i] = reader.readDouble();
        }
        return coordinates;
    }

    /** The parsed coordinates: their values, and which are offsets from the source's position. */
    public record Coordinates(double[] values, boolean[] relative) {
    }
}
