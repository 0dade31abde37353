// Stand-in for Minecraft 1.21.1's net.minecraft.core.Holder (plain, for this mod's build and launcher).
package net.minecraft.core;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A value, registered (a {@link Reference} with its key and tags) or direct. */
public interface Holder<T> {
    T value();

    /** The registry id as text, or "[unregistered]" for a direct holder. */
    String getRegisteredName();

    boolean is(TagKey<T> tag);

    static <T> Holder<T> direct(T value) {
        return new Holder<T>() {
            @Override
            public T value() {
                return value;
            }

            @Override
            public String getRegisteredName() {
                return "[unregistered]";
            }

            @Override
            public boolean is(TagKey<T> tag) {
                return false;
            }
        };
    }

    /** A registered value with its key and the tags bound to it. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public String getRegisteredName() {
            return key.location().toString();
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        /** Puts this entry in a tag (the game binds tags from data packs). */
        public void bindTag(TagKey<T> tag) {
            tags.add(tag);
        }

        @Override
        public String toString() {
            return "Reference{" + key.location() + "=" + value + "}";
        }
    }
}
