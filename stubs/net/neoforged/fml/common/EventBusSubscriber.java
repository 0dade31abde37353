// Stand-in for NeoForge's net.neoforged.fml.common.EventBusSubscriber (plain, for this mod's build and launcher).
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/**
 * Marks a class whose static {@code @SubscribeEvent} methods the loader registers on {@link #bus()}
 * when the physical side is one of {@link #value()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** Sides on which the class is registered. */
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    /** Owning mod id. */
    String modid() default "";

    /** Which bus to register on. */
    Bus bus() default Bus.GAME;

    /** The two buses: GAME is NeoForge.EVENT_BUS, MOD is the mod's own bus. */
    enum Bus {
        GAME,
        MOD
    }
}
