package dev.miretix.weatheraddon.compat;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import io.github.mortuusars.exposure.Exposure;
import io.github.mortuusars.exposure.ExposureClient;
import io.github.mortuusars.exposure.world.camera.frame.Frame;
import io.github.mortuusars.exposure.world.item.PhotographItem;
import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Compatibility layer for Exposure mod integration.
 */
public class ExposureCompatImpl {

    /**
     * Get all photographs from a player's inventory (hotbar + main inventory + offhand).
     */
    public static List<ItemStack> getPhotographsFromInventory(Player player) {
        // Only inv.items is walked, so armor slots are never searched; the offhand is checked
        // separately below.
        List<ItemStack> photos = new ArrayList<>();
        Inventory inv = player.getInventory();

        // For Photographs we only care about main inventory, hotbar, and offhand
        for (ItemStack stack : inv.items) {
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.getItem() instanceof PhotographItem) {
                // Copies are returned so callers can change or keep the stacks without touching
                // the live inventory.
                photos.add(stack.copy());
            }
        }

        // Check offhand
        ItemStack offhand = player.getOffhandItem();
        // Stacks are copied in inventory order, with the offhand last; two photos with the same ID
        // come back as two entries.
        if (!offhand.isEmpty() && offhand.getItem() instanceof PhotographItem) {
            photos.add(offhand.copy());
        }

        return photos;
    }

    /**
     * Extract the photo UUID from a Photograph ItemStack.
     *
     * @return The photo UUID string, or null if not a valid photograph or no ID found
     */
    public static String getPhotoId(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }

        if (stack.getItem() instanceof PhotographItem photographItem) {
            Frame frame = photographItem.getFrame(stack);

            // Frame.EMPTY is compared by identity, so only that shared instance counts as blank;
            // an equal but separate empty frame falls through to the identifier check.
            if (frame != null && frame != Frame.EMPTY && frame.identifier() != null) {
                // Any exception while reading the identifier is swallowed so that callers only
                // ever see a string or null.
                try {
                    ExposureIdentifier identifier = frame.identifier();
                    if (identifier != null) {
                        String idStr = identifier.id();
                        // An empty ID is treated like a missing one, which matches the empty-ID
                        // checks in createPhotographFromId and the metadata storage.
                        if (idStr != null && !idStr.isEmpty()) {
                            return idStr;
                        }
                    }
                } catch (Exception e) {
                    // Frame doesn't have persistent identifier
                }
            }
        }

        return null;
    }

    /**
     * Create a Photograph ItemStack with a specific photo UUID.
     *
     * @param photoId The UUID of the photo to load
     * @return The Photograph ItemStack, or empty if photo not found
     */
    public static ItemStack createPhotographFromId(String photoId) {
        if (photoId == null || photoId.isEmpty()) {
            return ItemStack.EMPTY;
        }

        try {
            // Create a new Photograph item with the ID as a persistent identifier
            ItemStack stack = new ItemStack(Exposure.Items.PHOTOGRAPH.get());
            // The frame starts from EMPTY and only the identifier is set, so the stack carries no
            // other frame data; the image must be looked up elsewhere by this ID.
            Frame frame = Frame.EMPTY.toMutable()
                .setIdentifier(ExposureIdentifier.id(photoId))
                .toImmutable();
            stack.set(Exposure.DataComponents.PHOTOGRAPH_FRAME, frame);
            return stack;
        } catch (Exception e) {
            // Failures are logged and turned into an empty stack so callers need a single
            // isEmpty() check rather than a try block.
            WXMCWeatherAddon.LOGGER.warn("Failed to create photograph from ID {}: {}", photoId, e.getMessage());
            return ItemStack.EMPTY;
        }
    }

    /**
     * Gets the Frame from a Photograph ItemStack for rendering.
     *
     * @return The Frame, or null if not a valid photograph
     */
    public static Frame getFrame(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }

        if (stack.getItem() instanceof PhotographItem photographItem) {
            Frame frame = photographItem.getFrame(stack);
            // Unlike getPhotoId, a frame without an identifier is still returned here, so callers
            // must check identifier() themselves.
            if (frame != null && frame != Frame.EMPTY) {
                return frame;
            }
        }

        return null;
    }

    /**
     * Renders a Photograph ItemStack in a GUI using Exposure's PhotographRenderer.
     *
     * @param graphics The GuiGraphics to render with
     * @param stack    The Photograph ItemStack to render
     * @param x        The x position to render at
     * @param y        The y position to render at
     * @param size     The size (width/height) in pixels
     * @return true if the photo was rendered successfully, false otherwise
     */
    public static boolean renderPhotographInGui(GuiGraphics graphics, ItemStack stack, int x, int y, int size) {
        if (stack.isEmpty() || !(stack.getItem() instanceof PhotographItem)) {
            return false;
        }

        // Start building the matrix transformation
        graphics.pose().pushPose();
        try {
            // Enable blending for transparency (required for photo rendering)
            RenderSystem.enableBlend();
            // Depth testing is turned off so the photo draws over whatever is already on screen;
            // it is turned back on, and the pose popped, whether or not the render throws.
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableDepthTest();

            // Z of 50 lifts the photo above the default GUI layer; scaling by size maps the
            // renderer's unit square onto a size-by-size pixel box at (x, y).
            graphics.pose().translate(x, y, 50);
            graphics.pose().scale(size, size, 1);

            // Get the buffer source and render the photo
            MultiBufferSource.BufferSource bufferSource = Minecraft.getInstance().renderBuffers().bufferSource();
            // 15728880 is the packed full-bright light value, so the photo ignores world lighting;
            // white RGBA leaves its colours untinted.
            boolean rendered = ExposureClient.photographRenderer().render(
                stack,
                true, // withShadow
                false, // withGlint
                graphics.pose(),
                bufferSource,
                15728880, // lightcoords - full bright
                255, 255, 255, 255); // RGBA white

            // The batch is flushed while the pose is still pushed, so buffered vertices are drawn
            // before the transform is popped.
            bufferSource.endBatch();

            return rendered;
        } catch (Exception e) {
            WXMCWeatherAddon.LOGGER.warn("Failed to render photograph in GUI: {}", e.getMessage());
            return false;
        } finally {
            graphics.pose().popPose();

            // Re-enable depth test
            RenderSystem.enableDepthTest();
        }
    }

    /**
     * Saves a photograph ItemStack to a PNG file. The photo must be previously developed by a player.
     *
     * @param stack      The Photograph ItemStack
     * @param outputPath The path to save the PNG file
     * @return true if the photo was saved successfully, false otherwise
     */
    public static boolean savePhotoToPng(ItemStack stack, Path outputPath) {
        if (stack.isEmpty()) {
            return false;
        }

        try {
            Frame frame = getFrame(stack);
            // An identifier is required because the image lookup below keys on it; an unidentified
            // frame cannot be found in any cache.
            if (frame == null || frame.identifier() == null) {
                WXMCWeatherAddon.LOGGER.warn("Cannot save photo: no valid frame data");
                return false;
            }

            ExposureIdentifier identifier = frame.identifier();
            String photoId = identifier.id();

            if (photoId == null || photoId.isEmpty()) {
                return false;
            }

            // Try to get the stored NativeImage from ExposureClient's rendering cache
            NativeImage image = getExposureImage(frame);
            if (image != null) {
                // createDirectories does nothing if the folder already exists; a path with no
                // parent gives null here and ends in the catch block below.
                Files.createDirectories(outputPath.getParent());
                // The image is written in whatever size the cache holds; no scaling or copying
                // happens first.
                image.writeToFile(outputPath);
                WXMCWeatherAddon.LOGGER.debug("Saved photo to: {}", outputPath);
                return true;
            }

            WXMCWeatherAddon.LOGGER.warn("Could not get image data for photo: {}", photoId);
            return false;
        } catch (Exception e) {
            WXMCWeatherAddon.LOGGER.error("Failed to save photo to PNG", e);
            return false;
        }
    }

    /**
     * Attempts to obtain the image for a frame from ExposureClient's internals via reflection.
     */
    private static NativeImage getExposureImage(Frame frame) {
        // The image is found in two stages: first the rendered-exposure cache via
        // getOrCreate(Frame), then EXPOSURE_STORE as a fallback; null means both failed.
        try {
            ExposureIdentifier identifier = frame.identifier();
            if (identifier == null) {
                WXMCWeatherAddon.LOGGER.warn("Frame has no identifier");
                return null;
            }
            String photoId = identifier.id();

            WXMCDebugLogger.debug("Attempting to extract image for photo: {}", photoId);

            // Get ExposureClient class
            Class<?> exposureClientClass = Class.forName("io.github.mortuusars.exposure.ExposureClient");

            // Try to access RENDERED_EXPOSURES field and call getOrCreate
            try {
                // The field is read by name through reflection, so renaming it in Exposure makes
                // this stage silently skip to the fallback.
                java.lang.reflect.Field renderedField = exposureClientClass.getDeclaredField("RENDERED_EXPOSURES");
                renderedField.setAccessible(true);
                // get(null) reads a static field; an instance field would throw and be caught by
                // the outer handler.
                Object renderedExposures = renderedField.get(null);

                WXMCDebugLogger.debug("RENDERED_EXPOSURES found: {}", renderedExposures != null);

                if (renderedExposures != null) {
                    // List methods on RenderedExposures
                    StringBuilder methodList = new StringBuilder();
                    // The method list is built only for the debug log and does not affect the
                    // lookup.
                    for (java.lang.reflect.Method m : renderedExposures.getClass().getMethods()) {
                        if (!m.getDeclaringClass().equals(Object.class)) {
                            methodList.append(m.getName()).append("(").append(m.getParameterCount()).append("), ");
                        }
                    }
                    WXMCDebugLogger.debug("RenderedExposures methods: {}", methodList);

                    try {
                        // Try getOrCreate(Frame)
                        java.lang.reflect.Method getOrCreateMethod = renderedExposures.getClass()
                            .getMethod("getOrCreate", Frame.class);
                        Object rendered = getOrCreateMethod.invoke(renderedExposures, frame);

                        WXMCDebugLogger.debug("getOrCreate result: {} (type: {})", rendered,
                                rendered != null ? rendered.getClass().getSimpleName() : "null");

                        if (rendered != null) {
                            // Try to extract NativeImage from the rendered instance
                            NativeImage nativeImage = extractNativeImage(rendered);
                            // A 1x1 image is treated as a placeholder rather than a real photo, so
                            // only widths above 1 are accepted.
                            if (nativeImage != null && nativeImage.getWidth() > 1) {
                                WXMCDebugLogger.debug("Extracted {}x{} NativeImage from Instance!",
                                        nativeImage.getWidth(), nativeImage.getHeight());
                                return nativeImage;
                            } else {
                                WXMCDebugLogger.debug("Instance extraction failed or returned 1x1 image");
                            }
                        }
                    } catch (NoSuchMethodException e) {
                        WXMCDebugLogger.debug("getOrCreate(Frame) not found");
                    }
                }
            } catch (NoSuchFieldException e) {
                WXMCDebugLogger.debug("RENDERED_EXPOSURES field not found");
            }

            // Try EXPOSURE_STORE as fallback
            try {
                java.lang.reflect.Field storeField = exposureClientClass.getDeclaredField("EXPOSURE_STORE");
                storeField.setAccessible(true);
                Object exposureStore = storeField.get(null);

                WXMCDebugLogger.debug("EXPOSURE_STORE found: {}", exposureStore != null);

                if (exposureStore != null) {
                    // Try to call get methods with ExposureIdentifier
                    StringBuilder methodList = new StringBuilder();
                    for (java.lang.reflect.Method m : exposureStore.getClass().getMethods()) {
                        if (!m.getDeclaringClass().equals(Object.class)) {
                            methodList.append(m.getName()).append("(").append(m.getParameterCount()).append("), ");
                        }
                    }
                    WXMCDebugLogger.debug("ExposureStore methods: {}", methodList);

                    // Try to find a get method that returns the image
                    for (java.lang.reflect.Method method : exposureStore.getClass().getMethods()) {
                        if (method.getName().contains("get") && method.getParameterCount() == 1) {
                            try {
                                Object exposureData = method.invoke(exposureStore, identifier);
                                if (exposureData != null) {
                                    WXMCDebugLogger.debug("ExposureStore.{} returned: {}", method.getName(),
                                            exposureData.getClass().getName());

                                    // Try to extract NativeImage from the data
                                    NativeImage nativeImage = extractFromExposureData(exposureData);
                                    if (nativeImage != null) {
                                        return nativeImage;
                                    }
                                }
                            } catch (Exception e) {
                                // Continue trying other methods
                            }
                        }
                    }
                }
            } catch (NoSuchFieldException e) {
                WXMCDebugLogger.debug("EXPOSURE_STORE field not found");
            }

            WXMCDebugLogger.debug("No image data found for: {}", photoId);
            return null;
        } catch (Exception e) {
            WXMCWeatherAddon.LOGGER.warn("Failed to get exposure image: {}", e.getMessage());
            // The stack trace is printed in addition to the warning, so failures here show up in
            // standard error as well as the log.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Extracts a NativeImage from an image-holding object.
     */
    private static NativeImage extractNativeImage(Object imageObj) {
        WXMCDebugLogger.debug("extractNativeImage called with: {}", imageObj.getClass().getName());

        try {
            // List ALL methods on the image object for debugging
            StringBuilder methodList = new StringBuilder();
            for (java.lang.reflect.Method method : imageObj.getClass().getMethods()) {
                if (method.getParameterCount() == 0 && !method.getDeclaringClass().equals(Object.class)) {
                    methodList.append(method.getName()).append("->").append(method.getReturnType().getSimpleName())
                            .append(", ");
                }
            }
            WXMCDebugLogger.debug("Image object methods: {}", methodList);

            // Try to call any method that returns NativeImage
            for (java.lang.reflect.Method method : imageObj.getClass().getMethods()) {
                // A no-argument method that returns NativeImage is used first; the per-pixel copy
                // below is only the fallback.
                if (method.getParameterCount() == 0 && method.getReturnType() == NativeImage.class) {
                    WXMCDebugLogger.debug("Found NativeImage method: {}", method.getName());
                    Object result = method.invoke(imageObj);
                    if (result instanceof NativeImage) {
                        return (NativeImage) result;
                    }
                }
            }
            // Try to get width/height and pixel data
            try {
                java.lang.reflect.Method widthMethod = imageObj.getClass().getMethod("width");
                java.lang.reflect.Method heightMethod = imageObj.getClass().getMethod("height");
                // width() and height() must return int or Integer; any other return type makes the
                // cast throw and the whole extraction return null.
                int width = (int) widthMethod.invoke(imageObj);
                int height = (int) heightMethod.invoke(imageObj);
                WXMCDebugLogger.debug("Image dimensions: {}x{}", width, height);

                if (width > 0 && height > 0) {
                    // Try to find a method to get pixels
                    java.lang.reflect.Method getPixelMethod = findPixelMethod(imageObj.getClass());
                    if (getPixelMethod != null) {
                        WXMCDebugLogger.debug("Found pixel method: {} - extracting {}x{} image",
                                getPixelMethod.getName(), width, height);
                        // This is a new image, so it is not shared with the source object; the
                        // third argument false leaves the buffer uncleared, but every pixel is
                        // written below.
                        NativeImage nativeImage = new NativeImage(width, height, false);
                        for (int y = 0; y < height; y++) {
                            for (int x = 0; x < width; x++) {
                                // The pixel method is assumed to take (x, y) as ints and return an
                                // int; a method found by the loose name fallback that does not fit
                                // this throws and ends the extraction.
                                int pixel = (int) getPixelMethod.invoke(imageObj, x, y);
                                int a = (pixel >> 24) & 0xFF;
                                int r = (pixel >> 16) & 0xFF;
                                int g = (pixel >> 8) & 0xFF;
                                int b = pixel & 0xFF;
                                // Convert from ARGB (or whatever format) to ABGR for NativeImage
                                int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                                nativeImage.setPixelRGBA(x, y, abgr);
                            }
                        }
                        WXMCDebugLogger.debug("Successfully created NativeImage!");
                        return nativeImage;
                    } else {
                        WXMCDebugLogger.debug("No pixel method found");
                    }
                }
            } catch (NoSuchMethodException e) {
                WXMCDebugLogger.debug("No width/height methods on image object");
            }
        } catch (Exception e) {
            WXMCDebugLogger.debug("extractNativeImage failed: {}", e.getMessage());
        }
        return null;
    }

    /**
     * Finds a method that can get pixel color at (x, y).
     */
    private static java.lang.reflect.Method findPixelMethod(Class<?> clazz) {
        // First, list all methods with 2 parameters for debugging
        StringBuilder twoParamMethods = new StringBuilder();
        for (java.lang.reflect.Method m : clazz.getMethods()) {
            if (m.getParameterCount() == 2) {
                Class<?>[] params = m.getParameterTypes();
                twoParamMethods.append(m.getName()).append("(").append(params[0].getSimpleName()).append(",")
                        .append(params[1].getSimpleName()).append("), ");
            }
        }
        WXMCDebugLogger.debug("2-param methods on {}: {}", clazz.getSimpleName(), twoParamMethods);

        // common names for pixel access methods
        String[] methodNames = { "getPixelARGB", "getPixelABGR", "getPixel", "getPixelRGBA" };
        for (String name : methodNames) {
            try {
                return clazz.getMethod(name, int.class, int.class);
            } catch (NoSuchMethodException e) {
                // try next
            }
        }

        // Fall back to any 2-parameter method whose name mentions pixel or color
        for (java.lang.reflect.Method m : clazz.getMethods()) {
            String name = m.getName().toLowerCase();
            // Only match if it looks like a pixel method
            if ((name.contains("pixel") || name.contains("color")) && m.getParameterCount() == 2) {
                WXMCDebugLogger.debug("Found potential pixel method: {} with params {}", m.getName(),
                        m.getParameterTypes());
                return m;
            }
        }

        return null;
    }

    /**
     * Tries to extract NativeImage from ExposureData.
     */
    private static NativeImage extractFromExposureData(Object exposureData) {
        try {
            // Look for common methods to get the image
            java.lang.reflect.Method[] methods = exposureData.getClass().getMethods();
            for (java.lang.reflect.Method method : methods) {
                String name = method.getName();
                // A result that is not a NativeImage is passed through extractNativeImage, which
                // covers one level of wrapping.
                if ((name.equals("getImage") || name.equals("image")) && method.getParameterCount() == 0) {
                    Object result = method.invoke(exposureData);
                    if (result instanceof NativeImage) {
                        return (NativeImage) result;
                    }
                    // Could also be a wrapped object
                    if (result != null) {
                        NativeImage extracted = extractNativeImage(result);
                        if (extracted != null) {
                            return extracted;
                        }
                    }
                }
            }
        } catch (Exception e) {
            WXMCWeatherAddon.LOGGER.debug("Could not extract from ExposureData: {}", e.getMessage());
        }
        return null;
    }

}
