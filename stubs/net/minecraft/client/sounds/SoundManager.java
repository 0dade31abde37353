// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundManager (no audio here: play does nothing).
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays client sounds. There is no audio device here, so playing is a no-op. */
public class SoundManager {
    public void play(SoundInstance sound) {
    }
}
