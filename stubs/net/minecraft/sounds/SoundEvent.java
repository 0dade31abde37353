// Stand-in for Minecraft 1.21.1's net.minecraft.sounds.SoundEvent (plain, for this mod's build and launcher).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A named sound. */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** A sound heard farther the louder it plays. */
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }

    /** How far the sound is heard at this volume: 16 blocks, farther when played louder than 1. */
    public float getRange(float volume) {
        return volume > 1.0F ? 16.0F * volume : 16.0F;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
