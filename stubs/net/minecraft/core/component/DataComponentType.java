// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponentType (plain, for this mod's build and launcher).
package net.minecraft.core.component;

/** A kind of data an item stack can carry, with values of type {@code T}. */
public class DataComponentType<T> {
    private DataComponentType() {
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public static class Builder<T> {
        public DataComponentType<T> build() {
            return new DataComponentType<>();
        }
    }
}
