/*
 * Lists the community reviews of one TornadoEntry as cards, four per page, below a header with the
 * entry's id, rating, submitter and vote counts. currentPage is the state the parts share: the
 * Previous and Next handlers change it and call updateButtons to enable or disable both arrows,
 * and render reads it on every frame to choose which slice of the list to draw. The buttons are
 * created in init, so init must run before updateButtons or any handler uses them. Each card shows
 * the vote direction, reviewer, date and a single line of notes, cut short with an ellipsis when
 * it is too wide.
 */
package dev.miretix.weatheraddon.client;

import dev.miretix.weatheraddon.data.SubmissionReview;
import dev.miretix.weatheraddon.data.TornadoEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Screen that displays all community reviews for a tornado entry.
 */
@OnlyIn(Dist.CLIENT)
public class ViewReviewsScreen extends Screen {
    
    private static final int TITLE_COLOR = 0xFFFFFF;
    private static final int HEADER_COLOR = 0xFFFF55;
    private static final int LABEL_COLOR = 0xAAAAAA;
    private static final int ROW_HEIGHT = 45;
    private static final int REVIEWS_PER_PAGE = 4;
    
    private final TornadoEntry entry;
    private final Screen parentScreen;
    private final List<SubmissionReview> reviews;
    
    /**
     * Zero-based page index. It is a field rather than a local in init, so the current page is
     * kept when init runs again on a resize.
     */
    private int currentPage = 0;
    private Button prevButton;
    private Button nextButton;
    
    public ViewReviewsScreen(TornadoEntry entry, Screen parentScreen) {
        super(Component.literal("Reviews"));
        this.entry = entry;
        this.parentScreen = parentScreen;
        // A null review list from the entry becomes an empty list, so size and isEmpty can be
        // called later without null checks.
        this.reviews = entry.reviews() != null ? entry.reviews() : List.of();
    }
    
    @Override
    protected void init() {
        int centerX = this.width / 2;
        int buttonY = this.height - 35;
        int buttonWidth = 80;
        
        // Previous button
        prevButton = this.addRenderableWidget(Button.builder(Component.literal("< Previous"), button -> {
            // This guard repeats the disabled state, so a press on the first page does nothing.
            if (currentPage > 0) {
                currentPage--;
                updateButtons();
            }
        }).bounds(centerX - buttonWidth - 50, buttonY, buttonWidth, 20).build());
        
        // Back button
        this.addRenderableWidget(Button.builder(Component.literal("< Back"), button -> {
            // With a null parent, setScreen(null) closes the screen entirely.
            Minecraft.getInstance().setScreen(parentScreen);
        }).bounds(centerX - 40, buttonY, buttonWidth, 20).build());
        
        // Next button
        nextButton = this.addRenderableWidget(Button.builder(Component.literal("Next >"), button -> {
            // Moves forward only while the next page would start inside the list. With 9 reviews,
            // page 1 passes (8 < 9) but page 2 stops (12 < 9 is false).
            if ((currentPage + 1) * REVIEWS_PER_PAGE < reviews.size()) {
                currentPage++;
                updateButtons();
            }
        }).bounds(centerX + 50, buttonY, buttonWidth, 20).build());
        
        // Sets the starting enabled state. With four or fewer reviews, both arrows start disabled.
        updateButtons();
    }
    
    private void updateButtons() {
        prevButton.active = currentPage > 0;
        nextButton.active = (currentPage + 1) * REVIEWS_PER_PAGE < reviews.size();
    }
    
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        
        int centerX = this.width / 2;
        int y = 15;
        
        // Title
        graphics.drawCenteredString(this.font, this.title, centerX, y, TITLE_COLOR);
        y += 15;
        
        // Entry info
        String entryInfo = "Entry: " + entry.eventId() + " - " + entry.rating().getDisplayName() + 
                " by " + entry.submitterName();
        graphics.drawCenteredString(this.font, entryInfo, centerX, y, LABEL_COLOR);
        y += 18;
        
        // Summary
        int upvotes = entry.upvoteCount();
        int downvotes = entry.downvoteCount();
        // The § codes recolor parts of the string (green, red, gray), so TITLE_COLOR only shows if
        // nothing comes before the first code. The vote counts come from the entry, while the
        // total comes from the review list.
        String summary = "§a↑ " + upvotes + " Upvotes   §c↓ " + downvotes + " Downvotes   §7Total: " + reviews.size();
        graphics.drawCenteredString(this.font, summary, centerX, y, TITLE_COLOR);
        y += 20;
        
        // Separator line
        graphics.fill(30, y, this.width - 30, y + 1, 0xFF555555);
        y += 10;
        
        // The early return skips the page label and the cards. The buttons were already drawn by
        // super.render.
        if (reviews.isEmpty()) {
            graphics.drawCenteredString(this.font, "No reviews yet", centerX, y + 40, 0x888888);
            return;
        }
        
        // Calculate total pages
        int totalPages = Math.max(1, (reviews.size() + REVIEWS_PER_PAGE - 1) / REVIEWS_PER_PAGE);
        String pageInfo = "Page " + (currentPage + 1) + " of " + totalPages;
        graphics.drawCenteredString(this.font, pageInfo, centerX, this.height - 55, 0x888888);
        
        // Date format
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        
        // Display reviews for current page
        int startIndex = currentPage * REVIEWS_PER_PAGE;
        // The slice end is clamped to the list size. For example, page index 2 of 9 reviews draws
        // only index 8.
        int endIndex = Math.min(startIndex + REVIEWS_PER_PAGE, reviews.size());
        
        int cardMargin = 40;
        int cardWidth = this.width - cardMargin * 2;
        
        for (int i = startIndex; i < endIndex; i++) {
            SubmissionReview review = reviews.get(i);
            renderReviewCard(graphics, review, cardMargin, y, cardWidth, dateFormat, i - startIndex);
            // Cards are placed every 50 pixels: 45 of card height plus a 5 pixel gap.
            y += ROW_HEIGHT + 5;
        }
    }
    
    private void renderReviewCard(GuiGraphics graphics, SubmissionReview review, int x, int y, int width,
                                 SimpleDateFormat dateFormat, int index) {
        // Card background
        int bgColor = (index % 2 == 0) ? 0x40000000 : 0x30000000;
        graphics.fill(x, y, x + width, y + ROW_HEIGHT, bgColor);
        
        // Border
        graphics.renderOutline(x, y, width, ROW_HEIGHT, 0xFF444444);
        
        int padding = 8;
        int innerX = x + padding;
        int innerY = y + padding;
        
        // Vote indicator and reviewer name
        String voteIcon;
        int voteColor;
        // Any agreement other than AGREE, including null, is shown as a red downvote.
        if (review.agreement() == SubmissionReview.ReviewAgreement.AGREE) {
            voteIcon = "↑";
            voteColor = 0x55FF55;
        } else {
            voteIcon = "↓";
            voteColor = 0xFF5555;
        }
        
        graphics.drawString(this.font, voteIcon, innerX, innerY, voteColor);
        
        // Reviewer name
        String reviewerText = review.reviewerName();
        graphics.drawString(this.font, reviewerText, innerX + 15, innerY, 0xFFFFFF);
        
        // Vote type
        String voteText = review.agreement() == SubmissionReview.ReviewAgreement.AGREE ? "(Upvote)" : "(Downvote)";
        // The vote label follows the measured name width plus a 5 pixel gap, so it never overlaps
        // the name.
        int nameWidth = this.font.width(reviewerText);
        graphics.drawString(this.font, voteText, innerX + 15 + nameWidth + 5, innerY, voteColor);
        
        // Date on the right
        String dateText = dateFormat.format(new Date(review.timestamp()));
        int dateWidth = this.font.width(dateText);
        graphics.drawString(this.font, dateText, x + width - padding - dateWidth, innerY, LABEL_COLOR);
        
        // The notes line sits 14 pixels below the header line.
        innerY += 14;
        
        // Notes/comments
        String notes = review.notes();
        if (notes != null && !notes.isEmpty()) {
            // Truncate if too long
            int maxNotesWidth = width - padding * 2 - 15;
            if (this.font.width(notes) > maxNotesWidth) {
                // Drops one character at a time until the text plus "..." fits. The length check
                // stops at the empty string, which leaves just "...".
                while (this.font.width(notes + "...") > maxNotesWidth && notes.length() > 0) {
                    notes = notes.substring(0, notes.length() - 1);
                }
                notes += "...";
            }
            // Render notes on a single line
            graphics.drawString(this.font, notes, innerX + 15, innerY, 0xCCCCCC);
        } else {
            // Null or empty notes show this placeholder in a dimmer gray instead.
            notes = "(No comments)";
            graphics.drawString(this.font, notes, innerX + 15, innerY, 0x666666);
        }
    }
    
    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the reviews are open.
        return false;
    }
}
