// Stand-in for Minecraft 1.21.1's com.mojang.math.Axis (rotations about an axis as joml quaternions).
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis, giving quaternions for angles about it. */
@FunctionalInterface
public interface Axis {
    /**
     * Only YP here; the game's Axis also has XP, XN, YN, ZP and ZN.
     */
    Axis YP = radians -> new Quaternionf().rotationY(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
