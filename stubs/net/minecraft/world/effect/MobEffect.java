// Stand-in for Minecraft 1.21.1's net.minecraft.world.effect.MobEffect (plain, for this mod's build and launcher).
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

/** A kind of status effect, with its English name (no language is loaded here). */
public class MobEffect {
    private final String name;

    public MobEffect(String name) {
        this.name = name;
    }

    /** The effect's name as chat shows it. */
    public Component getDisplayName() {
        return Component.literal(name);
    }
}
