/*
 * Shows one tornado entry read-only: a title, two columns of fields, wrapped notes, and a strip of
 * up to three photo slots that pages one photo at a time. init builds the widgets (rate,
 * view-reviews, back and the photo arrows), and render draws the text and photos each frame from
 * the entry and the shared currentPhotoIndex. Clicking a slot sets previewPhotoId, which switches
 * render to a full-screen enlarged photo until a click or ESC clears it. render and mouseClicked
 * each compute the slot geometry, so the two must be changed together.
 */
package dev.miretix.weatheraddon.client;

import dev.miretix.weatheraddon.compat.ExposureCompat;
import dev.miretix.weatheraddon.data.TornadoEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class EntryDetailScreen extends Screen {

    private static final int TITLE_COLOR = 0xFFFFFF;
    private static final int LABEL_COLOR = 0xAAAAAA;
    private static final int VALUE_COLOR = 0xFFFFFF;
    // Photo grid layout constants
    private static final int PHOTO_SIZE = 64; // Size of each photo slot in the UI
    private static final int PHOTO_SPACING = 8; // Spacing between photos

    private final TornadoEntry entry;
    private final Screen parentScreen;
    /**
     * Own copy of the entry's photo IDs, empty when the entry has none, so later size and index
     * checks never meet null.
     */
    private final List<String> photoIds; // Photo IDs attached to the entry
    private final boolean isAdmin;
    /**
     * Index of the first visible photo. The arrows move it one step at a time and only within 0 to
     * size minus 3. It is a field, so a resize that reruns init keeps the current page.
     */
    private int currentPhotoIndex = 0; // For pagination when more than 3 photos
    private Button prevPhotoButton;
    private Button nextPhotoButton;
    /**
     * Non-null means preview mode; render, mouseClicked and keyPressed all test it before anything
     * else.
     */
    private String previewPhotoId = null; // Photo ID to show in preview mode

    public EntryDetailScreen(TornadoEntry entry, Screen parentScreen) {
        // Defaults to the non-admin view.
        this(entry, parentScreen, false);
    }

    public EntryDetailScreen(TornadoEntry entry, Screen parentScreen, boolean isAdmin) {
        super(Component.literal(isAdmin ? "Entry Details (Admin)" : "Entry Details"));
        this.entry = entry;
        this.parentScreen = parentScreen;
        this.photoIds = entry.photoIds() != null ? new ArrayList<>(entry.photoIds()) : new ArrayList<>();
        this.isAdmin = isAdmin;
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        int buttonY = this.height - 35;
        Minecraft mc = Minecraft.getInstance();

        // Check if can review (not already reviewed for users, always allowed for admins on unaccepted entries)
        boolean canReview = false;
        // Accepted entries cannot be rated by anyone. On an unaccepted entry an admin only needs a
        // player, while others must also not be the submitter and must not have reviewed it
        // already under their UUID.
        if (!entry.accepted()) {
            if (isAdmin) {
                canReview = mc.player != null;
            } else {
                // For non-admins, check if they're not the submitter and haven't reviewed yet
                canReview = mc.player != null
                        && !entry.submitterUUID().equals(mc.player.getUUID())
                        && !entry.hasUserReviewed(mc.player.getUUID());
            }
        }

        // "Rate Submission" button above the "Back" button
        if (canReview) {
            // Passes this screen as parent so the rating screen can come back here.
            this.addRenderableWidget(Button.builder(
                    Component.literal("Rate Submission"),
                    button -> Minecraft.getInstance().setScreen(new SubmissionRatingScreen(entry, this, isAdmin))
            ).bounds(centerX - 70, buttonY - 25, 140, 20).build());
        }

        // Show "View Reviews" button for admins if entry has reviews
        if (isAdmin && entry.reviews() != null && !entry.reviews().isEmpty()) {
            // Placed 25 pixels above the rate button so the two stack above Back without
            // overlapping.
            this.addRenderableWidget(Button.builder(
                    Component.literal("View Reviews (" + entry.reviews().size() + ")"),
                    button -> Minecraft.getInstance().setScreen(new ViewReviewsScreen(entry, this))
            ).bounds(centerX - 70, buttonY - 50, 140, 20).build());
        }

        // Always center "Back" button at the bottom
        this.addRenderableWidget(Button.builder(
                Component.literal("< Back"),
                button -> Minecraft.getInstance().setScreen(parentScreen)
        ).bounds(centerX - 50, buttonY, 100, 20).build());

        // Add navigation buttons for photos if there are any
        if (!photoIds.isEmpty()) {
            int photoAreaY = 145;
            // Width of the visible strip: 3*72-8=208 with three or more photos, 64 with one.
            int totalPhotosWidth = Math.min(photoIds.size(), 3) * (PHOTO_SIZE + PHOTO_SPACING) - PHOTO_SPACING;
            // Shifted a further 30 left, and the next arrow 30 further right, so both arrows clear
            // the slots; photoAreaY+32-10 centres a 20-tall button on a 64-tall slot.
            int photoStartX = centerX - totalPhotosWidth / 2 - 30;

            // Previous button - positioned to the left of the photo grid
            prevPhotoButton = this.addRenderableWidget(Button.builder(
                    Component.literal("<"),
                    button -> {
                        if (currentPhotoIndex > 0) {
                            currentPhotoIndex--;
                            updatePhotoButtons();
                        }
                    }
            ).bounds(photoStartX - 25, photoAreaY + 32 - 10, 20, 20).build());

            // Next button - positioned to the right of the photo grid
            nextPhotoButton = this.addRenderableWidget(Button.builder(
                    Component.literal(">"),
                    button -> {
                        // Steps one photo, not one page, and only while a photo remains past the
                        // three shown; with 5 photos the index stops at 2.
                        if (currentPhotoIndex + 3 < photoIds.size()) {
                            currentPhotoIndex++;
                            updatePhotoButtons();
                        }
                    }
            ).bounds(photoStartX + totalPhotosWidth + 5 + 30, photoAreaY + 32 - 10, 20, 20).build());

            // Sets the starting enabled state; with three or fewer photos both arrows start
            // disabled.
            updatePhotoButtons();
        }


    }

    private void updatePhotoButtons() {
        // The arrows exist only when init found photos; otherwise this does nothing.
        if (prevPhotoButton != null && nextPhotoButton != null) {
            prevPhotoButton.active = currentPhotoIndex > 0;
            nextPhotoButton.active = currentPhotoIndex + 3 < photoIds.size();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // If we're in preview mode, render the preview overlay instead
        if (previewPhotoId != null) {
            // Only the background and overlay are drawn and super.render is skipped, so the
            // regular widgets stay hidden while previewing.
            this.renderBackground(graphics, mouseX, mouseY, partialTick);
            renderPhotoPreviewOverlay(graphics);
            return;
        }

        // Draws the background and the widgets first, so the text drawn below lands on top of
        // them.
        super.render(graphics, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        int y = 20;

        // Title
        graphics.drawCenteredString(font, this.title, centerX, y, TITLE_COLOR);
        y += 20;

        // Show all details on one page
        int leftCol = centerX - 150;
        int rightCol = centerX + 20;
        int lineHeight = 14;

        // Left column: Event ID, Rating, Windspeed, Coordinates
        graphics.drawString(font, "Event ID:", leftCol, y, LABEL_COLOR);
        graphics.drawString(font, entry.eventId(), leftCol + 60, y, VALUE_COLOR);
        y += lineHeight;

        graphics.drawString(font, "Rating:", leftCol, y, LABEL_COLOR);
        graphics.drawString(font, entry.rating().getFullDisplay(), leftCol + 60, y, entry.rating().getColor());
        y += lineHeight;

        graphics.drawString(font, "Windspeed:", leftCol, y, LABEL_COLOR);
        String windspeed = entry.windspeedEst().isEmpty() ? "N/A" : entry.windspeedEst();
        graphics.drawString(font, windspeed, leftCol + 60, y, VALUE_COLOR);
        y += lineHeight;

        graphics.drawString(font, "Coords:", leftCol, y, LABEL_COLOR);
        graphics.drawString(font, entry.coordX() + ", " + entry.coordZ(), leftCol + 60, y, VALUE_COLOR);
        y += lineHeight;

        // Right column: Submitter, Date, Photos
        y = 40;
        // The right column restarts at the same y=40 as the left, so their rows line up.
        graphics.drawString(font, "Submitter:", rightCol, y, LABEL_COLOR);
        graphics.drawString(font, entry.submitterName(), rightCol + 60, y, VALUE_COLOR);
        y += lineHeight;

        // The timestamp is read as epoch milliseconds and shown in the JVM's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        graphics.drawString(font, "Date:", rightCol, y, LABEL_COLOR);
        graphics.drawString(font, dateFormat.format(new Date(entry.timestamp())), rightCol + 60, y, VALUE_COLOR);
        y += lineHeight;

        graphics.drawString(font, "Photos:", rightCol, y, LABEL_COLOR);
        int photoCount = photoIds.size();
        // The count turns green once three or more photos are attached.
        graphics.drawString(font, String.valueOf(photoCount), rightCol + 60, y, photoCount >= 3 ? 0x55FF55 : 0xFFFFFF);
        y += lineHeight;

        // Notes (below both columns)
        y = 100;
        // Notes start at a fixed y=100, below both four-row columns.
        graphics.drawString(font, "Notes:", leftCol, y, LABEL_COLOR);
        y += lineHeight;
        String notes = entry.notes().isEmpty() ? "(No notes)" : entry.notes();
        // Wrapped to 300 pixels, the distance from leftCol to centerX+150.
        java.util.List<String> wrappedNotes = wrapText(notes, 300);
        for (String line : wrappedNotes) {
            graphics.drawString(font, line, leftCol, y, VALUE_COLOR);
            y += 10;
            // Lines are drawn at y 114, 124 and 134; after the third, y becomes 144 and the loop
            // stops, so at most three lines show above the photo strip.
            if (y > 140) break; // Stop if we run out of space
        }

        // Photos (below everything)
        y = 145;
        graphics.drawCenteredString(font, "Attached Photos", centerX, y - 15, TITLE_COLOR);

        if (!photoIds.isEmpty()) {
            int photosToShow = Math.min(3, photoIds.size());
            int totalPhotosWidth = photosToShow * (PHOTO_SIZE + PHOTO_SPACING) - PHOTO_SPACING;
            int photoStartX = centerX - totalPhotosWidth / 2;

            // Slot i shows photo currentPhotoIndex+i. For a width of 400, centerX is 200, the
            // strip starts at 96, and the slots sit at 96, 168 and 240.
            for (int i = 0; i < photosToShow; i++) {
                int photoIndex = currentPhotoIndex + i;
                if (photoIndex >= photoIds.size()) break;

                int slotX = photoStartX + i * (PHOTO_SIZE + PHOTO_SPACING);
                int slotY = y;

                // Draw slot background
                graphics.fill(slotX, slotY, slotX + PHOTO_SIZE, slotY + PHOTO_SIZE, 0x80000000);
                graphics.renderOutline(slotX, slotY, PHOTO_SIZE, PHOTO_SIZE, 0xFF555555);

                String photoId = photoIds.get(photoIndex);
                boolean rendered = false;

                // Try to render the photograph if Exposure is loaded
                if (ExposureCompat.isExposureLoaded() && photoId != null) {
                    ItemStack photoStack = ExposureCompat.createPhotographFromId(photoId);
                    // An empty stack means no photograph could be built, so the placeholder is
                    // shown instead.
                    if (!photoStack.isEmpty()) {
                        // Render the photo using Exposure's renderer
                        rendered = ExposureCompat.renderPhotographInGui(graphics, photoStack, slotX, slotY, PHOTO_SIZE);
                    }
                }

                // Fallback: Show text placeholder
                if (!rendered) {
                    graphics.drawCenteredString(font, "[Photo]", slotX + PHOTO_SIZE / 2, slotY + PHOTO_SIZE / 2 - 8, LABEL_COLOR);
                    // The number is the photo's 1-based position in the whole list, not in the
                    // visible window.
                    graphics.drawCenteredString(font, "#" + (photoIndex + 1), slotX + PHOTO_SIZE / 2, slotY + PHOTO_SIZE / 2 + 4, 0x888888);
                }
            }

            // Show pagination info if there are more photos
            if (photoIds.size() > 3) {
                // With index 1 and 5 photos this reads Showing 2-4 of 5.
                String indicator = String.format("Showing %d-%d of %d",
                        currentPhotoIndex + 1,
                        Math.min(currentPhotoIndex + 3, photoIds.size()),
                        photoIds.size());
                graphics.drawCenteredString(font, indicator, centerX, y + PHOTO_SIZE + 5, 0x888888);
            }

            // Hint (Photos can be clicked to enlarge)
            graphics.drawCenteredString(font, "Click a photo to enlarge", centerX, y + PHOTO_SIZE + 18, 0x666666);
        } else {
            graphics.drawCenteredString(font, "No photos attached", centerX, y + PHOTO_SIZE / 2, 0x888888);
        }
    }

    private void renderPhotoPreviewOverlay(GuiGraphics graphics) {
        // An opaque black fill hides the normal screen completely.
        graphics.fill(0, 0, this.width, this.height, 0xFF000000);


        // Preview size
        int previewSize = 192;
        int previewX = (this.width - previewSize) / 2;
        // A 192-pixel square, centred and raised 10 pixels to leave room for the instructions
        // below.
        int previewY = (this.height - previewSize) / 2 - 10;

        // Draw title at top
        graphics.drawCenteredString(font, "Photo Preview", this.width / 2, previewY - 25, TITLE_COLOR);

        // Draw a large border box around the preview area
        graphics.fill(previewX - 4, previewY - 4, previewX + previewSize + 4, previewY + previewSize + 4, 0xFF666666);
        // Drawn over the larger grey fill, leaving a 2-pixel grey rim outside a 2-pixel dark band.
        graphics.fill(previewX - 2, previewY - 2, previewX + previewSize + 2, previewY + previewSize + 2, 0xFF333333);

        // Draw photo background
        graphics.fill(previewX, previewY, previewX + previewSize, previewY + previewSize, 0xFF1A1A1A);

        // Try to render the enlarged photo if Exposure is loaded
        boolean renderedPhoto = false;
        if (ExposureCompat.isExposureLoaded() && previewPhotoId != null) {
            ItemStack photoStack = ExposureCompat.createPhotographFromId(previewPhotoId);
            if (!photoStack.isEmpty()) {
                // Render at the larger size
                renderedPhoto = ExposureCompat.renderPhotographInGui(graphics, photoStack, previewX, previewY, previewSize);
            }
        }

        // Fallback if no photo
        if (!renderedPhoto) {
            graphics.drawCenteredString(font, "[Photo Unavailable]", this.width / 2, previewY + previewSize / 2, LABEL_COLOR);
        }

        // Draw instructions at bottom
        graphics.drawCenteredString(font, "Click anywhere or press ESC to close", this.width / 2, previewY + previewSize + 15, LABEL_COLOR);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // If in preview mode, any click closes it
        if (previewPhotoId != null) {
            // Any mouse button closes the preview. The click is consumed so it cannot reach the
            // widgets underneath.
            previewPhotoId = null;
            return true;
        }

        // Check if a photo was clicked
        if (button == 0 && !photoIds.isEmpty()) { // Left click
            int centerX = this.width / 2;
            int y = 145;

            int photosToShow = Math.min(3, photoIds.size());
            int totalPhotosWidth = photosToShow * (PHOTO_SIZE + PHOTO_SPACING) - PHOTO_SPACING;
            int photoStartX = centerX - totalPhotosWidth / 2;

            for (int i = 0; i < photosToShow; i++) {
                int photoIndex = currentPhotoIndex + i;
                if (photoIndex >= photoIds.size()) break;

                int slotX = photoStartX + i * (PHOTO_SIZE + PHOTO_SPACING);
                int slotY = y;

                // Check if click is within this photo slot
                if (mouseX >= slotX && mouseX < slotX + PHOTO_SIZE &&
                        mouseY >= slotY && mouseY < slotY + PHOTO_SIZE) {
                    previewPhotoId = photoIds.get(photoIndex);
                    return true;
                }
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // ESC key closes preview mode
        if (previewPhotoId != null && keyCode == 256) { // 256 = ESC
            previewPhotoId = null;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private java.util.List<String> wrapText(String text, int maxWidth) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        StringBuilder currentLine = new StringBuilder();
        for (String word : text.split(" ")) {
            // currentLine already ends with a space, so the measured width includes the gap. The
            // length check stops a single word wider than maxWidth from producing an empty line;
            // such a word gets a line of its own, unbroken.
            if (font.width(currentLine + word) > maxWidth && currentLine.length() > 0) {
                lines.add(currentLine.toString().trim());
                currentLine = new StringBuilder();
            }
            currentLine.append(word).append(" ");
        }
        if (currentLine.length() > 0) {
            // Trim drops the space appended after the last word.
            lines.add(currentLine.toString().trim());
        }
        return lines;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind this screen.
        return false;
    }
}
