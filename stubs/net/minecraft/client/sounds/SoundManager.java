// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundManager (no audio here: a played sound is a console line, as a subtitle).
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays client sounds. There is no audio device here, so each sound played prints its name, as a subtitle shows it. */
public class SoundManager {
    public void play(SoundInstance sound) {
        System.out.println("Sound " + sound.getLocation());
    }
}
