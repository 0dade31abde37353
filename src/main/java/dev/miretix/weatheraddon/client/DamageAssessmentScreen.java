/*
 * Builds a client-side form that collects a tornado damage assessment and sends it to the server
 * as a SubmitAssessmentPacket, then closes. The form holds an event ID, a rating cycled through
 * TornadoRating values, windspeed text, X/Z coordinates prefilled from the player, notes and
 * attached photographs. init lays the widgets out top-down and records each label's Y in fields
 * that render and mouseClicked read later; those two methods each recompute the same slot
 * geometry, so a layout change must be made in both. Photos come through ExposureCompat: a
 * toggleable picker grid of inventory photographs feeds two parallel lists of stack copies and
 * photo IDs. A non-null previewPhoto switches rendering and input to a full-screen preview that
 * any click or ESC dismisses.
 */
package dev.miretix.weatheraddon.client;

import dev.miretix.weatheraddon.compat.ExposureCompat;
import dev.miretix.weatheraddon.data.TornadoRating;
import dev.miretix.weatheraddon.network.DamageAssessmentNetworkHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Damage Assessment Toolkit GUI.
 * Allows field observations to be submitted as a tornado damage assessment.
 */
@OnlyIn(Dist.CLIENT)
public class DamageAssessmentScreen extends Screen {

    // Layout constants
    private static final int FIELD_WIDTH = 200;
    private static final int FIELD_HEIGHT = 20;
    private static final int ROW_SPACING = 25;
    /**
     * Vertical offset from a recorded label Y to its widget: the label is drawn at the recorded Y
     * and the widget 8 px below it.
     */
    private static final int LABEL_FIELD_GAP = 8;
    private static final int PHOTO_SLOT_SIZE = 32;
    private static final int PHOTO_SPACING = 4;
    /**
     * Enforced both by updateSubmitButton and again in submitAssessment, but only while Exposure
     * is loaded; without it no photos can be attached and the minimum is waived.
     */
    private static final int MIN_PHOTOS_REQUIRED = 3;
    /**
     * Caps addPhoto and also fixes how many slots are drawn and hit-tested, so the slot row is 6 *
     * (32 + 4) - 4 = 212 px wide.
     */
    private static final int MAX_PHOTOS = 6;

    // Colors
    private static final int TITLE_COLOR = 0xFFFFFF;
    private static final int LABEL_COLOR = 0xFFFFFF;

    // Widgets
    private EditBox eventIdField;
    /**
     * Its label is rebuilt by cycleRating, because the text and color are fixed when the button is
     * built.
     */
    private Button ratingButton;
    private EditBox windspeedField;
    private EditBox coordXField;
    private EditBox coordZField;
    private EditBox notesField;
    private Button addPhotoButton;
    private Button submitButton;
    private Button cancelButton;

    // State
    private TornadoRating selectedRating = TornadoRating.EF0;
    /**
     * Kept index-aligned with selectedPhotoIds: entry i in both lists is the same photo, and
     * addPhoto and removePhoto always change both together.
     */
    private final List<ItemStack> selectedPhotos = new ArrayList<>();
    /**
     * Used for the duplicate check, the picker's highlight, and as the payload sent to the server.
     */
    private final List<String> selectedPhotoIds = new ArrayList<>();
    /**
     * Toggled by the add-photos button; while true the picker grid is drawn below that button and
     * its cells accept clicks.
     */
    private boolean selectingPhotos = false;
    /**
     * A snapshot taken when the picker opens, not refreshed while it stays open.
     */
    private List<ItemStack> availablePhotos = new ArrayList<>();
    
    /** Photo currently being previewed in a larger view */
    private ItemStack previewPhoto = null;

    /**
     * The title passed here is what render draws centered at the top.
     */
    public DamageAssessmentScreen() {
        super(Component.literal("Damage Assessment Toolkit"));
    }

    @Override
    protected void init() {
        // Left edge of the centered 200 px column shared by all full-width widgets; for example a
        // width of 427 gives (427 - 200) / 2 = 113.
        int centerX = (this.width - FIELD_WIDTH) / 2;
        int startY = 20;
        int currentY = startY;

        // Event ID field
        eventIdY = currentY;
        // Each row records its label Y first, then moves down by the gap for the widget and by
        // ROW_SPACING for the next row: label at 20, field at 28, next row at 45.
        currentY += LABEL_FIELD_GAP;
        eventIdField = new EditBox(this.font, centerX, currentY, FIELD_WIDTH, FIELD_HEIGHT, Component.literal("Event ID"));
        eventIdField.setMaxLength(64);
        eventIdField.setHint(Component.literal("Enter Event ID..."));
        this.addRenderableWidget(eventIdField);
        currentY += ROW_SPACING;

        // Tornado Rating button
        ratingY = currentY;
        currentY += LABEL_FIELD_GAP;
        // Shows the current rating in its own color; each click advances to the next rating.
        ratingButton = Button.builder(
                Component.literal(selectedRating.getFullDisplay()).withStyle(style -> style.withColor(selectedRating.getColor())),
                button -> cycleRating()
        ).bounds(centerX, currentY, FIELD_WIDTH, FIELD_HEIGHT).build();
        this.addRenderableWidget(ratingButton);
        currentY += ROW_SPACING;

        // Windspeed Estimate field
        windspeedY = currentY;
        currentY += LABEL_FIELD_GAP;
        windspeedField = new EditBox(this.font, centerX, currentY, FIELD_WIDTH, FIELD_HEIGHT, Component.literal("Windspeed Est."));
        windspeedField.setMaxLength(32);
        windspeedField.setHint(Component.literal("e.g., 120 mph"));
        this.addRenderableWidget(windspeedField);
        currentY += ROW_SPACING;

        // Coordinates fields
        coordsY = currentY;
        // The coordinates row drops an extra 8 px because render draws its labels at coordsY + 8,
        // so the fields start 16 px below coordsY.
        currentY += LABEL_FIELD_GAP + 8;
        // Two fields plus a 10 px gap fill the 200 px column: (200 - 10) / 2 = 95 each, with the Z
        // field starting at centerX + 105.
        int halfWidth = (FIELD_WIDTH - 10) / 2;
        coordXField = new EditBox(this.font, centerX, currentY, halfWidth, FIELD_HEIGHT, Component.literal("X"));
        coordXField.setMaxLength(10);
        // Prefills with the player's position; the int cast truncates toward zero, so -3.7 becomes
        // -3.
        if (Minecraft.getInstance().player != null) {
            coordXField.setValue(String.valueOf((int) Minecraft.getInstance().player.getX()));
        }
        this.addRenderableWidget(coordXField);
        
        coordZField = new EditBox(this.font, centerX + halfWidth + 10, currentY, halfWidth, FIELD_HEIGHT, Component.literal("Z"));
        coordZField.setMaxLength(10);
        if (Minecraft.getInstance().player != null) {
            coordZField.setValue(String.valueOf((int) Minecraft.getInstance().player.getZ()));
        }
        this.addRenderableWidget(coordZField);
        currentY += ROW_SPACING;

        // Notes field
        notesY = currentY;
        currentY += LABEL_FIELD_GAP;
        notesField = new EditBox(this.font, centerX, currentY, FIELD_WIDTH, FIELD_HEIGHT, Component.literal("Notes"));
        notesField.setMaxLength(512);
        notesField.setHint(Component.literal("Personal notes..."));
        this.addRenderableWidget(notesField);
        currentY += ROW_SPACING;

        // Photo selection
        photosY = currentY;
        // Photos label at photosY, the slot row 10 px lower, then 40 px reserved for the 32 px
        // slots plus 8 px before the add button.
        currentY += 10;
        photoSlotsY = currentY;
        currentY += 40;
        addPhotoButtonY = currentY;
        addPhotoButton = Button.builder(
                Component.literal("+ Add Photos"),
                button -> openPhotoSelector()
        ).bounds(centerX, currentY, FIELD_WIDTH, FIELD_HEIGHT).build();
        this.addRenderableWidget(addPhotoButton);

        // Submit and Cancel buttons at bottom
        int buttonY = this.height - 30;
        int buttonWidth = (FIELD_WIDTH - 10) / 2;
        
        submitButton = Button.builder(
                Component.literal("Submit"),
                button -> submitAssessment()
        ).bounds(centerX, buttonY, buttonWidth, FIELD_HEIGHT).build();
        this.addRenderableWidget(submitButton);

        cancelButton = Button.builder(
                Component.literal("Cancel"),
                button -> this.onClose()
        ).bounds(centerX + buttonWidth + 10, buttonY, buttonWidth, FIELD_HEIGHT).build();
        this.addRenderableWidget(cancelButton);

        // Must run after submitButton is built, since updateSubmitButton writes to it.
        updateSubmitButton();
    }

    /**
     * Advances by ordinal and wraps with modulo, so the last rating cycles back to the first.
     */
    private void cycleRating() {
        TornadoRating[] ratings = TornadoRating.values();
        int nextIndex = (selectedRating.ordinal() + 1) % ratings.length;
        selectedRating = ratings[nextIndex];
        ratingButton.setMessage(Component.literal(selectedRating.getFullDisplay()).withStyle(style -> style.withColor(selectedRating.getColor())));
    }

    /**
     * Without Exposure it only posts a red chat message and leaves selection mode off. Otherwise
     * each call flips the mode, reloads inventory photographs on entering, and swaps the button
     * text.
     */
    private void openPhotoSelector() {
        if (!ExposureCompat.isExposureLoaded()) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendSystemMessage(
                        Component.literal("§cExposure mod is required to attach photos."));
            }
            return;
        }

        // Toggle photo selection mode
        selectingPhotos = !selectingPhotos;
        if (selectingPhotos) {
            // Refresh available photos from player's inventory
            if (Minecraft.getInstance().player != null) {
                availablePhotos = ExposureCompat.getPhotographsFromInventory(Minecraft.getInstance().player);
            }
            addPhotoButton.setMessage(Component.literal("Done Selecting"));
        } else {
            addPhotoButton.setMessage(Component.literal("+ Add Photos"));
        }
    }

    /**
     * Ignores the click when six photos are already chosen, when the stack yields no photo ID, or
     * when that ID is already selected. It stores a copy, so later changes to the inventory stack
     * do not alter the list.
     */
    private void addPhoto(ItemStack photo) {
        if (selectedPhotos.size() >= MAX_PHOTOS) {
            return;
        }
        String photoId = ExposureCompat.getPhotoId(photo);
        if (photoId != null && !selectedPhotoIds.contains(photoId)) {
            selectedPhotos.add(photo.copy());
            selectedPhotoIds.add(photoId);
            updateSubmitButton();
        }
    }

    /**
     * Out-of-range indexes are ignored; removing an entry shifts later photos one slot left in
     * both lists, keeping them aligned.
     */
    private void removePhoto(int index) {
        if (index >= 0 && index < selectedPhotos.size()) {
            selectedPhotos.remove(index);
            selectedPhotoIds.remove(index);
            updateSubmitButton();
        }
    }

    private void updateSubmitButton() {
        // Without Exposure the button is always enabled, because photos cannot be attached at all.
        boolean hasEnoughPhotos = selectedPhotos.size() >= MIN_PHOTOS_REQUIRED || !ExposureCompat.isExposureLoaded();
        submitButton.active = hasEnoughPhotos;
    }

    /**
     * Validates in order (coordinates, then event ID, then photo count); each failure posts a red
     * chat message and returns with the screen still open. Integer.parseInt rejects values such as
     * "" or "12.5".
     */
    private void submitAssessment() {
        int x, z;
        try {
            x = Integer.parseInt(coordXField.getValue().trim());
            z = Integer.parseInt(coordZField.getValue().trim());
        } catch (NumberFormatException e) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendSystemMessage(
                        Component.literal("§cInvalid coordinates. Please enter valid numbers."));
            }
            return;
        }

        String eventId = eventIdField.getValue().trim();
        if (eventId.isEmpty()) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendSystemMessage(
                        Component.literal("§cEvent ID is required."));
            }
            return;
        }

        // The photo minimum is checked again here at send time, alongside the submit button's
        // enabled state.
        if (ExposureCompat.isExposureLoaded() && selectedPhotoIds.size() < MIN_PHOTOS_REQUIRED) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendSystemMessage(
                        Component.literal("§cAt least " + MIN_PHOTOS_REQUIRED + " photos are required."));
            }
            return;
        }

        // Send the assessment to the server
        PacketDistributor.sendToServer(new DamageAssessmentNetworkHandler.SubmitAssessmentPacket(
                eventId,
                selectedRating,
                windspeedField.getValue().trim(),
                x,
                z,
                notesField.getValue().trim(),
                new ArrayList<>(selectedPhotoIds)
        ));

        // Runs only after the packet has been sent.
        this.onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // While previewing, super.render is skipped, so no widgets are drawn under the overlay.
        if (previewPhoto != null) {
            // When previewing, render only the preview overlay
            this.renderBackground(graphics, mouseX, mouseY, partialTick);
            renderPhotoPreviewOverlay(graphics);
            return;
        }
        
        super.render(graphics, mouseX, mouseY, partialTick);

        // Must match the centerX computed in init so the labels line up with the widgets.
        int centerX = (this.width - FIELD_WIDTH) / 2;

        // Title
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 8, TITLE_COLOR);

        // Labels - centered above fields
        graphics.drawCenteredString(this.font, "Event ID:", this.width / 2, eventIdY, LABEL_COLOR);
        graphics.drawCenteredString(this.font, "Tornado Rating:", this.width / 2, ratingY, LABEL_COLOR);
        graphics.drawCenteredString(this.font, "Windspeed Est.:", this.width / 2, windspeedY, LABEL_COLOR);
        
        // X and Z labels positioned above their fields, spaced on either side of center
        int halfWidth = (FIELD_WIDTH - 10) / 2;
        // Matches the extra 8 px added to the coordinates row in init, putting these labels
        // between coordsY and the fields.
        int coordLabelY = coordsY + 8;
        
        // X label above the left edge of the X field
        graphics.drawString(this.font, "X:", centerX, coordLabelY, LABEL_COLOR);
        
        // Coordinates header in the middle between X and Z
        graphics.drawCenteredString(this.font, "Coordinates:", this.width / 2, coordLabelY, LABEL_COLOR);
        
        // Z label right-aligned above the Z field
        int zLabelWidth = this.font.width("Z:");
        // Right-aligns "Z:" with the Z field's right edge at centerX + 95 + 10 + 95 = centerX +
        // 200, minus the text width.
        graphics.drawString(this.font, "Z:", centerX + halfWidth + 10 + halfWidth - zLabelWidth, coordLabelY, LABEL_COLOR);
        
        graphics.drawCenteredString(this.font, "Notes:", this.width / 2, notesY, LABEL_COLOR);
        
        // Photo label
        String photosLabel = "Photos: " + selectedPhotos.size() + "/" + MIN_PHOTOS_REQUIRED + " min (click to preview)";
        // Green once the minimum is met, red below it.
        int photosColor = selectedPhotos.size() >= MIN_PHOTOS_REQUIRED ? 0x55FF55 : 0xFF5555;
        graphics.drawCenteredString(this.font, photosLabel, this.width / 2, photosY, photosColor);

        // Render photo slots
        int totalPhotoWidth = MAX_PHOTOS * (PHOTO_SLOT_SIZE + PHOTO_SPACING) - PHOTO_SPACING;
        // Centers the six-slot row; the same formula is repeated in mouseClicked for hit-testing.
        int photoStartX = (this.width - totalPhotoWidth) / 2;
        
        for (int i = 0; i < MAX_PHOTOS; i++) {
            int slotX = photoStartX + i * (PHOTO_SLOT_SIZE + PHOTO_SPACING);
            int slotY = photoSlotsY;
            
            // Draw slot background
            graphics.fill(slotX, slotY, slotX + PHOTO_SLOT_SIZE, slotY + PHOTO_SLOT_SIZE, 0x80000000);
            graphics.renderOutline(slotX, slotY, PHOTO_SLOT_SIZE, PHOTO_SLOT_SIZE, 0xFF555555);
            
            if (i < selectedPhotos.size()) {
                // Draw the selected photo
                ItemStack photo = selectedPhotos.get(i);
                // A 16 px item is centered in the 32 px slot with an offset of (32 - 16) / 2 = 8.
                int itemX = slotX + (PHOTO_SLOT_SIZE - 16) / 2;
                int itemY = slotY + (PHOTO_SLOT_SIZE - 16) / 2;
                graphics.renderItem(photo, itemX, itemY);
                
                // Draw small X for removal
                int xButtonX = slotX + PHOTO_SLOT_SIZE - 9;
                int xButtonY = slotY + 1;
                graphics.fill(xButtonX - 1, xButtonY - 1, xButtonX + 8, xButtonY + 8, 0xFFAA0000);
                graphics.drawString(this.font, "x", xButtonX, xButtonY, 0xFFFFFF);
            } else {
                // Draw placeholder
                graphics.drawCenteredString(this.font, "+", slotX + PHOTO_SLOT_SIZE / 2, slotY + PHOTO_SLOT_SIZE / 2 - 4, 0x555555);
            }
        }

        // Render photo selection grid if active
        if (selectingPhotos && !availablePhotos.isEmpty()) {
            // Header sits 28 px below the add button (its 20 px height plus 8), and the grid
            // starts 12 px below the header; mouseClicked uses the combined offset of 40.
            int selectorY = addPhotoButtonY + 20 + 8;
            graphics.drawCenteredString(this.font, "Click photos to add:", this.width / 2, selectorY, 0xAAAAAA);
            selectorY += 12;
            
            int photosPerRow = 8;
            int selectorSlotSize = 24;
            int selectorSpacing = 2;
            int selectorWidth = photosPerRow * (selectorSlotSize + selectorSpacing) - selectorSpacing;
            int selectorStartX = (this.width - selectorWidth) / 2;
            
            // At most 16 photos (two rows of 8) are drawn; later entries are neither shown nor
            // clickable. Grid width is 8 * 26 - 2 = 206 px.
            for (int i = 0; i < availablePhotos.size() && i < photosPerRow * 2; i++) { // Show max 2 rows
                int row = i / photosPerRow;
                int col = i % photosPerRow;
                int slotX = selectorStartX + col * (selectorSlotSize + selectorSpacing);
                int slotY = selectorY + row * (selectorSlotSize + selectorSpacing);
                
                ItemStack photo = availablePhotos.get(i);
                // Photos already in the selection get a green fill and outline.
                boolean alreadySelected = selectedPhotoIds.contains(
                        ExposureCompat.getPhotoId(photo));
                
                // Draw background
                int bgColor = alreadySelected ? 0x8055FF55 : 0x80000000;
                graphics.fill(slotX, slotY, slotX + selectorSlotSize, slotY + selectorSlotSize, bgColor);
                graphics.renderOutline(slotX, slotY, selectorSlotSize, selectorSlotSize, 
                        alreadySelected ? 0xFF55FF55 : 0xFF555555);
                
                // Draw item
                int itemX = slotX + (selectorSlotSize - 16) / 2;
                int itemY = slotY + (selectorSlotSize - 16) / 2;
                graphics.renderItem(photo, itemX, itemY);
            }
        }
    }
    
    /**
     * Renders an overlay showing a larger preview of the selected photo.
     */
    private void renderPhotoPreviewOverlay(GuiGraphics graphics) {
        // Opaque black background
        graphics.fill(0, 0, this.width, this.height, 0xFF000000);
        
        // Calculate preview size and position (centered)
        int previewSize = 128;
        int previewX = (this.width - previewSize) / 2;
        // The preview is centered, then raised 10 px to leave room for the instruction line below
        // it.
        int previewY = (this.height - previewSize) / 2 - 10;
        
        // Draw title
        graphics.drawCenteredString(this.font, "Photo Preview", this.width / 2, previewY - 25, 0xFFFFFF);
        
        // Draw border/frame
        graphics.fill(previewX - 4, previewY - 4, previewX + previewSize + 4, previewY + previewSize + 4, 0xFF666666);
        graphics.fill(previewX - 2, previewY - 2, previewX + previewSize + 2, previewY + previewSize + 2, 0xFF333333);
        
        // Draw background
        graphics.fill(previewX, previewY, previewX + previewSize, previewY + previewSize, 0xFF1A1A1A);
        
        // Try to render the actual photo content using Exposure's renderer
        boolean renderedPhoto = ExposureCompat.renderPhotographInGui(graphics, previewPhoto, previewX, previewY, previewSize);
        
        // If we couldn't render the photo content directly, show the item highly scaled
        if (!renderedPhoto) {
            graphics.pose().pushPose();
            // Scaling by 4 turns the 16 px icon into 64 px, so offsetting by (128 - 64) / 2 = 32
            // centers it; z 100 lifts it above the fills drawn first.
            graphics.pose().translate(previewX + (previewSize - 64) / 2.0f, previewY + (previewSize - 64) / 2.0f, 100);
            graphics.pose().scale(4.0f, 4.0f, 1.0f);
            graphics.renderItem(previewPhoto, 0, 0);
            graphics.pose().popPose();
        }
        
        // Draw click instruction
        graphics.drawCenteredString(this.font, "Click anywhere or press ESC to close", 
                this.width / 2, previewY + previewSize + 15, 0xAAAAAA);
    }
    
    /**
     * Order matters: an open preview consumes any click first, and remove badges are tested before
     * slot previews because each badge lies inside its slot. Right clicks and misses fall through
     * to super so the widgets still receive them.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // If preview is open, close it on any click
        if (previewPhoto != null) {
            previewPhoto = null;
            return true;
        }
        
        if (button == 0) { // Left click
            // Check photo remove buttons first
            int totalPhotoWidth = MAX_PHOTOS * (PHOTO_SLOT_SIZE + PHOTO_SPACING) - PHOTO_SPACING;
            int photoStartX = (this.width - totalPhotoWidth) / 2;
            for (int i = 0; i < selectedPhotos.size(); i++) {
                int slotX = photoStartX + i * (PHOTO_SLOT_SIZE + PHOTO_SPACING);
                int slotY = photoSlotsY;
                int xButtonX = slotX + PHOTO_SLOT_SIZE - 9;
                int xButtonY = slotY + 1;
                
                // Inclusive bounds on both edges, matching the drawn badge from xButtonX - 1 to
                // xButtonX + 8.
                if (mouseX >= xButtonX - 1 && mouseX <= xButtonX + 8 &&
                    mouseY >= xButtonY - 1 && mouseY <= xButtonY + 8) {
                    removePhoto(i);
                    return true;
                }
            }
            
            // Check selected photo preview clicks
            for (int i = 0; i < selectedPhotos.size(); i++) {
                int slotX = photoStartX + i * (PHOTO_SLOT_SIZE + PHOTO_SPACING);
                int slotY = photoSlotsY;
                
                if (mouseX >= slotX && mouseX < slotX + PHOTO_SLOT_SIZE &&
                    mouseY >= slotY && mouseY < slotY + PHOTO_SLOT_SIZE) {
                    // Open preview
                    previewPhoto = selectedPhotos.get(i);
                    return true;
                }
            }
            
            // Check photo selector clicks
            if (selectingPhotos && !availablePhotos.isEmpty()) {
                // Same offsets as render: 20 px button height, 8 px gap and 12 px header.
                int selectorY = addPhotoButtonY + 20 + 8 + 12;
                int photosPerRow = 8;
                int selectorSlotSize = 24;
                int selectorSpacing = 2;
                int selectorWidth = photosPerRow * (selectorSlotSize + selectorSpacing) - selectorSpacing;
                int selectorStartX = (this.width - selectorWidth) / 2;
                
                for (int i = 0; i < availablePhotos.size() && i < photosPerRow * 2; i++) {
                    int row = i / photosPerRow;
                    int col = i % photosPerRow;
                    int slotX = selectorStartX + col * (selectorSlotSize + selectorSpacing);
                    int slotY = selectorY + row * (selectorSlotSize + selectorSpacing);
                    
                    if (mouseX >= slotX && mouseX <= slotX + selectorSlotSize &&
                        mouseY >= slotY && mouseY <= slotY + selectorSlotSize) {
                        addPhoto(availablePhotos.get(i));
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
    
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // ESC closes preview if open
        if (previewPhoto != null && keyCode == 256) {
            previewPhoto = null;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // Y positions for layout
    private int eventIdY;
    /**
     * These Y positions are written by init and read by render and mouseClicked; they stay 0 until
     * init has run.
     */
    private int ratingY;
    private int windspeedY;
    private int coordsY;
    private int notesY;
    private int photosY;
    private int photoSlotsY;
    private int addPhotoButtonY;
}
