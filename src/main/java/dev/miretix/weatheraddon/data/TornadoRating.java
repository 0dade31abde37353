/*
 * Six tornado ratings, each holding a label, a wind-range text and a packed 0xRRGGBB colour.
 * getFullDisplay joins the label and the range, so EF3 gives "EF-3 (136-165 mph)".
 */
package dev.miretix.weatheraddon.data;

/**
 * Enhanced Fujita scale ratings for tornado intensity.
 */
public enum TornadoRating {
    EF0("EF-0", "65-85 mph", 0x55FFFF),  // Cyan
    EF1("EF-1", "86-110 mph", 0x55FF55), // Green
    EF2("EF-2", "111-135 mph", 0xFFFF55), // Yellow
    EF3("EF-3", "136-165 mph", 0xFF5555), // Red
    EF4("EF-4", "166-200 mph", 0xAA0000), // Dark Red
    EF5("EF-5", "201+ mph", 0xAA00AA);    // Dark Purple/Magenta
    
    private final String displayName;
    private final String windRange;
    /**
     * Packed as 0xRRGGBB with no alpha byte.
     */
    private final int color;
    
    TornadoRating(String displayName, String windRange, int color) {
        this.displayName = displayName;
        this.windRange = windRange;
        this.color = color;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public String getWindRange() {
        return windRange;
    }
    
    public int getColor() {
        return color;
    }
    
    public String getFullDisplay() {
        return displayName + " (" + windRange + ")";
    }
}
