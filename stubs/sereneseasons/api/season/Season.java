// Stand-in for Serene Seasons' sereneseasons.api.season.Season (plain, for this mod's launcher).
package sereneseasons.api.season;

/**
 * The four seasons, each split into three sub-seasons.
 */
public enum Season {
    SPRING, SUMMER, AUTUMN, WINTER;

    /** The twelve sub-seasons in cycle order, each with its season. */
    public enum SubSeason {
        EARLY_SPRING(SPRING), MID_SPRING(SPRING), LATE_SPRING(SPRING),
        EARLY_SUMMER(SUMMER), MID_SUMMER(SUMMER), LATE_SUMMER(SUMMER),
        EARLY_AUTUMN(AUTUMN), MID_AUTUMN(AUTUMN), LATE_AUTUMN(AUTUMN),
        EARLY_WINTER(WINTER), MID_WINTER(WINTER), LATE_WINTER(WINTER);

        private final Season season;

        SubSeason(Season season) {
            this.season = season;
        }

        public Season getSeason() {
            return season;
        }
    }
}
