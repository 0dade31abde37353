// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec (plain, for this mod's build and launcher).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * A config schema (sections, values, defaults, ranges, comments) bound to one .toml file.
 * {@link #load(Path)} reads the file, replaces missing or invalid values by their defaults and
 * writes it back with comments; values can be read once it has loaded.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig config;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> value : values) {
            value.spec = this;
        }
    }

    /** Host side: loads (and corrects and rewrites) the .toml file, creating it if absent. */
    public void load(Path file) {
        CommentedConfig read = TomlFormat.newConfig();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                read = TomlFormat.instance().createParser().parse(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        CommentedConfig loaded = TomlFormat.newConfig(LinkedHashMap::new);
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            loaded.set(section.getKey(), loaded.createSubConfig());
            loaded.setComment(section.getKey(), section.getValue());
        }
        for (ConfigValue<?> value : values) {
            Object raw = read.get(value.path);
            // A missing, mistyped or out-of-range value falls back to the default here, while
            // NeoForge clamps an out-of-range number to the nearest bound of its range.
            loaded.set(value.path, value.isValid(raw) ? value.store(raw) : value.store(value.defaultValue));
            if (value.comment != null) {
                loaded.setComment(value.path, value.comment);
            }
        }
        this.config = loaded;
        this.file = file;
        save();
    }

    /** Writes the current values to the file they were loaded from. */
    public void save() {
        CommentedConfig current = loadedConfig();
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                TomlFormat.instance().createWriter().write(current, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private CommentedConfig loadedConfig() {
        if (config == null) {
            throw new IllegalStateException("Cannot get config value before config is loaded.");
        }
        return config;
    }

    /** Builds a spec: comment() applies to the next push() or define; push()/pop() nest sections. */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String pendingComment;

        /** Sets the comment (one line per argument) for the next section or value. */
        public Builder comment(String... comment) {
            pendingComment = String.join("\n", comment);
            return this;
        }

        /** Opens a section (dots separate nested sections). */
        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (pendingComment != null) {
                sectionComments.put(List.copyOf(currentPath), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        /** Closes the innermost section. */
        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        /** A value of the default's type. */
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue));
        }

        /** A boolean value. */
        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        /** An int value within [min, max]. */
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        /** A double value within [min, max]. */
        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        /** An enum value, stored by constant name. */
        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(fullPath(path), defaultValue));
        }

        /** The finished spec. */
        public ModConfigSpec build() {
            return new ModConfigSpec(values, sectionComments);
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = pendingComment;
            pendingComment = null;
            values.add(value);
            return value;
        }
    }

    /** One value of a spec; readable once the spec has loaded. */
    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        String comment;
        ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        /** The loaded value; throws IllegalStateException before the config has loaded. */
        public T get() {
            return convert(spec.loadedConfig().get(path));
        }

        /** Changes the value in memory; {@link ModConfigSpec#save()} writes it to the file. */
        public void set(T value) {
            spec.loadedConfig().set(path, store(value));
        }

        /** Whether a raw value read from the file is acceptable. */
        boolean isValid(Object raw) {
            return raw != null && defaultValue.getClass().isInstance(raw);
        }

        /** The form kept in the config (and written to the file). */
        Object store(Object value) {
            return value;
        }

        /** The stored form turned into the value's type. */
        @SuppressWarnings("unchecked")
        T convert(Object stored) {
            return (T) stored;
        }
    }

    /** A boolean value. */
    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    /** An int value with a range. */
    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean isValid(Object raw) {
            return (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max;
        }

        @Override
        Object store(Object value) {
            return ((Number) value).intValue();
        }

        @Override
        Integer convert(Object stored) {
            return ((Number) stored).intValue();
        }
    }

    /** A double value with a range. */
    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean isValid(Object raw) {
            return raw instanceof Number number && number.doubleValue() >= min && number.doubleValue() <= max;
        }

        @Override
        Object store(Object value) {
            return ((Number) value).doubleValue();
        }

        @Override
        Double convert(Object stored) {
            return ((Number) stored).doubleValue();
        }
    }

    /** An enum value, kept by constant name. */
    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> enumClass;

        EnumValue(List<String> path, E defaultValue) {
            super(path, defaultValue);
            this.enumClass = defaultValue.getDeclaringClass();
        }

        @Override
        boolean isValid(Object raw) {
            // Names must match exactly here, while NeoForge's defineEnum accepts a name in any
            // case by default.
            return raw instanceof String name
                    && Arrays.stream(enumClass.getEnumConstants()).anyMatch(e -> e.name().equals(name));
        }

        @Override
        Object store(Object value) {
            return value instanceof Enum<?> e ? e.name() : value;
        }

        @Override
        E convert(Object stored) {
            return Enum.valueOf(enumClass, (String) stored);
        }
    }
}
