// Stand-in for NeoForge's net.neoforged.neoforge.event.RegisterCommandsEvent (plain, for this mod's build and launcher).
package net.neoforged.neoforge.event;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.Event;

/**
 * Game-bus event in which mods add their commands to the server's dispatcher.
 */
public class RegisterCommandsEvent extends Event {
    private final CommandDispatcher<CommandSourceStack> dispatcher;
    private final CommandBuildContext buildContext;

    /** Fired by the launcher when the server builds its commands. */
    public RegisterCommandsEvent(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext) {
        this.dispatcher = dispatcher;
        this.buildContext = buildContext;
    }

    /** The server's command dispatcher. */
    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Registry context for arguments that refer to registries (e.g. items). */
    public CommandBuildContext getBuildContext() {
        return buildContext;
    }
}
