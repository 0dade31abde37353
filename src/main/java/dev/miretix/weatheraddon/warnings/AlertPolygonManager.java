package dev.miretix.weatheraddon.warnings;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Static store of alert polygons per radar (or overlay) block position. In single-player the
 * server, client and render threads all share it, so every map and list here is concurrent.
 *
 * Every writer replaces a position's polygons as a whole (clear, then add), and active radars are
 * rewritten by the warning system every second. A position not written since the previous
 * cleanup therefore belongs to a radar that is no longer served, and cleanupStaleEntries drops it.
 */
public class AlertPolygonManager {

    private static final Map<BlockPos, List<AlertPolygon>> polygonsByPos = new ConcurrentHashMap<>();

    /** Positions written since the last cleanup. */
    private static final Set<BlockPos> writtenSinceCleanup = ConcurrentHashMap.newKeySet();

    /**
     * Adds one polygon at a position.
     */
    public static void addPolygon(BlockPos pos, AlertPolygon polygon) {
        // compute keeps the add atomic against a clearPolygons of the same key on another thread.
        polygonsByPos.compute(pos, (key, list) -> {
            // A copy-on-write list lets the render thread iterate while the server thread adds;
            // each iteration sees a fixed snapshot.
            List<AlertPolygon> target = list != null ? list : new CopyOnWriteArrayList<>();
            target.add(polygon);
            return target;
        });
        writtenSinceCleanup.add(pos);
    }

    /**
     * Removes every polygon at a position.
     */
    public static void clearPolygons(BlockPos pos) {
        polygonsByPos.remove(pos);
    }

    /**
     * Removes every polygon at every position.
     */
    public static void clearAll() {
        polygonsByPos.clear();
        // The written set is emptied too, so the next cleanup does not keep positions that are
        // already gone.
        writtenSinceCleanup.clear();
    }

    public static int getPolygonCount(BlockPos pos) {
        List<AlertPolygon> list = polygonsByPos.get(pos);
        return list != null ? list.size() : 0;
    }

    public static int getTotalPolygonCount() {
        int total = 0;
        for (List<AlertPolygon> list : polygonsByPos.values()) {
            total += list.size();
        }
        return total;
    }

    /**
     * The polygons at a position, read-only; an empty list when there are none, never null.
     */
    public static List<AlertPolygon> getPolygonsAt(BlockPos pos) {
        List<AlertPolygon> list = polygonsByPos.get(pos);
        // This is a view, not a copy. Later adds show through its size, but each iteration still
        // works on a snapshot.
        return list != null ? Collections.unmodifiableList(list) : Collections.emptyList();
    }

    /**
     * Positions that currently hold polygons (a live, read-only view).
     */
    public static Set<BlockPos> getTrackedRadars() {
        return Collections.unmodifiableSet(polygonsByPos.keySet());
    }

    /**
     * Drops the positions not written since the previous call (radars no longer active, broken
     * or unloaded, whose polygons nobody refreshes or clears any more).
     *
     * @return how many positions were removed
     */
    public static int cleanupStaleEntries() {
        int removed = 0;
        for (BlockPos pos : polygonsByPos.keySet()) {
            // remove returns null when another thread has already dropped the key, so only real
            // removals are counted.
            if (!writtenSinceCleanup.contains(pos) && polygonsByPos.remove(pos) != null) {
                removed++;
            }
        }
        // Clearing after the sweep starts the next window; a position must be written again before
        // the next call to survive it.
        writtenSinceCleanup.clear();
        return removed;
    }

    /**
     * Writes the polygons at pos into tag under "polygons" (an empty list when there are none).
     */
    public static void writePolygons(BlockPos pos, CompoundTag tag) {
        ListTag list = new ListTag();
        for (AlertPolygon polygon : getPolygonsAt(pos)) {
            CompoundTag entry = new CompoundTag();
            entry.putLong("stormId", polygon.stormId);
            entry.putDouble("centerX", polygon.centerX);
            entry.putDouble("centerZ", polygon.centerZ);
            entry.putFloat("halfWidth", polygon.halfWidth);
            entry.putFloat("halfHeight", polygon.halfHeight);
            entry.putFloat("rotationDeg", polygon.rotationDeg);
            entry.putInt("level", polygon.level);
            entry.putInt("stormType", polygon.stormType);
            entry.putInt("stormStage", polygon.stormStage);
            list.add(entry);
        }
        tag.put("polygons", list);
    }

    /**
     * Replaces the polygons at pos with those stored in tag under "polygons".
     */
    public static void readPolygons(BlockPos pos, CompoundTag tag) {
        ListTag list = tag.getList("polygons", Tag.TAG_COMPOUND);
        // Clearing first makes the tag's list replace the stored polygons instead of appending. A
        // tag without polygons leaves the position empty.
        clearPolygons(pos);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            addPolygon(pos, new AlertPolygon(
                    entry.getLong("stormId"),
                    entry.getDouble("centerX"),
                    entry.getDouble("centerZ"),
                    entry.getFloat("halfWidth"),
                    entry.getFloat("halfHeight"),
                    entry.getFloat("rotationDeg"),
                    entry.getInt("level"),
                    entry.getInt("stormType"),
                    entry.getInt("stormStage")));
        }
    }
}
