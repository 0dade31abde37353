// Stand-in for Minecraft 1.21.1's net.minecraft.server.commands.EffectCommands (plain, for this mod's build and launcher).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

import java.util.Collection;

/** {@code /effect give <targets> <effect> <seconds> <amplifier>}: puts the effect on each target. */
public class EffectCommands {
    /** Registers the command (operator level 2). */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        // Only the give branch exists here, with every argument required and the targets limited
        // to players; Minecraft's /effect also has clear, the infinite duration and a
        // hideParticles flag, lets seconds and amplifier be left out, and accepts any entities as
        // targets.
        dispatcher.register(Commands.literal("effect").requires(source -> source.hasPermission(2))
                .then(Commands.literal("give")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("effect", ResourceArgument.resource(context, Registries.MOB_EFFECT))
                                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 1000000))
                                                .then(Commands.argument("amplifier", IntegerArgumentType.integer(0, 255))
                                                        .executes(ctx -> giveEffect(ctx.getSource(),
                                                                EntityArgument.getPlayers(ctx, "targets"),
                                                                ResourceArgument.getMobEffect(ctx, "effect"),
                                                                IntegerArgumentType.getInteger(ctx, "seconds"),
                                                                IntegerArgumentType.getInteger(ctx, "amplifier")))))))));
    }

    private static int giveEffect(CommandSourceStack source, Collection<ServerPlayer> targets, Holder<MobEffect> effect,
                                  int seconds, int amplifier) throws CommandSyntaxException {
        int applied = 0;
        for (ServerPlayer player : targets) {
            // The duration is always seconds × 20 ticks here, so 5 seconds gives 100 ticks even
            // for an instant effect, whereas Minecraft passes the seconds value through unchanged
            // for instant effects.
            if (player.addEffect(new MobEffectInstance(effect, seconds * 20, amplifier), source.getEntity())) {
                applied++;
            }
        }
        if (applied == 0) {
            throw new CommandSyntaxException(
                    "Unable to apply this effect (target is either immune to effects, or has something stronger)");
        }
        Component name = effect.value().getDisplayName();
        if (targets.size() == 1) {
            source.sendSuccess(() -> Component.literal("Applied effect ").append(name)
                    .append(Component.literal(" to ")).append(targets.iterator().next().getDisplayName()), true);
        } else {
            source.sendSuccess(() -> Component.literal("Applied effect ").append(name)
                    .append(Component.literal(" to " + targets.size() + " targets")), true);
        }
        return applied;
    }
}
