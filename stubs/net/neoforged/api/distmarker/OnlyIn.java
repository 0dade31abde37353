// Stand-in for NeoForge's net.neoforged.api.distmarker.OnlyIn (plain, for this mod's build and launcher).
package net.neoforged.api.distmarker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks code that exists only on one physical side; informational here.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface OnlyIn {
    /** The side the annotated element belongs to. */
    Dist value();
}
