// Stand-in for Serene Seasons' sereneseasons.season.SeasonTime (plain, for this mod's launcher).
package sereneseasons.season;

import sereneseasons.api.season.ISeasonState;
import sereneseasons.api.season.Season;

/**
 * A point in the season cycle, in ticks: Serene Seasons' default of 8 days of 24000 ticks per
 * sub-season, 12 sub-seasons per cycle.
 */
public record SeasonTime(long time) implements ISeasonState {
    public static final long SUB_SEASON_DURATION = 8 * 24000L;
    public static final long CYCLE_DURATION = 12 * SUB_SEASON_DURATION;

    @Override
    public Season.SubSeason getSubSeason() {
        return Season.SubSeason.values()[(int) (Math.floorMod(time, CYCLE_DURATION) / SUB_SEASON_DURATION)];
    }

    @Override
    public Season getSeason() {
        return getSubSeason().getSeason();
    }
}
