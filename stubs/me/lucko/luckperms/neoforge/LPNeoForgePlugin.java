// Stand-in for the LuckPerms plugin for NeoForge (me.lucko.luckperms.neoforge), for this mod's launcher.
package me.lucko.luckperms.neoforge;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import me.lucko.luckperms.common.api.ApiUserManager;
import me.lucko.luckperms.common.api.LuckPermsApiProvider;

import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * LuckPerms: starts its API (users kept in {@code config/luckperms/users.json}), registers it with
 * LuckPermsProvider, and adds {@code /lp user <name> permission set|unset <node>} (operator level 4,
 * the console included).
 */
@Mod("luckperms")
public class LPNeoForgePlugin {
    private final LuckPermsApiProvider api;

    public LPNeoForgePlugin(IEventBus modEventBus, ModContainer modContainer) {
        api = new LuckPermsApiProvider(FMLPaths.CONFIGDIR.get().resolve("luckperms/users.json"));
        api.register();
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> registerCommands(event.getDispatcher()));
    }

    private void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // This stub has only set, with an implicit true, and unset. The LuckPerms command also
        // accepts a UUID for the user, and it takes an optional true or false value and contexts
        // after the node.
        dispatcher.register(Commands.literal("lp")
            .requires(source -> source.hasPermission(4))
            .then(Commands.literal("user")
                .then(Commands.argument("user", StringArgumentType.word())
                    .then(Commands.literal("permission")
                        .then(Commands.literal("set")
                            .then(Commands.argument("node", StringArgumentType.string())
                                .executes(context -> setPermission(context.getSource(),
                                    StringArgumentType.getString(context, "user"), StringArgumentType.getString(context, "node"), true))))
                        .then(Commands.literal("unset")
                            .then(Commands.argument("node", StringArgumentType.string())
                                .executes(context -> setPermission(context.getSource(),
                                    StringArgumentType.getString(context, "user"), StringArgumentType.getString(context, "node"), false))))))));
    }

    /** Adds ({@code set}) or removes ({@code unset}) a node on a user and saves the user. */
    private int setPermission(CommandSourceStack source, String name, String permission, boolean set) {
        ApiUserManager users = api.getUserManager();
        ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(name);
        // An offline player is found only among the users already held in memory; LuckPerms looks
        // offline users up in its storage by name.
        User user = player != null ? users.loadUser(player.getUUID(), player.getScoreboardName()).join() : users.getUser(name);
        if (user == null) {
            source.sendFailure(Component.literal("A user for '" + name + "' could not be found."));
            return 0;
        }
        Node node = Node.builder(permission).build();
        DataMutateResult result = set ? user.data().add(node) : user.data().remove(node);
        if (!result.wasSuccessful()) {
            source.sendFailure(Component.literal(user.getUsername() + (set ? " already has " : " does not have ")
                + permission + " set in context global."));
            return 0;
        }
        users.saveUser(user);
        source.sendSuccess(() -> Component.literal((set ? "Set " + permission + " to true for " : "Unset " + permission + " for ")
            + user.getUsername() + " in context global."), true);
        return 1;
    }
}
