// Stand-in for Serene Seasons' sereneseasons.api.season.SeasonHelper (plain, for this mod's launcher).
package sereneseasons.api.season;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import sereneseasons.season.SeasonSavedData;
import sereneseasons.season.SeasonTime;

/**
 * Reads the season of a world.
 */
public class SeasonHelper {

    /** The season state of the server's worlds: the overworld's day time moved by the saved offset. */
    public static ISeasonState getSeasonState(Level level) {
        ServerLevel overworld = level.getServer().overworld();
        return new SeasonTime(overworld.getDayTime() + SeasonSavedData.get(overworld).offsetTicks);
    }
}
