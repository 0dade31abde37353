// Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.EntityArgument (plain, for this mod's build and launcher).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Players named in the command: a name, or the selector {@code @a} (all players), {@code @p} (the
 * nearest to the source) or {@code @s} (the source itself), resolved among the online players when
 * the command runs.
 */
public class EntityArgument implements ArgumentType<String> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    /** One player. */
    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    /** Any number of players. */
    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    /** The one player named or selected; "No player was found" otherwise. */
    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return getPlayers(context, name).iterator().next();
    }

    /** The players named or selected, at least one; "No player was found" otherwise. */
    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        String target = context.getArgument(name, String.class);
        Vec3 origin = source.getPosition();
        List<ServerPlayer> players = switch (target) {
            case "@a" -> online;
            case "@p" -> online.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(origin))).stream().toList();
            case "@s" -> source.getPlayer() != null ? List.of(source.getPlayer()) : List.of();
            default -> Stream.ofNullable(source.getServer().getPlayerList().getPlayerByName(target)).toList();
        };
        if (players.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return players;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only bare @a, @p and @s are read here; the game also takes @e, @r, bracketed selector
        // arguments and UUIDs.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char type = reader.canRead() ? reader.read() : ' ';
            if (type != 'a' && type != 'p' && type != 's') {
                reader.setCursor(start);
                throw new CommandSyntaxException("Unknown selector type '@" + type + "'", reader.getString(), start);
            }
            if (single && type == 'a') {
                reader.setCursor(start);
                throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one",
                        reader.getString(), start);
            }
            return "@" + type;
        }
        String playerName = reader.readString();
        if (playerName.isEmpty()) {
            throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
        }
        return playerName;
    }
}
