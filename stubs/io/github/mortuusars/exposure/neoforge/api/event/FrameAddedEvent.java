// Stand-in for the Exposure mod's io.github.mortuusars.exposure.neoforge.api.event.FrameAddedEvent (plain, for this mod's build and launcher).
package io.github.mortuusars.exposure.neoforge.api.event;

import io.github.mortuusars.exposure.world.camera.frame.Frame;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

/**
 * Posted on the game bus when a photo is taken and its frame added.
 */
public class FrameAddedEvent extends Event {
    private final Entity cameraHolderEntity;
    private final Frame frame;
    private final List<BlockPos> positionsInFrame;

    public FrameAddedEvent(Entity cameraHolderEntity, Frame frame, List<BlockPos> positionsInFrame) {
        this.cameraHolderEntity = cameraHolderEntity;
        this.frame = frame;
        this.positionsInFrame = positionsInFrame;
    }

    /** Who holds the camera. */
    public Entity getCameraHolderEntity() {
        return cameraHolderEntity;
    }

    /** The new frame. */
    public Frame getFrame() {
        return frame;
    }

    /** Block positions the photo shows. */
    public List<BlockPos> getPositionsInFrame() {
        return positionsInFrame;
    }
}
