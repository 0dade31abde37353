/*
 * Client-only helper that registers a config screen factory on the mod container, so the mod's
 * config button opens a PolygonConfigScreen on top of the screen it came from.
 */
package dev.miretix.weatheraddon.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@OnlyIn(Dist.CLIENT)
public class ClientModSetup {

    /**
     * Register client configuration screen
     */
    public static void registerConfigScreen(ModContainer modContainer) {
        modContainer.registerExtensionPoint(IConfigScreenFactory.class,
                (container, parent) -> new PolygonConfigScreen(parent));
    }
}
