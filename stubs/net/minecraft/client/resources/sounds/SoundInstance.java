// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.SoundInstance.
package net.minecraft.client.resources.sounds;

/** A sound to be played by the client. */
public interface SoundInstance {
}
