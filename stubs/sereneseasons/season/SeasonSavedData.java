// Stand-in for Serene Seasons' sereneseasons.season.SeasonSavedData (plain, for this mod's launcher).
package sereneseasons.season;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The season cycle kept with the overworld: ticks added to its day time, changed by {@code /season set}.
 */
public class SeasonSavedData extends SavedData {
    private static final Factory<SeasonSavedData> FACTORY = new Factory<>(SeasonSavedData::new, (tag, registries) -> {
        SeasonSavedData data = new SeasonSavedData();
        data.offsetTicks = tag.getLong("offset_ticks");
        return data;
    });

    public long offsetTicks;

    /** The overworld's season data. */
    public static SeasonSavedData get(ServerLevel overworld) {
        return overworld.getDataStorage().computeIfAbsent(FACTORY, "seasons");
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("offset_ticks", offsetTicks);
        return tag;
    }
}
