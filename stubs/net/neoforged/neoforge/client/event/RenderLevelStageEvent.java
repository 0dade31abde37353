// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderLevelStageEvent (plain, for this mod's build and launcher).
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

/**
 * Game-bus event fired at each stage of drawing the level.
 */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final Camera camera;

    /** Fired by the launcher's renderer at {@code stage}. */
    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.camera = camera;
    }

    /** The stage being drawn. */
    public Stage getStage() {
        return stage;
    }

    /** The level pose stack. */
    public PoseStack getPoseStack() {
        return poseStack;
    }

    /** The camera. */
    public Camera getCamera() {
        return camera;
    }

    /** Stages of level drawing. */
    public enum Stage {
        AFTER_TRANSLUCENT_BLOCKS
    }
}
