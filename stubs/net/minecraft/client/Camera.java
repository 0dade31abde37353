// Stand-in for Minecraft 1.21.1's net.minecraft.client.Camera (the viewpoint's position).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** The client's viewpoint. */
public class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 getPosition() {
        return position;
    }

    /** Host: moves the viewpoint (the launcher puts it at the player's eyes). */
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
