// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LivingEntity (plain, for this mod's build and launcher).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

/** An entity that lives (players here), with the effects on it. */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();

    protected LivingEntity(Level level) {
        super(level);
    }

    /**
     * Puts the effect on this entity, unless it has that effect already at a higher amplifier, or
     * at the same one for as long or longer; true when it took. Effects do not wear off here, as
     * nothing ticks entities.
     */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        // Weaker but longer effects are refused here, while the game keeps them hidden behind the
        // stronger one.
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) {
            return false;
        }
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    /** Whether the effect is on this entity. */
    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }
}
