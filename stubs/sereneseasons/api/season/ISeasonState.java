// Stand-in for Serene Seasons' sereneseasons.api.season.ISeasonState (plain, for this mod's launcher).
package sereneseasons.api.season;

/**
 * Where a world is in the season cycle.
 */
public interface ISeasonState {
    Season.SubSeason getSubSeason();

    Season getSeason();
}
