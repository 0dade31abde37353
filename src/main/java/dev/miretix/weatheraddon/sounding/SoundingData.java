package dev.miretix.weatheraddon.sounding;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Instances are filled by Gson from JSON using the SerializedName keys, or built directly through
 * the constructors; fields absent from the JSON keep their Java defaults.
 */
public class SoundingData {

    private Metadata metadata;
    private Indices indices;
    private List<SoundingLevel> levels;
    
    @SerializedName("parcel_trace")
    private List<ParcelTracePoint> parcelTrace;

    /**
     * Transient fields are excluded from Gson serialization, so the sort cache and source-file
     * info are never read from or written to JSON.
     */
    private transient List<SoundingLevel> sortedLevels;

    private transient String sourceFileName;
    private transient String sourceFolder;

    /**
     * Numeric fields missing from the JSON stay at 0, which getStationName treats as having no
     * coordinates.
     */
    public static class Metadata {
        @SerializedName("station_id")
        private String stationId;
        
        @SerializedName("valid_time")
        private String validTime;
        
        private double latitude;
        private double longitude;
        private String source;
        private int levels;

        public String getStationId() { return stationId; }
        public String getValidTime() { return validTime; }
        public double getLatitude() { return latitude; }
        public double getLongitude() { return longitude; }
        public String getSource() { return source; }
        public int getLevelCount() { return levels; }
    }

    /**
     * Profile indices containing thermodynamic and kinematic parameters.
     */
    public static class Indices {
        /**
         * Missing keys leave these at 0 or 0.0f, so a zero value cannot be told apart from an
         * absent one.
         */
        @SerializedName("SBCAPE") private int sbcape;
        @SerializedName("SBCIN") private int sbcin;
        @SerializedName("MLCAPE") private int mlcape;
        @SerializedName("MLCIN") private int mlcin;
        @SerializedName("MUCAPE") private int mucape;
        @SerializedName("MUCIN") private int mucin;
        /**
         * This key starts with a digit and is not a legal Java identifier, hence the separate
         * field name.
         */
        @SerializedName("3CAPE") private int cape3km;
        
        @SerializedName("LCL_m_AGL") private int lclAgl;
        @SerializedName("LFC_m_AGL") private int lfcAgl;
        @SerializedName("EL_m_AGL") private int elAgl;
        
        @SerializedName("LCL_mb") private int lclMb;
        @SerializedName("LFC_mb") private int lfcMb;
        @SerializedName("EL_mb") private int elMb;
        
        @SerializedName("LCL_temp_c") private float lclTempC;
        
        @SerializedName("SRH_0_500m") private int srh0500m;
        @SerializedName("SRH_0_1km") private int srh01;
        @SerializedName("SRH_0_3km") private int srh03;
        
        @SerializedName("Shear_0_1km_kts") private int shear01;
        @SerializedName("Shear_0_3km_kts") private int shear03;
        @SerializedName("Shear_0_6km_kts") private int shear06;
        
        @SerializedName("RM_dir") private int rmDir;
        @SerializedName("RM_spd") private int rmSpd;
        @SerializedName("LM_dir") private int lmDir;
        @SerializedName("LM_spd") private int lmSpd;
        @SerializedName("MW_dir") private int mwDir;
        @SerializedName("MW_spd") private int mwSpd;
        
        @SerializedName("STP_fixed") private float stpFixed;
        @SerializedName("SCP") private float scp;
        @SerializedName("width_multiplier") private float widthMultiplier;
        @SerializedName("wedge_factor") private float wedgeFactor;

        public int getSBCAPE() { return sbcape; }
        public int getSBCIN() { return sbcin; }
        public int getMLCAPE() { return mlcape; }
        public int getMLCIN() { return mlcin; }
        public int getMUCAPE() { return mucape; }
        public int getMUCIN() { return mucin; }
        public int get3CAPE() { return cape3km; }
        
        public int getLCL() { return lclAgl; }
        public int getLFC() { return lfcAgl; }
        public int getEL() { return elAgl; }
        
        public int getLCLPressure() { return lclMb; }
        public int getLFCPressure() { return lfcMb; }
        public int getELPressure() { return elMb; }
        public float getLCLTemperature() { return lclTempC; }
        
        public int getSRH0500m() { return srh0500m; }
        public int getSRH01() { return srh01; }
        public int getSRH03() { return srh03; }
        
        public int getShear01() { return shear01; }
        public int getShear03() { return shear03; }
        public int getShear06() { return shear06; }
        
        public int getRMDirection() { return rmDir; }
        public int getRMSpeed() { return rmSpd; }
        public int getLMDirection() { return lmDir; }
        public int getLMSpeed() { return lmSpd; }
        public int getMWDirection() { return mwDir; }
        public int getMWSpeed() { return mwSpd; }
        
        public float getSTP() { return stpFixed; }
        public float getSCP() { return scp; }
        public float getWidthMultiplier() { return widthMultiplier; }
        public float getWedgeFactor() { return wedgeFactor; }

        public void setRMDirection(int dir) { this.rmDir = dir; }
        public void setRMSpeed(int spd) { this.rmSpd = spd; }
        public void setLMDirection(int dir) { this.lmDir = dir; }
        public void setLMSpeed(int spd) { this.lmSpd = spd; }
        public void setMWDirection(int dir) { this.mwDir = dir; }
        public void setMWSpeed(int spd) { this.mwSpd = spd; }
        public void setLCLPressure(int mb) { this.lclMb = mb; }
        public void setLFCPressure(int mb) { this.lfcMb = mb; }
        public void setELPressure(int mb) { this.elMb = mb; }
        public void setMLCAPE(int cape) { this.mlcape = cape; }
        public void setSRH01(int srh) { this.srh01 = srh; }
        public void setShear06(int shear) { this.shear06 = shear; }
        public void setSTP(float stp) { this.stpFixed = stp; }
        public void setSCP(float scp) { this.scp = scp; }
        public void setWidthMultiplier(float wm) { this.widthMultiplier = wm; }
        public void setWedgeFactor(float wf) { this.wedgeFactor = wf; }
    }

    public static class ParcelTracePoint {
        @SerializedName("pressure_mb")
        private float pressureMb;
        
        @SerializedName("temperature_c")
        private float temperatureC;
        
        private String type;
        
        public ParcelTracePoint() {}
        
        public ParcelTracePoint(float pressureMb, float temperatureC, String type) {
            this.pressureMb = pressureMb;
            this.temperatureC = temperatureC;
            this.type = type;
        }
        
        public float getPressure() { return pressureMb; }
        public float getTemperature() { return temperatureC; }
        public String getType() { return type; }
        /**
         * Comparing from the literal side means a null type yields false instead of throwing.
         */
        public boolean isLCL() { return "lcl".equals(type); }
        public boolean isSurface() { return "surface".equals(type); }
    }

    /**
     * Gson may bypass this constructor, so levels can still be null after parsing when the JSON
     * omits the array; the null checks below depend on that.
     */
    public SoundingData() {
        this.levels = new ArrayList<>();
    }

    public SoundingData(String stationId, String stationName, List<SoundingLevel> levels) {
        this.metadata = new Metadata();
        this.metadata.stationId = stationId;
        // The station name is stored in the validTime field, so getTimestamp returns this name for
        // instances built this way.
        this.metadata.validTime = stationName;
        // The given list is stored as is, not copied, so changes the caller makes to it are
        // visible here.
        this.levels = levels != null ? levels : new ArrayList<>();
    }
    
    public SoundingData(String stationId, String stationName, List<SoundingLevel> levels,
                       Indices indices, List<ParcelTracePoint> parcelTrace) {
        this.metadata = new Metadata();
        this.metadata.stationId = stationId;
        this.metadata.validTime = stationName;
        this.levels = levels != null ? levels : new ArrayList<>();
        this.indices = indices;
        this.parcelTrace = parcelTrace;
    }
    
    public void setIndices(Indices indices) {
        this.indices = indices;
    }
    
    public void setParcelTrace(List<ParcelTracePoint> parcelTrace) {
        this.parcelTrace = parcelTrace;
    }

    public Metadata getMetadata() { return metadata; }
    public Indices getIndices() { return indices; }
    public List<SoundingLevel> getLevels() { return levels; }
    public List<ParcelTracePoint> getParcelTrace() { return parcelTrace; }
    public boolean hasParcelTrace() { return parcelTrace != null && !parcelTrace.isEmpty(); }
    
    public String getStationId() { 
        return metadata != null ? metadata.getStationId() : null; 
    }
    
    /**
     * Gets station name (uses valid_time from metadata as fallback).
     * 
     * @return Station name/location
     */
    public String getStationName() {
        if (metadata == null) return null;
        // If lat/lon available, show coordinates as location
        if (metadata.getLatitude() != 0.0 && metadata.getLongitude() != 0.0) {
            // Two decimals, e.g. latitude 35.2226 and longitude -97.4395 give "35.22, -97.44".
            return String.format("%.2f, %.2f", metadata.getLatitude(), metadata.getLongitude());
        }
        return metadata.getValidTime();
    }
    
    /**
     * Gets valid time from metadata.
     * 
     * @return Valid time string
     */
    public String getTimestamp() {
        return metadata != null ? metadata.getValidTime() : null;
    }
    
    /**
     * Gets levels sorted by height (cached after the first call).
     * 
     * @return Sorted list of levels (bottom to top)
     */
    public List<SoundingLevel> getSortedLevels() {
        // The cache is built once and never invalidated, so levels added to the list afterward are
        // not reflected; it returns null while levels is null.
        if (sortedLevels == null && levels != null) {
            // Sorting a copy leaves the original levels list in file order.
            sortedLevels = new ArrayList<>(levels);
            sortedLevels.sort(Comparator.comparingDouble(SoundingLevel::getHeightM));
        }
        return sortedLevels;
    }
    
    /**
     * Checks if the sounding data is valid (has at least one level).
     * 
     * @return true if sounding has valid data
     */
    public boolean isValid() {
        return levels != null && !levels.isEmpty();
    }
    
    /**
     * Gets the minimum height in the sounding.
     * 
     * @return Minimum height in meters, or 0 if no levels
     */
    public float getMinHeight() {
        // The early return is needed besides orElse because levels may be null, which would throw
        // on stream().
        if (levels == null || levels.isEmpty()) return 0;
        return (float) levels.stream()
                .mapToDouble(SoundingLevel::getHeightM)
                .min()
                .orElse(0);
    }
    
    /**
     * Gets the maximum height in the sounding.
     * 
     * @return Maximum height in meters, or 0 if no levels
     */
    public float getMaxHeight() {
        if (levels == null || levels.isEmpty()) return 0;
        return (float) levels.stream()
                .mapToDouble(SoundingLevel::getHeightM)
                .max()
                .orElse(0);
    }
    
    /**
     * Gets the number of levels in this sounding.
     * 
     * @return Level count
     */
    public int getLevelCount() {
        return levels != null ? levels.size() : 0;
    }
    
    /**
     * Checks if the sounding has wind data.
     * 
     * @return true if any level has wind data
     */
    public boolean hasWindData() {
        if (levels == null || levels.isEmpty()) return false;
        return levels.stream().anyMatch(SoundingLevel::hasWindData);
    }
    
    /**
     * Gets levels with wind data only.
     * 
     * @return List of levels that have wind data
     */
    public List<SoundingLevel> getWindLevels() {
        // A null list yields a new empty list here, whereas getSortedLevels returns null in that
        // case.
        if (levels == null) return new ArrayList<>();
        return levels.stream()
                .filter(SoundingLevel::hasWindData)
                .sorted(Comparator.comparingDouble(SoundingLevel::getHeightM))
                .toList();
    }
    
    /**
     * Finds the highest level at or below a given height.
     * 
     * @param targetHeight Target height in meters
     * @return Highest level at or below the target height, or the lowest level if none
     */
    public SoundingLevel getLevelBelow(float targetHeight) {
        List<SoundingLevel> sorted = getSortedLevels();
        if (sorted == null || sorted.isEmpty()) return null;
        
        SoundingLevel below = null;
        // The loop stops at the first level above the target, which relies on the list being
        // sorted ascending.
        for (SoundingLevel level : sorted) {
            if (level.getHeightM() <= targetHeight) {
                below = level;
            } else {
                break;
            }
        }
        // A target below every level returns the lowest level, so the result is not always at or
        // below the target; e.g. levels at 100 and 500 with target 50 return the 100 level.
        return below != null ? below : sorted.get(0);
    }
    
    /**
     * Finds the lowest level at or above a given height.
     * 
     * @param targetHeight Target height in meters
     * @return Lowest level at or above the target height, or the highest level if none
     */
    public SoundingLevel getLevelAbove(float targetHeight) {
        List<SoundingLevel> sorted = getSortedLevels();
        if (sorted == null || sorted.isEmpty()) return null;
        
        for (SoundingLevel level : sorted) {
            if (level.getHeightM() >= targetHeight) {
                return level;
            }
        }
        // A target above every level returns the top level, so the result may lie below the
        // target.
        return sorted.get(sorted.size() - 1);
    }
    
    @Override
    public String toString() {
        // Heights are rounded to whole meters here, unlike the truncation used in the status
        // command.
        return String.format("SoundingData[station=%s, levels=%d, range=%.0f-%.0fm]",
                getStationId(), getLevelCount(), getMinHeight(), getMaxHeight());
    }
    
    /**
     * Sets the source file information.
     * 
     * @param fileName The source file name
     * @param folder The source folder path
     */
    public void setSourceFile(String fileName, String folder) {
        this.sourceFileName = fileName;
        this.sourceFolder = folder;
    }
    
    /**
     * Gets the source file name.
     * 
     * @return File name, or null if not set
     */
    public String getSourceFileName() {
        return sourceFileName;
    }
    
    /**
     * Gets the source folder path.
     * 
     * @return Folder path, or null if not set
     */
    public String getSourceFolder() {
        return sourceFolder;
    }
    
    /**
     * Checks if this sounding has source file information.
     * 
     * @return true if source file info is available
     */
    public boolean hasSourceInfo() {
        // Both parts must be set; a file name without a folder counts as no source info.
        return sourceFileName != null && sourceFolder != null;
    }
}
