/*
 * Shows a client-only table of tornado damage-assessment entries, eight per page, over a local
 * copy of the given list. init places the paging and close buttons and the fixed column x
 * positions. render draws headers, the current page's rows with a hover highlight, and in the last
 * column either vote counts or admin [Del]/[OK] controls. mouseClicked finds the clicked row using
 * the same geometry as render. It then sends admin actions to the server and updates the local
 * copy at once, or opens EntryDetailScreen with this screen as parent. Any change to currentPage
 * or to the list size must be followed by updateButtons.
 */
package dev.miretix.weatheraddon.client;

import dev.miretix.weatheraddon.data.TornadoEntry;
import dev.miretix.weatheraddon.data.TornadoRating;
import dev.miretix.weatheraddon.network.DamageAssessmentNetworkHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Screen for viewing the tornado damage assessment database.
 * Non-admins see vote counts; admins can delete or accept entries.
 */
@OnlyIn(Dist.CLIENT)
public class TornadoDatabaseScreen extends Screen {

    /**
     * Page p shows indices p * 8 up to p * 8 + 7, clipped to the list size.
     */
    private static final int ENTRIES_PER_PAGE = 8;

    /**
     * A copy made in the constructor, so delete and accept change only this screen's list and
     * never the caller's.
     */
    private List<TornadoEntry> entries;
    private final boolean isAdmin;
    /**
     * Zero-based; init does not reset it, so a resize keeps the page.
     */
    private int currentPage = 0;

    /**
     * Kept so updateButtons can switch their active state whenever the page or list size changes.
     */
    private Button prevButton;
    private Button nextButton;

    // Layout constants
    private static final int ROW_HEIGHT = 18;

    // Colors
    private static final int TITLE_COLOR = 0xFFFFFF;
    private static final int HEADER_COLOR = 0xFFFF55;
    /**
     * fill needs a full ARGB value, so the separator carries an explicit alpha byte, unlike the
     * text colours.
     */
    private static final int SEPARATOR_COLOR = 0xFF555555;

    // Row and column layout, computed in init()
    private int rowStartY;
    /**
     * Together with rowStartX, bounds the horizontal area where a row counts as hovered.
     */
    private int rowStartX;
    private int rowEndX;
    /**
     * Fixed pixel offsets from x 10, not scaled to the screen width, e.g. the last column starts
     * at 440.
     */
    private int col1, col2, col3, col4, col5, col6, col7, col8;
    private int deleteButtonX, acceptButtonX;
    /**
     * Width of the click and hover area for each of [Del] and [OK]; with the 5-pixel gap, [OK]
     * starts 40 pixels after [Del].
     */
    private int actionButtonWidth = 35;

    public TornadoDatabaseScreen(List<TornadoEntry> entries) {
        this(entries, false);
    }

    /**
     * Without the admin flag the last column only shows votes, and clicks there never send
     * packets.
     */
    public TornadoDatabaseScreen(List<TornadoEntry> entries, boolean isAdmin) {
        super(Component.literal(isAdmin ? "Tornado Database (Admin)" : "Tornado Database"));
        this.entries = new ArrayList<>(entries);
        this.isAdmin = isAdmin;
    }

    @Override
    protected void init() {
        int buttonWidth = 80;
        // The buttons sit 35 pixels above the bottom edge; render puts the hint text 20 pixels
        // above them.
        int buttonY = this.height - 35;

        // Previous button
        prevButton = addRenderableWidget(Button.builder(
                Component.literal("< Previous"),
                button -> {
                    // Guards against a click that lands before the inactive state is shown.
                    if (currentPage > 0) {
                        currentPage--;
                        updateButtons();
                    }
                }
        ).bounds(this.width / 2 - buttonWidth - 50, buttonY, buttonWidth, 20).build());

        // Close button
        addRenderableWidget(Button.builder(
                Component.literal("Close"),
                button -> onClose()
        ).bounds(this.width / 2 - 40, buttonY, buttonWidth, 20).build());

        // Next button
        nextButton = addRenderableWidget(Button.builder(
                Component.literal("Next >"),
                button -> {
                    // A next page exists while entries remain past this one, e.g. 17 entries on
                    // page 1: 2 * 8 = 16 < 17, so page 2 holds the last entry.
                    if ((currentPage + 1) * ENTRIES_PER_PAGE < entries.size()) {
                        currentPage++;
                        updateButtons();
                    }
                }
        ).bounds(this.width / 2 + 50, buttonY, buttonWidth, 20).build());

        // Must follow the creation of both buttons, since updateButtons dereferences them.
        updateButtons();

        // Calculate row positions
        rowStartX = 10;
        rowEndX = this.width - 10;
        // Must match headerY + 15 in render (42 + 15), since mouseClicked finds rows from here
        // while render draws them from there.
        rowStartY = 57;

        // Column positions
        int startX = 10;
        col1 = startX;          // Event ID
        col2 = startX + 65;     // Rating
        col3 = startX + 115;    // Wind
        col4 = startX + 170;    // Coords
        col5 = startX + 235;    // Photos
        col6 = startX + 275;    // Submitter
        col7 = startX + 345;    // Date
        col8 = startX + 430;    // Actions/Eval

        if (isAdmin) {
            // With startX 10, [Del] spans 440 to 475 and [OK] spans 480 to 515.
            deleteButtonX = col8;
            acceptButtonX = col8 + actionButtonWidth + 5;
        }
    }

    private void updateButtons() {
        prevButton.active = currentPage > 0;
        nextButton.active = (currentPage + 1) * ENTRIES_PER_PAGE < entries.size();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn first so the table text lands over the background and widgets.
        super.render(graphics, mouseX, mouseY, partialTick);

        // Title
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 12, TITLE_COLOR);

        // Page info
        int totalPages = Math.max(1, (entries.size() + ENTRIES_PER_PAGE - 1) / ENTRIES_PER_PAGE);
        String pageInfo = String.format("Entries: %d | Page %d of %d", entries.size(), currentPage + 1, totalPages);
        graphics.drawCenteredString(this.font, pageInfo, this.width / 2, 25, 0xAAAAAA);

        // Returning here also skips the headers and the hint line.
        if (entries.isEmpty()) {
            graphics.drawCenteredString(this.font, "No entries in database", this.width / 2, 80, 0x888888);
            return;
        }

        // Column headers
        int headerY = 42;
        graphics.drawString(this.font, "Event ID", col1, headerY, HEADER_COLOR);
        graphics.drawString(this.font, "Rating", col2, headerY, HEADER_COLOR);
        graphics.drawString(this.font, "Wind", col3, headerY, HEADER_COLOR);
        graphics.drawString(this.font, "Coords", col4, headerY, HEADER_COLOR);
        graphics.drawString(this.font, "Photos", col5, headerY, HEADER_COLOR);
        graphics.drawString(this.font, "Submitter", col6, headerY, HEADER_COLOR);
        graphics.drawString(this.font, "Date", col7, headerY, HEADER_COLOR);
        graphics.drawString(this.font, isAdmin ? "Options" : "Evaluation", col8, headerY, HEADER_COLOR);

        // Separator line
        graphics.fill(10, headerY + 10, this.width - 10, headerY + 11, SEPARATOR_COLOR);

        // Entry rows
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm");
        int startIndex = currentPage * ENTRIES_PER_PAGE;
        int endIndex = Math.min(startIndex + ENTRIES_PER_PAGE, entries.size());

        int y = headerY + 15;
        for (int i = startIndex; i < endIndex; i++) {
            TornadoEntry entry = entries.get(i);

            // Check if hovering over this row (but not the action buttons)
            boolean overActionButtons = isAdmin && mouseX >= deleteButtonX && mouseX <= acceptButtonX + actionButtonWidth;
            // Each row's band runs from 2 pixels above its text baseline y to 16 below, matching
            // the test in mouseClicked.
            boolean hovered = mouseX >= rowStartX && mouseX <= rowEndX
                    && mouseY >= y - 2 && mouseY < y + ROW_HEIGHT - 2
                    && !overActionButtons;

            // Draw hover background
            if (hovered) {
                // The highlight stops at col8 - 5, the same right edge mouseClicked uses for
                // opening details.
                graphics.fill(rowStartX, y - 2, col8 - 5, y + ROW_HEIGHT - 2, 0x40FFFFFF);
            }

            // Text color (slightly brighter on hover)
            int textColor = hovered ? 0xFFFFFF : ((i % 2 == 0) ? 0xFFFFFF : 0xDDDDDD);

            // Data columns
            String eventId = truncate(entry.eventId(), 8);
            String submitter = truncate(entry.submitterName(), 9);
            String loc = entry.coordX() + "," + entry.coordZ();
            int photos = entry.photoCount();

            graphics.drawString(this.font, eventId, col1, y, textColor);
            graphics.drawString(this.font, entry.rating().getDisplayName(), col2, y, getRatingColor(entry.rating()));
            graphics.drawString(this.font, truncate(entry.windspeedEst(), 7), col3, y, textColor);
            graphics.drawString(this.font, truncate(loc, 9), col4, y, textColor);

            // Photo count with color
            int photoColor = photos >= 3 ? 0x55FF55 : (photos > 0 ? 0xFFFF55 : 0x555555);
            graphics.drawString(this.font, String.valueOf(photos), col5, y, photoColor);

            graphics.drawString(this.font, submitter, col6, y, textColor);
            graphics.drawString(this.font, dateFormat.format(new Date(entry.timestamp())), col7, y, 0xAAAAAA);

            // Evaluation column
            if (isAdmin) {
                // Admin options: Delete and Accept buttons
                boolean deleteHover = mouseX >= deleteButtonX && mouseX < deleteButtonX + actionButtonWidth
                        && mouseY >= y - 2 && mouseY < y + ROW_HEIGHT - 2;
                boolean acceptHover = mouseX >= acceptButtonX && mouseX < acceptButtonX + actionButtonWidth
                        && mouseY >= y - 2 && mouseY < y + ROW_HEIGHT - 2;

                // Delete button
                int deleteColor = deleteHover ? 0xFFAAAA : 0xFF5555;
                graphics.drawString(this.font, "[Del]", deleteButtonX, y, deleteColor);

                // Accept/status button
                if (entry.accepted()) {
                    graphics.drawString(this.font, "Done", acceptButtonX, y, 0x55FF55);
                } else {
                    int acceptColor = acceptHover ? 0xAAFFAA : 0x55FF55;
                    graphics.drawString(this.font, "[OK]", acceptButtonX, y, acceptColor);
                }
            } else {
                // Non-admin: Voting info (upvote/downvote counts)
                if (entry.accepted()) {
                    graphics.drawString(this.font, "Accepted", col8, y, 0x55FF55);
                } else {
                    int upvotes = entry.upvoteCount();
                    int downvotes = entry.downvoteCount();
                    // The § sequences are Minecraft formatting codes that colour the up count
                    // green and the down count red, overriding the white passed in.
                    String evalText = "§a↑" + upvotes + " §c↓" + downvotes;
                    graphics.drawString(this.font, evalText, col8, y, 0xFFFFFF);
                }
            }

            y += ROW_HEIGHT;
        }

        // Instructions
        String hintText = isAdmin
            ? "Click entry to view details | [Del] to delete | [OK] to accept"
            : "Click an entry to view details and photos";
        graphics.drawCenteredString(this.font, hintText, this.width / 2, this.height - 55, 0x888888);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks are hit-tested, and only when there is at least one entry.
        if (button == 0 && !entries.isEmpty()) {
            int startIndex = currentPage * ENTRIES_PER_PAGE;
            int endIndex = Math.min(startIndex + ENTRIES_PER_PAGE, entries.size());

            int y = rowStartY;
            for (int i = startIndex; i < endIndex; i++) {
                // Rows are matched on y first; the x tests inside decide between delete, accept
                // and details.
                if (mouseY >= y - 2 && mouseY < y + ROW_HEIGHT - 2) {
                    TornadoEntry entry = entries.get(i);

                    if (isAdmin) {
                        // Check delete button
                        if (mouseX >= deleteButtonX && mouseX < deleteButtonX + actionButtonWidth) {
                            PacketDistributor.sendToServer(
                                new DamageAssessmentNetworkHandler.AdminActionPacket(
                                    entry.entryId(),
                                    DamageAssessmentNetworkHandler.AdminActionPacket.Action.DELETE
                                )
                            );
                            // The entry is removed locally at once without waiting for the server;
                            // if this empties the last page, the screen moves back to the last page
                            // that exists.
                            entries.remove(i);
                            // Moves back a page if the current one is now past the end, e.g. 9
                            // entries on page 1, delete one: max(0, 7) / 8 = 0. An emptied list
                            // gives max(0, -1) = 0.
                            currentPage = Math.min(currentPage, Math.max(0, entries.size() - 1) / ENTRIES_PER_PAGE);
                            updateButtons();
                            return true;
                        }

                        // Check accept button (only if not already accepted)
                        if (mouseX >= acceptButtonX && mouseX < acceptButtonX + actionButtonWidth && !entry.accepted()) {
                            PacketDistributor.sendToServer(
                                new DamageAssessmentNetworkHandler.AdminActionPacket(
                                    entry.entryId(),
                                    DamageAssessmentNetworkHandler.AdminActionPacket.Action.ACCEPT
                                )
                            );
                            // withAccepted yields the entry marked accepted, which replaces the
                            // old one so the next frame draws "Done" there.
                            entries.set(i, entry.withAccepted(true));
                            return true;
                        }
                    }

                    // Click on row (but not on action buttons) opens detail view
                    if (mouseX >= rowStartX && mouseX < col8 - 5) {
                        // Passes this screen as the parent, so the detail screen can return to it
                        // with the page and local edits intact.
                        Minecraft.getInstance().setScreen(new EntryDetailScreen(entry, this, isAdmin));
                        return true;
                    }
                }
                y += ROW_HEIGHT;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Keeps maxLen - 2 characters plus "..", so the result has exactly maxLen characters, e.g.
     * "ABCDEFGHIJ" with 8 gives "ABCDEF..". Null becomes an empty string.
     */
    private String truncate(String text, int maxLen) {
        if (text == null) return "";
        if (text.length() <= maxLen) return text;
        return text.substring(0, maxLen - 2) + "..";
    }

    /**
     * The colour comes from the rating itself.
     */
    private int getRatingColor(TornadoRating rating) {
        return rating.getColor();
    }

    /**
     * Returning false keeps the game running behind the table.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
