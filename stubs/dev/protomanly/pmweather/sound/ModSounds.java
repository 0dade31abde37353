// Stand-in for PMWeather's dev.protomanly.pmweather.sound.ModSounds (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.sound;

import dev.protomanly.pmweather.PMWeather;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * PMWeather's sounds.
 */
public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, PMWeather.MODID);

    public static final DeferredHolder<SoundEvent, SoundEvent> SIREN = SOUND_EVENTS.register("siren",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(PMWeather.MODID, "siren")));

    /**
     * Plays {@code sound} from a block for the local player, on the client: full {@code volume} at
     * the block, fading out linearly to nothing at {@code range} blocks.
     */
    public static void playBlockSound(Level level, BlockState state, BlockPos pos, SoundEvent sound, float volume,
            float pitch, float range) {
        Player player = Minecraft.getInstance().player;
        if (!level.isClientSide() || player == null) {
            return;
        }
        double distance = player.position().distanceTo(pos.getCenter());
        if (distance >= range) {
            return;
        }
        float heard = volume * (float) (1.0 - distance / range);
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, heard));
    }
}
