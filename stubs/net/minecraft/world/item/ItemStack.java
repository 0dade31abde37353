// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ItemStack (plain, for this mod's build and launcher).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

/** A count of an item with its data components (custom data and the like), which it keeps. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);

    /**
     * Writes the item id and count. Data components are not carried: none of the component types
     * here has a network encoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
        (buf, stack) -> {
            buf.writeInt(stack.isEmpty() ? 0 : stack.count);
            if (!stack.isEmpty()) {
                buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.item).toString());
            }
        },
        buf -> {
            int count = buf.readInt();
            return count <= 0 ? EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf())), count);
        });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** The item, or air for an empty stack. */
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    /** The value of a data component, or null when the stack has none. */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        // Only components set on this stack are seen here, while the game also falls back to the
        // item's default components.
        return (T) components.get(type);
    }

    /** Sets a data component (null removes it) and returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** A separate stack with the same item, count and components. */
    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** How fast this stack breaks a block. */
    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    /**
     * The stack's name in brackets, as chat shows an item. No language is loaded here, so the name
     * is the item id's path in title case, which is the English name of the plain vanilla items
     * ({@code minecraft:firework_rocket} is [Firework Rocket]).
     */
    public Component getDisplayName() {
        StringBuilder name = new StringBuilder();
        for (String word : BuiltInRegistries.ITEM.getKey(getItem()).getPath().split("_")) {
            if (!word.isEmpty()) {
                name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return Component.literal("[" + name + "]");
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
