// Stand-in for Minecraft 1.21.1's net.minecraft.server.commands.PlaySoundCommand (plain, for this mod's build and launcher).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

import java.util.Collection;

/**
 * {@code /playsound <sound> master <targets> <pos> <volume> <pitch>}: plays the sound at the
 * position to each target within its range (16 blocks, more when louder than 1).
 */
public class PlaySoundCommand {
    /** Registers the command (operator level 2). */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the master category is accepted here, and targets, pos, volume and pitch are all
        // required; Minecraft takes any sound category, lets those arguments be left out, and adds
        // an optional minimum volume.
        dispatcher.register(Commands.literal("playsound").requires(source -> source.hasPermission(2))
                .then(Commands.argument("sound", ResourceLocationArgument.id())
                        .then(Commands.literal("master")
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                                .then(Commands.argument("volume", FloatArgumentType.floatArg(0.0F, Float.MAX_VALUE))
                                                        .then(Commands.argument("pitch", FloatArgumentType.floatArg(0.0F, 2.0F))
                                                                .executes(context -> playSound(context.getSource(),
                                                                        EntityArgument.getPlayers(context, "targets"),
                                                                        ResourceLocationArgument.getId(context, "sound"),
                                                                        Vec3Argument.getVec3(context, "pos"),
                                                                        FloatArgumentType.getFloat(context, "volume"),
                                                                        FloatArgumentType.getFloat(context, "pitch"))))))))));
    }

    private static int playSound(CommandSourceStack source, Collection<ServerPlayer> targets, ResourceLocation id,
                                 Vec3 pos, float volume, float pitch) throws CommandSyntaxException {
        SoundEvent sound = SoundEvent.createVariableRangeEvent(id);
        double range = sound.getRange(volume);
        int played = 0;
        for (ServerPlayer player : targets) {
            // A target outside the range is simply skipped here; in Minecraft, a minimum volume
            // above 0 still plays the sound to such a player at that volume, from the player's
            // direction.
            if (player.distanceToSqr(pos) <= range * range) {
                player.sendSound(sound, volume, pitch);
                played++;
            }
        }
        if (played == 0) {
            throw new CommandSyntaxException("The sound is too far away to be heard");
        }
        if (targets.size() == 1) {
            source.sendSuccess(() -> Component.literal("Played sound " + id + " to ")
                    .append(targets.iterator().next().getDisplayName()), true);
        } else {
            source.sendSuccess(() -> Component.literal("Played sound " + id + " to " + targets.size() + " players"), true);
        }
        return played;
    }
}
