// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.SoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound to be played by the client. */
public interface SoundInstance {
    /** The sound's name. */
    ResourceLocation getLocation();
}
