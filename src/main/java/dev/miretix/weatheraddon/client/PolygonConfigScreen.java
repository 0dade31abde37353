/*
 * Lets the player edit the polygon opacity, line width and eight hex colours held in ClientConfig.
 * init reads the current config into edit boxes and links each colour box to its ColorEntry, and
 * render draws the labels plus a live swatch from whatever text each box holds. Save parses each
 * field and clamps or validates it, sets the config values, writes the spec and returns to the
 * parent. Reset only refills the boxes, and Cancel leaves without writing. init and render compute
 * the same layout separately, so both must change together.
 */
package dev.miretix.weatheraddon.client;

import dev.miretix.weatheraddon.ClientConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config screen for polygon visual settings and colors on the map.
 */
@OnlyIn(Dist.CLIENT)
public class PolygonConfigScreen extends Screen {


    private final Screen parentScreen;
    /**
     * Filled by init. Each ColorEntry pairs a label with its config value and the edit box made
     * for it.
     */
    private final List<ColorEntry> colorEntries = new ArrayList<>();

    // Opacity and line width fields
    private EditBox opacityField;
    private EditBox lineWidthField;

    public PolygonConfigScreen(Screen parent) {
        super(Component.literal("WXMC Weather Addon Settings"));
        this.parentScreen = parent;
    }

    // Default hex colors used by "Reset"
    private static final String DEFAULT_STATEMENT = "FFE4B5";    // Moccasin (Statement)

    // Severe Weather (SVR) colors
    private static final String DEFAULT_SVR = "FFA500";           // Orange

    // Tornado (TOR) colors
    private static final String DEFAULT_TOR = "FF0000";           // Red

    @Override
    protected void init() {
        super.init();

        int centerX = this.width / 2;
        int y = 28;

        // Two-column layout for opacity and width (side by side)
        int fieldWidth = 55;
        int fieldSpacing = 20;
        int totalFieldsWidth = fieldWidth * 2 + fieldSpacing;
        int fieldsStartX = centerX - totalFieldsWidth / 2;

        // Opacity input
        opacityField = new EditBox(this.font, fieldsStartX, y + 10, fieldWidth, 16, Component.empty());
        // Locale.ROOT keeps a decimal point, so Save can parse the text back; four characters fit
        // values such as 0.70 or 1.00.
        opacityField.setValue(String.format(Locale.ROOT, "%.2f", ClientConfig.getPolygonOpacity()));
        opacityField.setMaxLength(4);
        this.addRenderableWidget(opacityField);

        // Line width input
        lineWidthField = new EditBox(this.font, fieldsStartX + fieldWidth + fieldSpacing, y + 10, fieldWidth, 16, Component.empty());
        // Three decimals keep values like 0.015 whole within five characters. Locale.ROOT writes
        // the decimal point that Double.parseDouble reads back on Save.
        lineWidthField.setValue(String.format(Locale.ROOT, "%.3f", ClientConfig.getPolygonLineWidth()));
        lineWidthField.setMaxLength(5);
        this.addRenderableWidget(lineWidthField);

        y += 55;

        // Color entries for each category - laid out alternately in two columns
        colorEntries.clear();

        // The list was cleared just before because init runs again on resize. The boxes are
        // refilled from config, so colours typed but not saved are replaced at that point.
        colorEntries.add(new ColorEntry("Statement", ClientConfig.COLOR_STATEMENT, DEFAULT_STATEMENT));
        colorEntries.add(new ColorEntry("SVR", ClientConfig.COLOR_SVR_WARNING, DEFAULT_SVR));
        // The three SVR entries share one reset default, and the four TOR entries share another.
        colorEntries.add(new ColorEntry("SVR-CNSDRBL", ClientConfig.COLOR_SVR_PDS, DEFAULT_SVR));
        colorEntries.add(new ColorEntry("SVR-DST", ClientConfig.COLOR_SVR_DESTRUCTIVE, DEFAULT_SVR));

        colorEntries.add(new ColorEntry("TOR-RI", ClientConfig.COLOR_TOR_INDICATED, DEFAULT_TOR));
        colorEntries.add(new ColorEntry("TOR-OBS", ClientConfig.COLOR_TOR_CONFIRMED, DEFAULT_TOR));
        colorEntries.add(new ColorEntry("TOR-PDS", ClientConfig.COLOR_TOR_PDS, DEFAULT_TOR));
        colorEntries.add(new ColorEntry("TOR-EMG", ClientConfig.COLOR_TOR_EMERGENCY, DEFAULT_TOR));

        int rowHeight = 28;
        int labelWidth = 75;
        int colorBoxWidth = 50;
        int swatchWidth = 16;
        // Each column is 145 pixels: label, box, a 3-pixel gap and swatch, with 1 pixel spare. Two
        // columns plus 15 spacing make 305, so col1X is centerX-152 and col2X is 160 further
        // right.
        int colWidth = labelWidth + colorBoxWidth + swatchWidth + 4;
        int colSpacing = 15;
        int totalColsWidth = colWidth * 2 + colSpacing;
        int col1X = centerX - totalColsWidth / 2;
        int col2X = col1X + colWidth + colSpacing;

        for (int i = 0; i < colorEntries.size(); i++) {
            ColorEntry entry = colorEntries.get(i);
            // Even indexes go left and odd ones right, so eight entries fill four rows at y 83,
            // 111, 139 and 167.
            int col = i % 2; // 0 = left, 1 = right
            int row = i / 2;

            int xPos = col == 0 ? col1X : col2X;
            int yPos = y + row * rowHeight;

            // Text field for hex color
            EditBox colorBox = new EditBox(this.font, xPos + labelWidth, yPos, colorBoxWidth, 16, Component.empty());
            colorBox.setValue(entry.configValue.get());
            // Six characters fit exactly RRGGBB.
            colorBox.setMaxLength(6);
            entry.editBox = colorBox;
            this.addRenderableWidget(colorBox);
        }

        // Save, Reset and Cancel buttons at the bottom
        int buttonY = this.height - 28;
        int buttonWidth = 80;
        int buttonSpacing = 5;
        int totalButtonWidth = buttonWidth * 3 + buttonSpacing * 2;
        int buttonStartX = centerX - totalButtonWidth / 2;

        this.addRenderableWidget(Button.builder(
                Component.literal("Save"),
                button -> this.onDone()
        ).bounds(buttonStartX, buttonY, buttonWidth, 20).build());

        this.addRenderableWidget(Button.builder(
                Component.literal("Reset"),
                button -> this.resetDefaults()
        ).bounds(buttonStartX + buttonWidth + buttonSpacing, buttonY, buttonWidth, 20).build());

        this.addRenderableWidget(Button.builder(
                CommonComponents.GUI_CANCEL,
                button -> this.onClose()
        ).bounds(buttonStartX + (buttonWidth + buttonSpacing) * 2, buttonY, buttonWidth, 20).build());
    }

    private void resetDefaults() {
        // Reset number fields
        opacityField.setValue("0.70");
        // Only the boxes change; nothing is stored until Save.
        lineWidthField.setValue("0.015");

        // Reset colors
        for (ColorEntry entry : colorEntries) {
            entry.editBox.setValue(entry.defaultHex);
        }
    }

    private void onDone() {
        // Save opacity
        try {
            double opacity = Double.parseDouble(opacityField.getValue());
            // Clamped to 0..1, so 1.5 saves as 1.0. Text that does not parse leaves the stored
            // value unchanged.
            opacity = Math.max(0.0, Math.min(1.0, opacity));
            ClientConfig.POLYGON_LINE_OPACITY.set(opacity);
        } catch (NumberFormatException ignored) {
        }

        // Save line width
        try {
            double lineWidth = Double.parseDouble(lineWidthField.getValue());
            // Clamped to 0.005..0.1, so 0.001 saves as 0.005.
            lineWidth = Math.max(0.005, Math.min(0.1, lineWidth));
            ClientConfig.POLYGON_LINE_WIDTH.set(lineWidth);
        } catch (NumberFormatException ignored) {
        }

        // Save colors
        for (ColorEntry entry : colorEntries) {
            // Uppercased with any '#' removed. A colour that fails the six-digit check keeps its
            // previous config value.
            String hexValue = entry.editBox.getValue().toUpperCase().replace("#", "");
            if (isValidHexColor(hexValue)) {
                entry.configValue.set(hexValue);
            }
        }

        // Written once after all values are set, then the screen returns to the parent.
        ClientConfig.SPEC.save();
        this.onClose();
    }

    private boolean isValidHexColor(String hex) {
        if (hex.length() != 6) return false;
        try {
            Integer.parseInt(hex, 16);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one rather than closing to the game; Save and
        // Cancel both end here.
        this.minecraft.setScreen(parentScreen);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The base render draws the background once, then the widgets
        super.render(graphics, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        // These layout numbers repeat init's so the labels and swatches line up with the boxes.
        int y = 28;

        // Title
        graphics.drawCenteredString(this.font, this.title, centerX, 10, 0xFFFFFF);

        // Labels for opacity and line width fields
        int fieldWidth = 55;
        int fieldSpacing = 20;
        int totalFieldsWidth = fieldWidth * 2 + fieldSpacing;
        int fieldsStartX = centerX - totalFieldsWidth / 2;
        graphics.drawString(this.font, "Opacity", fieldsStartX, y, 0xFFFFFF);
        graphics.drawString(this.font, "Width", fieldsStartX + fieldWidth + fieldSpacing, y, 0xFFFFFF);

        y += 55;

        // Polygon Colors label
        graphics.drawCenteredString(this.font, "Polygon Colors", centerX, y - 10, 0xFFFFFF);

        int rowHeight = 28;
        int labelWidth = 75;
        int colorBoxWidth = 50;
        int swatchWidth = 16;
        int colWidth = labelWidth + colorBoxWidth + swatchWidth + 4;
        int colSpacing = 15;
        int totalColsWidth = colWidth * 2 + colSpacing;
        int col1X = centerX - totalColsWidth / 2;
        int col2X = col1X + colWidth + colSpacing;

        for (int i = 0; i < colorEntries.size(); i++) {
            ColorEntry entry = colorEntries.get(i);

            int col = i % 2;
            int row = i / 2;
            int xPos = col == 0 ? col1X : col2X;
            int yPos = y + row * rowHeight;

            // Label
            graphics.drawString(this.font, entry.name, xPos, yPos + 4, 0xFFFFFF);

            // Color preview swatch (after the text box)
            int swatchX = xPos + labelWidth + colorBoxWidth + 3;
            // Reads the box's current text every frame, so the swatch follows typing before Save.
            int previewColor = parseHexSafe(entry.editBox.getValue(), entry.defaultHex);
            // The OR with 0xFF000000 makes the colour fully opaque, since the parsed value holds
            // only RGB.
            graphics.fill(swatchX, yPos, swatchX + swatchWidth, yPos + 16, 0xFF000000 | previewColor);
            graphics.renderOutline(swatchX, yPos, swatchWidth, 16, 0xFF888888);
        }
    }

    private int parseHexSafe(String hex, String defaultHex) {
        try {
            // Text that is not six hex digits after removing '#' falls back to the entry's
            // default, and a bad default falls back to white.
            hex = hex.replace("#", "");
            if (hex.length() == 6) {
                return Integer.parseInt(hex, 16);
            }
        } catch (NumberFormatException ignored) {
        }
        try {
            return Integer.parseInt(defaultHex, 16);
        } catch (NumberFormatException e) {
            return 0xFFFFFF;
        }
    }

    private static class ColorEntry {
        final String name;
        final ModConfigSpec.ConfigValue<String> configValue;
        final String defaultHex;
        /**
         * Set by init and null until then.
         */
        EditBox editBox;

        ColorEntry(String name, ModConfigSpec.ConfigValue<String> configValue, String defaultHex) {
            this.name = name;
            this.configValue = configValue;
            this.defaultHex = defaultHex;
        }
    }
}
