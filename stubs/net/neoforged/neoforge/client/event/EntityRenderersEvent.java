// Stand-in for NeoForge's net.neoforged.neoforge.client.event.EntityRenderersEvent (plain, for this mod's build and launcher).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

/**
 * Mod-bus events for entity and block entity renderers.
 */
public abstract class EntityRenderersEvent extends Event {
    /** Fired once on the client so mods can register their renderers. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        /** Registers the renderer provider for a block entity type (into vanilla's BlockEntityRenderers). */
        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                BlockEntityRendererProvider<T> provider) {
            BlockEntityRenderers.register(type, provider);
        }
    }
}
