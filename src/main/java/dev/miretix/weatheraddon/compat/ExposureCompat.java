package dev.miretix.weatheraddon.compat;

import dev.miretix.weatheraddon.WXMCWeatherAddon;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Compatibility layer for Exposure mod integration.
 * Provides soft-dependency support to extract photo IDs from Exposure photographs
 * and recreate photographs from photo ID data.
 */
public class ExposureCompat {

    /**
     * A boxed Boolean so that null means not checked yet; the mod list is read once and cached.
     */
    private static Boolean exposureLoaded = null;

    /**
     * Check if Exposure mod is loaded
     */
    public static boolean isExposureLoaded() {
        if (exposureLoaded == null) {
            exposureLoaded = ModList.get().isLoaded("exposure");
            if (exposureLoaded) {
                WXMCWeatherAddon.LOGGER.info("Exposure mod detected - photo features enabled");
            }
        }
        return exposureLoaded;
    }

    /**
     * Get all Exposure photographs from a player's inventory
     */
    public static List<ItemStack> getPhotographsFromInventory(Player player) {
        if (!isExposureLoaded()) {
            return List.of();
        }

        try {
            // All Exposure types are used only inside ExposureCompatImpl, so this class still
            // loads when Exposure is absent. NoClassDefFoundError is caught for the case where
            // linking fails anyway.
            return ExposureCompatImpl.getPhotographsFromInventory(player);
        } catch (NoClassDefFoundError | Exception e) {
            WXMCWeatherAddon.LOGGER.warn("Failed to get photographs from inventory: {}", e.getMessage());
            return List.of();
        }
    }

    /**
     * Get the photo ID from an ItemStack that contains an Exposure photograph
     */
    public static String getPhotoId(ItemStack stack) {
        // A null return means no Exposure, an empty stack, or a failed lookup; callers cannot tell
        // these apart.
        if (!isExposureLoaded() || stack.isEmpty()) {
            return null;
        }

        try {
            return ExposureCompatImpl.getPhotoId(stack);
        } catch (NoClassDefFoundError | Exception e) {
            WXMCWeatherAddon.LOGGER.warn("Failed to get photo ID: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Check if an ItemStack is a valid Exposure photograph
     */
    public static boolean isValidPhotograph(ItemStack stack) {
        // Any stack whose id lookup fails counts as invalid, including every stack when Exposure
        // is not loaded.
        return getPhotoId(stack) != null;
    }

    /**
     * Get all photo IDs from a list of ItemStacks
     */
    public static List<String> getPhotoIds(List<ItemStack> stacks) {
        // Stacks without an id are dropped, so the result can be shorter than the input and no
        // longer lines up with it by index.
        List<String> ids = new ArrayList<>();
        for (ItemStack stack : stacks) {
            String id = getPhotoId(stack);
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Create a photograph item from its photo ID.
     */
    public static ItemStack createPhotographFromId(String photoId) {
        if (!isExposureLoaded() || photoId == null || photoId.isEmpty()) {
            return ItemStack.EMPTY;
        }

        try {
            return ExposureCompatImpl.createPhotographFromId(photoId);
        } catch (NoClassDefFoundError | Exception e) {
            WXMCWeatherAddon.LOGGER.warn("Failed to create photograph from ID: {}", e.getMessage());
            return ItemStack.EMPTY;
        }
    }

    /**
     * Save a photograph's image data to a PNG file.
     */
    public static boolean savePhotoToPng(ItemStack stack, Path outputPath) {
        if (!isExposureLoaded() || stack.isEmpty()) {
            return false;
        }

        try {
            return ExposureCompatImpl.savePhotoToPng(stack, outputPath);
        } catch (NoClassDefFoundError | Exception e) {
            WXMCWeatherAddon.LOGGER.warn("Failed to save photo to PNG: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Render a photograph item in a GUI.
     *
     * @param graphics The GuiGraphics context
     * @param stack The photograph ItemStack to render
     * @param x Screen x coordinate
     * @param y Screen y coordinate
     * @param size Size to render
     * @return True if rendering was successful
     */
    public static boolean renderPhotographInGui(GuiGraphics graphics, ItemStack stack, int x, int y, int size) {
        if (!isExposureLoaded() || stack.isEmpty()) {
            return false;
        }

        try {
            return ExposureCompatImpl.renderPhotographInGui(graphics, stack, x, y, size);
        } catch (NoClassDefFoundError | Exception e) {
            WXMCWeatherAddon.LOGGER.warn("Failed to render photograph: {}", e.getMessage());
            return false;
        }
    }

    // ==================== ItemStack Serialization ====================

    /**
     * Serialize an ItemStack to bytes.
     * Uses the provided registry access for mod items.
     */
    public static byte[] serializeItemStack(ItemStack stack, RegistryAccess registryAccess) {
        if (stack.isEmpty()) {
            // An empty stack encodes to zero bytes, and deserializeItemStack turns zero bytes back
            // into ItemStack.EMPTY, so the round trip keeps emptiness.
            return new byte[0];
        }
        try {
            io.netty.buffer.ByteBuf rawBuf = Unpooled.buffer();
            // The registry access must cover the item's registries, including modded ones, on both
            // the encoding and the decoding side.
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(rawBuf, registryAccess);
            ItemStack.STREAM_CODEC.encode(buf, stack);
            byte[] data = new byte[buf.readableBytes()];
            buf.readBytes(data);
            // An exception before this line skips release(). That buffer is unpooled heap memory
            // and is left to garbage collection.
            buf.release();
            return data;
        } catch (Exception e) {
            WXMCWeatherAddon.LOGGER.warn("Failed to serialize ItemStack: {}", e.getMessage());
            return new byte[0];
        }
    }

    /**
     * Deserialize an ItemStack from bytes.
     * Uses the provided registry access for mod items.
     */
    public static ItemStack deserializeItemStack(byte[] data, RegistryAccess registryAccess) {
        if (data == null || data.length == 0) {
            return ItemStack.EMPTY;
        }
        try {
            // The wrapped buffer shares the caller's array and copies nothing, so the array must
            // not be changed while decoding.
            io.netty.buffer.ByteBuf rawBuf = Unpooled.wrappedBuffer(data);
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(rawBuf, registryAccess);
            // Trailing bytes after one encoded stack are ignored. Malformed data throws, and the
            // catch turns it into EMPTY.
            ItemStack stack = ItemStack.STREAM_CODEC.decode(buf);
            buf.release();
            return stack;
        } catch (Exception e) {
            WXMCWeatherAddon.LOGGER.warn("Failed to deserialize ItemStack: {}", e.getMessage());
            return ItemStack.EMPTY;
        }
    }
}
