// Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandBuildContext (plain, for this mod's build and launcher).
package net.minecraft.commands;

/**
 * The registry context handed to argument types at command registration (RegisterCommandsEvent);
 * the item argument reads the item registry directly, so it carries nothing here.
 */
public interface CommandBuildContext {
}
