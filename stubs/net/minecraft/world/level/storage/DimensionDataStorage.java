// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.DimensionDataStorage (plain, for this mod's build and launcher).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A level's saved data by name, each kept in {@code <data folder>/<name>.json}: the data's tag
 * written as JSON, every tag as {@code [type id, value]}.
 */
public class DimensionDataStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    /** The data under a name: already loaded, read from its file, or made fresh. */
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    /** The data under a name, loaded or read from its file; null when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = getDataFile(name);
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    CompoundTag tag = (CompoundTag) fromJson(GSON.fromJson(reader, JsonElement.class));
                    data = factory.deserializer().apply(tag, registries);
                    cache.put(name, data);
                } catch (IOException | RuntimeException e) {
                    // A file that cannot be read throws here, where the game logs the error and
                    // returns null.
                    throw new IllegalStateException("Could not read saved data " + file, e);
                }
            }
        }
        return (T) data;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty data to its file. */
    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (!data.isDirty()) {
                continue;
            }
            Path file = getDataFile(entry.getKey());
            try {
                Files.createDirectories(dataFolder);
                try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    GSON.toJson(toJson(data.save(new CompoundTag(), registries)), writer);
                }
                data.setDirty(false);
            } catch (IOException e) {
                // A failed write throws here and ends the loop, so the rest of the dirty data is
                // not written, where the game logs the error and goes on to the next entry.
                throw new IllegalStateException("Could not write saved data " + file, e);
            }
        }
    }

    private Path getDataFile(String name) {
        // Each name maps to <name>.json holding pretty-printed JSON, where the game writes
        // gzip-compressed NBT to <name>.dat.
        return dataFolder.resolve(name + ".json");
    }

    private static JsonElement toJson(Tag tag) {
        JsonArray out = new JsonArray();
        out.add(tag.getId());
        if (tag instanceof CompoundTag compound) {
            JsonObject object = new JsonObject();
            for (String key : compound.getAllKeys()) {
                object.add(key, toJson(compound.get(key)));
            }
            out.add(object);
        } else if (tag instanceof ListTag list) {
            JsonArray array = new JsonArray();
            list.forEach(element -> array.add(toJson(element)));
            out.add(array);
        } else if (tag instanceof NumericTag number) {
            out.add(number.getAsLong());
        } else if (tag instanceof StringTag string) {
            out.add(string.getAsString());
        } else if (tag instanceof IntArrayTag ints) {
            JsonArray array = new JsonArray();
            for (int value : ints.getAsIntArray()) {
                array.add(value);
            }
            out.add(array);
        } else if (tag instanceof LongArrayTag longs) {
            JsonArray array = new JsonArray();
            for (long value : longs.getAsLongArray()) {
                array.add(value);
            }
            out.add(array);
        } else {
            // Tags of any other kind throw, unlike the game's NBT writer, which writes every tag
            // type.
            throw new IllegalArgumentException("Cannot save tag type " + tag.getId());
        }
        return out;
    }

    private static Tag fromJson(JsonElement json) {
        JsonArray pair = json.getAsJsonArray();
        int type = pair.get(0).getAsInt();
        JsonElement value = pair.get(1);
        // Only compound, list, byte, int, long, string, int-array and long-array type ids are
        // read, and any other throws, where the game's NBT reader takes every tag type.
        switch (type) {
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                    compound.put(entry.getKey(), fromJson(entry.getValue()));
                }
                return compound;
            }
            case Tag.TAG_LIST: {
                ListTag list = new ListTag();
                for (JsonElement element : value.getAsJsonArray()) {
                    list.add(fromJson(element));
                }
                return list;
            }
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(value.getAsByte());
            case Tag.TAG_INT:
                return IntTag.valueOf(value.getAsInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(value.getAsLong());
            case Tag.TAG_STRING:
                return StringTag.valueOf(value.getAsString());
            case Tag.TAG_INT_ARRAY: {
                JsonArray array = value.getAsJsonArray();
                int[] ints = new int[array.size()];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = array.get(i).getAsInt();
                }
                return new IntArrayTag(ints);
            }
            case Tag.TAG_LONG_ARRAY: {
                JsonArray array = value.getAsJsonArray();
                long[] longs = new long[array.size()];
                for (int i = 0; i < longs.length; i++) {
                    longs[i] = array.get(i).getAsLong();
                }
                return new LongArrayTag(longs);
            }
            default:
                throw new IllegalArgumentException("Unknown tag type " + type);
        }
    }
}
