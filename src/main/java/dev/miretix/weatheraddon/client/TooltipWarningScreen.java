/*
 * Shows a warning message in a client-only, tooltip-styled box with a coloured bar across its top
 * and a Close button below it. The text comes either as a raw template string or as a Component. A
 * raw template is parsed in init, once the font is available. A Component is flattened to plain
 * text and reparsed at once in the constructor. parseFormattedText turns each line into a styled
 * Component using & codes and #RRGGBB colours. init measures the widest line and the line count,
 * and render uses those unscaled sizes times TEXT_SCALE to size, centre and draw the box.
 */
package dev.miretix.weatheraddon.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * A simple Tooltip-style GUI screen for displaying weather warning messages.
 * Supports formatted text with & formatting codes and #RRGGBB hex colors.
 */
@OnlyIn(Dist.CLIENT)
public class TooltipWarningScreen extends Screen {

    // Styling
    private static final int BACKGROUND_COLOR = 0xF0100010;
    /**
     * The left and right inner edges are gradients from the top colour to the bottom colour, the
     * inner top edge uses the top colour and the inner bottom edge uses the bottom colour; both
     * carry alpha 0x50.
     */
    private static final int BORDER_COLOR_TOP = 0x505000FF;
    private static final int BORDER_COLOR_BOTTOM = 0x5028007F;

    /**
     * Line widths and LINE_HEIGHT are unscaled font pixels, and init and render multiply by this
     * to get screen size, e.g. 10 lines give contentHeight 100 and a drawn height of (int) 65.0 =
     * 65.
     */
    private static final float TEXT_SCALE = 0.65F;
    private static final int LINE_HEIGHT = 10;
    private static final int PADDING = 8;
    private static final int BORDER_WIDTH = 1;
    /**
     * Template lines wider than this are wrapped at it, and contentWidth is clamped to it, so the
     * text area is at most (int)(350 * 0.65) = 227 pixels wide on screen.
     */
    private static final int MAX_TEXT_WIDTH = 350;

    /**
     * Null when the screen was built from a Component; a non-null value is what makes init parse
     * it.
     */
    private final String rawTemplate;
    /**
     * Taken as RGB: render ORs in 0xFF000000, so any alpha bits passed here are overridden to
     * opaque.
     */
    private final int warningColor;

    /**
     * Null until parsed; init parses only while this is null, so the repeated init on a window
     * resize keeps the lines already built.
     */
    private List<FormattedLine> formattedLines;
    /**
     * Both are unscaled and recomputed on every init from formattedLines.
     */
    private int contentWidth;
    private int contentHeight;

    /**
     * Pairs each line with its unscaled pixel width so init can find the widest line without
     * measuring again.
     */
    private static class FormattedLine {
        final Component component;
        final int width;

        FormattedLine(Component component, int width) {
            this.component = component;
            this.width = width;
        }
    }

    /**
     * Parsing is left to init because parseTemplate needs the font to measure and wrap lines.
     */
    public TooltipWarningScreen(String rawTemplate, int warningColor) {
        super(Component.literal("Weather Warning"));
        this.rawTemplate = rawTemplate;
        this.warningColor = warningColor;
    }

    /**
     * Styles already on the given Component are lost: splitComponentIntoLines works from its plain
     * string and applies only & and # codes found in that text.
     */
    public TooltipWarningScreen(Component content, int warningColor) {
        super(Component.literal("Weather Warning"));
        this.rawTemplate = null;
        this.warningColor = warningColor;
        this.formattedLines = splitComponentIntoLines(content);
    }

    @Override
    protected void init() {
        // The first branch parses a template once; the second covers a Component constructor that
        // produced nothing usable, so later loops never see null.
        if (rawTemplate != null && formattedLines == null) {
            this.formattedLines = parseTemplate(rawTemplate);
        } else if (formattedLines == null) {
            this.formattedLines = new ArrayList<>();
        }

        contentWidth = 0;
        for (FormattedLine line : formattedLines) {
            contentWidth = Math.max(contentWidth, line.width);
        }
        // Only the box width is clamped; lines from the Component path are never wrapped, so a
        // line wider than 350 is drawn past the box edge.
        contentWidth = Math.min(contentWidth, MAX_TEXT_WIDTH);
        contentHeight = formattedLines.size() * LINE_HEIGHT;

        int buttonWidth = 80;
        int buttonHeight = 20;
        
        // Calculate box position using SCALED dimensions
        int scaledTextHeight = (int)(contentHeight * TEXT_SCALE);
        // This is the bottom of a box centred on the unscaled-padding height, e.g. height 240 and
        // 5 lines give scaled height 32 and boxY (240 + 32) / 2 + 8 = 144. The button then sits at
        // min(154, 210) = 154, below the box render draws from 76 to 124.
        int boxY = (this.height + scaledTextHeight) / 2 + PADDING;
        
        // The Math.min in the bounds keeps the button at least 10 pixels above the bottom edge on
        // short windows.
        addRenderableWidget(Button.builder(
                Component.literal("Close").withStyle(ChatFormatting.WHITE),
                button -> onClose()
        ).bounds(
                (this.width - buttonWidth) / 2,
                Math.min(boxY + 10, this.height - buttonHeight - 10),
                buttonWidth,
                buttonHeight
        ).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A half-transparent black wash over the whole screen, drawn before anything else so the
        // box and button sit on top of it.
        graphics.fill(0, 0, this.width, this.height, 0x80000000);

        // With no lines only the widgets are drawn, so the Close button still appears.
        if (formattedLines == null || formattedLines.isEmpty()) {
            super.render(graphics, mouseX, mouseY, partialTick);
            return;
        }

        PoseStack poseStack = graphics.pose();

        // Calculate scaled dimensions
        int scaledWidth = (int)(contentWidth * TEXT_SCALE);
        int scaledHeight = (int)(contentHeight * TEXT_SCALE);
        
        // Calculate box position (shifted up) using scaled dimensions
        int boxX = (this.width - scaledWidth) / 2 - PADDING;
        // The box sits 20 pixels above true centre to leave room for the Close button, and the
        // clamp below keeps it at least 10 pixels from the top.
        int boxY = (this.height - scaledHeight) / 2 - PADDING - 20;
        int boxWidth = scaledWidth + PADDING * 2;
        int boxHeight = scaledHeight + PADDING * 2;
        
        boxY = Math.max(10, boxY);
        
        // Draw background (no matrix transform)
        renderTooltipBackground(graphics, boxX, boxY, boxWidth, boxHeight);

        // Draw warning color bar at top (no matrix transform)
        graphics.fill(boxX + BORDER_WIDTH, boxY + BORDER_WIDTH, 
                     boxX + boxWidth - BORDER_WIDTH, boxY + 3, 
                     warningColor | 0xFF000000);

        // Draw text scaled through the pose stack
        int textX = boxX + PADDING;
        // The extra 4 pixels keep the first line clear of the coloured bar drawn 2 pixels tall
        // under the top border.
        int textY = boxY + PADDING + 4;
        
        // The translate and scale make the loop below work in unscaled units from (0, 0). popPose
        // undoes them so the buttons drawn by super.render keep normal size.
        poseStack.pushPose();
        poseStack.translate(textX, textY, 0);
        poseStack.scale(TEXT_SCALE, TEXT_SCALE, 1.0F);
        
        int yOffset = 0;
        for (FormattedLine line : formattedLines) {
            // White is only the default; colours set by parsed styles override it, and the text
            // gets a drop shadow.
            graphics.drawString(font, line.component, 0, yOffset, 0xFFFFFF, true);
            yOffset += LINE_HEIGHT;
        }
        
        poseStack.popPose();

        // Called last so the Close button draws above the box; the overridden renderBackground
        // keeps it from adding a second wash.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * The wash drawn first by render is this screen's background; the base render would draw
     * another over the warning box.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Fills the body and four 1-pixel outer edges with the corner pixels left out, giving cut
     * corners. It then draws a second, inner ring: gradients on the left and right and solid lines
     * on the top and bottom.
     */
    private void renderTooltipBackground(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.fill(x + BORDER_WIDTH, y + BORDER_WIDTH,
                     x + width - BORDER_WIDTH, y + height - BORDER_WIDTH,
                     BACKGROUND_COLOR);

        graphics.fill(x + BORDER_WIDTH, y,
                     x + width - BORDER_WIDTH, y + BORDER_WIDTH, BACKGROUND_COLOR);

        graphics.fill(x + BORDER_WIDTH, y + height - BORDER_WIDTH,
                     x + width - BORDER_WIDTH, y + height, BACKGROUND_COLOR);

        graphics.fill(x, y + BORDER_WIDTH,
                     x + BORDER_WIDTH, y + height - BORDER_WIDTH, BACKGROUND_COLOR);

        graphics.fill(x + width - BORDER_WIDTH, y + BORDER_WIDTH,
                     x + width, y + height - BORDER_WIDTH, BACKGROUND_COLOR);

        graphics.fillGradient(x + BORDER_WIDTH, y + BORDER_WIDTH * 2,
                             x + BORDER_WIDTH * 2, y + height - BORDER_WIDTH * 2,
                             BORDER_COLOR_TOP, BORDER_COLOR_BOTTOM);
        graphics.fillGradient(x + width - BORDER_WIDTH * 2, y + BORDER_WIDTH * 2,
                             x + width - BORDER_WIDTH, y + height - BORDER_WIDTH * 2,
                             BORDER_COLOR_TOP, BORDER_COLOR_BOTTOM);

        graphics.fill(x + BORDER_WIDTH * 2, y + BORDER_WIDTH,
                     x + width - BORDER_WIDTH * 2, y + BORDER_WIDTH * 2, BORDER_COLOR_TOP);
        graphics.fill(x + BORDER_WIDTH * 2, y + height - BORDER_WIDTH * 2,
                     x + width - BORDER_WIDTH * 2, y + height - BORDER_WIDTH, BORDER_COLOR_BOTTOM);
    }

    /**
     * Each line's wrapped pieces are rebuilt from code points alone, so they carry no style and
     * draw in the default white. Lines that fit keep their parsed style. Must run after the font
     * is set, which is why init calls it.
     */
    private List<FormattedLine> parseTemplate(String template) {
        List<FormattedLine> lines = new ArrayList<>();
        // String.split drops trailing empty strings, so trailing blank lines vanish, but blank
        // lines in the middle stay as zero-width lines that still take LINE_HEIGHT.
        String[] rawLines = template.split("\n");

        for (String rawLine : rawLines) {
            Component parsed = parseFormattedText(rawLine);
            int width = font.width(parsed);
            
            if (width > MAX_TEXT_WIDTH) {
                List<FormattedCharSequence> wrapped = font.split(parsed, MAX_TEXT_WIDTH);
                for (var seq : wrapped) {
                    StringBuilder sb = new StringBuilder();
                    seq.accept((index, style, codePoint) -> {
                        sb.appendCodePoint(codePoint);
                        return true;
                    });
                    Component lineComp = Component.literal(sb.toString());
                    lines.add(new FormattedLine(lineComp, font.width(seq)));
                }
            } else {
                lines.add(new FormattedLine(parsed, width));
            }
        }

        return lines;
    }

    private List<FormattedLine> splitComponentIntoLines(Component content) {
        List<FormattedLine> lines = new ArrayList<>();
        // getString flattens the Component to plain text, so any & or # sequences in it are then
        // applied by parseFormattedText.
        String text = content.getString();
        String[] parts = text.split("\n");
        for (String part : parts) {
            Component parsed = parseFormattedText(part);
            // While font is still null, as it is before the screen is first initialised, the width
            // is estimated at 6 pixels per character.
            int width = font != null ? font.width(parsed) : part.length() * 6;
            lines.add(new FormattedLine(parsed, width));
        }
        return lines;
    }

    /**
     * Walks the text one character at a time, collecting plain characters in currentText. Each
     * time the style changes, it flushes them as a literal with the old style. A # must have six
     * characters after it to be tried as a colour. "&&" gives a literal &, and an & at the very
     * end of the text stays as text.
     */
    private static Component parseFormattedText(String text) {
        MutableComponent result = Component.empty();
        Style currentStyle = Style.EMPTY;
        StringBuilder currentText = new StringBuilder();

        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);

            // Needs the # plus six more characters, e.g. "#FF5555Alert" sets colour 0xFF5555 and
            // continues at "A". "#FFF" at the end of a line is too short and is kept as text.
            if (c == '#' && i + 6 < text.length()) {
                if (currentText.length() > 0) {
                    result.append(Component.literal(currentText.toString()).withStyle(currentStyle));
                    currentText = new StringBuilder();
                }
                String hexCode = text.substring(i + 1, i + 7);
                try {
                    int color = Integer.parseInt(hexCode, 16);
                    // A hex colour starts from Style.EMPTY, so it also clears bold, italic and
                    // other flags set earlier.
                    currentStyle = Style.EMPTY.withColor(TextColor.fromRgb(color));
                    i += 7;
                    continue;
                } catch (NumberFormatException e) {
                    // Not a valid hex code
                }
            }

            if (c == '&' && i + 1 < text.length()) {
                char code = text.charAt(i + 1);
                if (code == '&') {
                    currentText.append('&');
                    i += 2;
                    continue;
                }

                if (currentText.length() > 0) {
                    result.append(Component.literal(currentText.toString()).withStyle(currentStyle));
                    currentText = new StringBuilder();
                }

                // An & colour code keeps flags already set, unlike the hex branch; only &r returns
                // to Style.EMPTY. Codes are lowercase only.
                switch (code) {
                    case '0': currentStyle = currentStyle.withColor(ChatFormatting.BLACK); break;
                    case '1': currentStyle = currentStyle.withColor(ChatFormatting.DARK_BLUE); break;
                    case '2': currentStyle = currentStyle.withColor(ChatFormatting.DARK_GREEN); break;
                    case '3': currentStyle = currentStyle.withColor(ChatFormatting.DARK_AQUA); break;
                    case '4': currentStyle = currentStyle.withColor(ChatFormatting.DARK_RED); break;
                    case '5': currentStyle = currentStyle.withColor(ChatFormatting.DARK_PURPLE); break;
                    case '6': currentStyle = currentStyle.withColor(ChatFormatting.GOLD); break;
                    case '7': currentStyle = currentStyle.withColor(ChatFormatting.GRAY); break;
                    case '8': currentStyle = currentStyle.withColor(ChatFormatting.DARK_GRAY); break;
                    case '9': currentStyle = currentStyle.withColor(ChatFormatting.BLUE); break;
                    case 'a': currentStyle = currentStyle.withColor(ChatFormatting.GREEN); break;
                    case 'b': currentStyle = currentStyle.withColor(ChatFormatting.AQUA); break;
                    case 'c': currentStyle = currentStyle.withColor(ChatFormatting.RED); break;
                    case 'd': currentStyle = currentStyle.withColor(ChatFormatting.LIGHT_PURPLE); break;
                    case 'e': currentStyle = currentStyle.withColor(ChatFormatting.YELLOW); break;
                    case 'f': currentStyle = currentStyle.withColor(ChatFormatting.WHITE); break;
                    case 'k': currentStyle = currentStyle.withObfuscated(true); break;
                    case 'l': currentStyle = currentStyle.withBold(true); break;
                    case 'm': currentStyle = currentStyle.withStrikethrough(true); break;
                    case 'n': currentStyle = currentStyle.withUnderlined(true); break;
                    case 'o': currentStyle = currentStyle.withItalic(true); break;
                    case 'r': currentStyle = Style.EMPTY; break;
                    // An unknown or uppercase code, e.g. "&A", keeps the & as text and moves on
                    // one character, so the A is read next as ordinary text.
                    default:
                        currentText.append(c);
                        i++;
                        continue;
                }

                i += 2;
                continue;
            }

            currentText.append(c);
            i++;
        }

        if (currentText.length() > 0) {
            result.append(Component.literal(currentText.toString()).withStyle(currentStyle));
        }

        return result;
    }

    /**
     * Returning false keeps the game running behind the warning.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is GLFW's Escape key code; the screen closes through onClose.
        if (keyCode == 256) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so the Close button works. A right click anywhere else
        // closes the screen, and any other click is ignored.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (button == 1) {
            onClose();
            return true;
        }
        return false;
    }
}
