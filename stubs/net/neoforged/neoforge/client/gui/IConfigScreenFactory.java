// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.IConfigScreenFactory (plain, for this mod's build and launcher).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/**
 * Extension point behind a mod's Config button in the Mods list.
 */
@FunctionalInterface
public interface IConfigScreenFactory {
    /** Creates the mod's config screen; {@code modListScreen} is the screen to return to. */
    Screen createScreen(ModContainer container, Screen modListScreen);
}
