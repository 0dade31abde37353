// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.properties.Property (plain, for this mod's build and launcher).
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block state property with its possible values (the first is the default). */
public abstract class Property<T extends Comparable<T>> {
    /**
     * Properties compare by identity here; the game compares them by name and value class.
     */
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public abstract List<T> getPossibleValues();

    @Override
    public String toString() {
        return name;
    }
}
