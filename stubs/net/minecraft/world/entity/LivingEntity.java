// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LivingEntity (plain, for this mod's build and launcher).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An entity that lives (players here). */
public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }
}
