/*
 * Lets the player upvote or downvote a tornado entry, add optional notes, and send the result to
 * the server. init builds the two vote buttons, a notes box and Submit/Cancel buttons. Each vote
 * click stores the choice in selectedAgreement, relabels both vote buttons and enables Submit once
 * a vote exists. submitReview sends a SubmitReviewPacket and returns to the parent screen. render
 * draws the entry's rating, submitter and vote counts above and below the widgets.
 */
package dev.miretix.weatheraddon.client;

import dev.miretix.weatheraddon.data.SubmissionReview;
import dev.miretix.weatheraddon.data.TornadoEntry;
import dev.miretix.weatheraddon.data.TornadoRating;
import dev.miretix.weatheraddon.network.DamageAssessmentNetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Modal GUI for rating tornado submissions.
 * Single-click selection of agree/disagree options with optional notes field.
 */
@OnlyIn(Dist.CLIENT)
public class SubmissionRatingScreen extends Screen {

    private static final int FIELD_WIDTH = 220;
    private static final int FIELD_HEIGHT = 20;
    private static final int ROW_SPACING = 28;

    private static final int TITLE_COLOR = 0xFFFFFF;
    private static final int LABEL_COLOR = 0xAAAAAA;

    private final TornadoEntry entry;
    private final Screen parentScreen;
    /**
     * Sent unchanged in the review packet; the two-argument constructor sets it to false.
     */
    private final boolean isAdmin;

    private Button agreeButton;
    private Button disagreeButton;
    private EditBox notesField;
    private Button submitButton;
    private Button cancelButton;

    /**
     * Null means no vote has been chosen yet, which keeps Submit disabled and makes submitReview
     * return early.
     */
    private SubmissionReview.ReviewAgreement selectedAgreement = null;

    public SubmissionRatingScreen(TornadoEntry entry, Screen parentScreen) {
        this(entry, parentScreen, false);
    }

    public SubmissionRatingScreen(TornadoEntry entry, Screen parentScreen, boolean isAdmin) {
        super(Component.literal("Rate Submission"));
        this.entry = entry;
        this.parentScreen = parentScreen;
        this.isAdmin = isAdmin;
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        // Widgets start 60 pixels down, below the header lines drawn at y 15, 32 and 48.
        int startY = 60;
        int currentY = startY;

        // Agree/Disagree buttons at top
        int buttonWidth = 90;
        int buttonSpacing = 10;
        int totalWidth = (buttonWidth * 2) + buttonSpacing;
        // Two 90-pixel buttons with a 10-pixel gap span 190 pixels, so with width 400 the buttons
        // start at x 105 and 205.
        int buttonStartX = centerX - totalWidth / 2;

        // This initial label is replaced by updateButtonStates at the end of init, which takes its
        // color from agreement.getColor().
        agreeButton = this.addRenderableWidget(
                Button.builder(
                                Component.literal("↑ Upvote").withStyle(style -> style.withColor(0x55FF55)),
                                button -> selectAgreement(SubmissionReview.ReviewAgreement.AGREE)
                        )
                        .bounds(buttonStartX, currentY, buttonWidth, FIELD_HEIGHT)
                        .build()
        );

        disagreeButton = this.addRenderableWidget(
                Button.builder(
                                Component.literal("↓ Downvote").withStyle(style -> style.withColor(0xFF5555)),
                                button -> selectAgreement(SubmissionReview.ReviewAgreement.DISAGREE)
                        )
                        .bounds(buttonStartX + buttonWidth + buttonSpacing, currentY, buttonWidth, FIELD_HEIGHT)
                        .build()
        );

        // The 20-pixel button row plus an 18-pixel gap leaves room for the comments label, which
        // render draws 12 pixels above the notes box.
        currentY += 38;

        // Notes field (40px tall)
        notesField = new EditBox(this.font, centerX - FIELD_WIDTH / 2, currentY, FIELD_WIDTH, 40, Component.literal("Notes"));
        // Notes longer than 512 characters cannot be typed or pasted.
        notesField.setMaxLength(512);
        notesField.setHint(Component.literal("Your comments on this rating..."));
        this.addRenderableWidget(notesField);

        // The 40-pixel notes box plus a 28-pixel gap puts the Submit/Cancel row at y 166.
        currentY += 68;

        // Submit and Cancel buttons
        int submitButtonWidth = 105;

        submitButton = this.addRenderableWidget(
                Button.builder(Component.literal("Submit Review"), button -> submitReview())
                        .bounds(centerX - FIELD_WIDTH / 2, currentY, submitButtonWidth, FIELD_HEIGHT)
                        .build()
        );
        // updateButtonStates below recomputes this flag from selectedAgreement.
        submitButton.active = false; // Initially disabled until user selects agree/disagree

        // Cancel returns to the parent without sending anything.
        cancelButton = this.addRenderableWidget(
                Button.builder(Component.literal("Cancel"), button -> Minecraft.getInstance().setScreen(parentScreen))
                        .bounds(centerX - FIELD_WIDTH / 2 + submitButtonWidth + 10, currentY, submitButtonWidth, FIELD_HEIGHT)
                        .build()
        );

        // This must run after all three buttons are assigned, because it uses each of them. If
        // init runs again on the same screen, the stored vote restores the highlight and the
        // Submit state.
        updateButtonStates();
    }

    private void selectAgreement(SubmissionReview.ReviewAgreement agreement) {
        selectedAgreement = agreement;
        updateButtonStates();
    }

    private void updateButtonStates() {
        updateAgreementButtonAppearance(agreeButton, SubmissionReview.ReviewAgreement.AGREE);
        updateAgreementButtonAppearance(disagreeButton, SubmissionReview.ReviewAgreement.DISAGREE);
        // Submit is enabled only while a vote is selected.
        submitButton.active = selectedAgreement != null;
    }

    private void updateAgreementButtonAppearance(Button button, SubmissionReview.ReviewAgreement agreement) {
        boolean isSelected = selectedAgreement == agreement;
        // Any value other than AGREE is shown with the down arrow and the word Downvote.
        String arrow = agreement == SubmissionReview.ReviewAgreement.AGREE ? "↑" : "↓";
        String text = agreement == SubmissionReview.ReviewAgreement.AGREE ?  "Upvote" : "Downvote";

        // Highlight selected button with brackets
        String displayText = isSelected ? "[" + arrow + " " + text + "]" : arrow + " " + text;

        button.setMessage(Component.literal(displayText).withStyle(style -> style.withColor(agreement.getColor())));
    }

    private void submitReview() {
        // This repeats the check behind the disabled button, so a call without a vote sends
        // nothing.
        if (selectedAgreement == null) {
            return;
        }

        // Send to server with no category
        PacketDistributor.sendToServer(
                new DamageAssessmentNetworkHandler.SubmitReviewPacket(
                        entry.entryId(),
                        selectedAgreement,
                        null,
                        notesField.getValue().trim(),
                        isAdmin
                )
        );

        // Close this screen and return to parent
        Minecraft.getInstance().setScreen(parentScreen);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;

        // Title
        graphics.drawCenteredString(this.font, this.title, centerX, 15, TITLE_COLOR);

        // Entry summary
        String ratingText = entry.rating().getDisplayName();
        // This builds a string with § formatting codes; for EF3 it puts §c before the rating's
        // display name, then resets to white for the submitter.
        String entryInfo = "§fRating: §" + getRatingColorCode(entry.rating()) + ratingText + " §fBy: " + entry.submitterName();
        graphics.drawCenteredString(this.font, entryInfo, centerX, 32, TITLE_COLOR);

        graphics.drawCenteredString(this.font, "Do you agree with this rating?", centerX, 48, LABEL_COLOR);

        // Notes label
        graphics.drawString(this.font, "Comments (optional):", centerX - FIELD_WIDTH / 2, notesField.getY() - 12, LABEL_COLOR);

        // Review counts at bottom
        int upvotes = entry.upvoteCount();
        int downvotes = entry.downvoteCount();
        // The vote tally appears 20 pixels above the bottom only once the entry has at least one
        // vote.
        if (upvotes > 0 || downvotes > 0) {
            String reviewInfo = "§a↑" + upvotes + " §c↓" + downvotes;
            graphics.drawCenteredString(this.font, reviewInfo, centerX, this.height - 20, TITLE_COLOR);
        }
    }

    private char getRatingColorCode(TornadoRating rating) {
        return switch (rating) {
            case EF0 -> 'a';
            case EF1 -> 'e';
            case EF2 -> '6';
            case EF3 -> 'c';
            case EF4 -> '4';
            case EF5 -> '5';
            // Any rating outside EF0–EF5 is drawn in white.
            default -> 'f';
        };
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
