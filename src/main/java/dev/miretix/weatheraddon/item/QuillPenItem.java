/*
 * A plain item type that only passes its properties to the base item.
 */
package dev.miretix.weatheraddon.item;

import net.minecraft.world.item.Item;

/**
 * Quill pen item.
 */
public class QuillPenItem extends Item {
    
    public QuillPenItem(Properties properties) {
        super(properties);
    }
}
