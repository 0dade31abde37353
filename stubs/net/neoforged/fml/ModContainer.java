// Stand-in for NeoForge's net.neoforged.fml.ModContainer (plain, for this mod's build and launcher).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * A loaded mod: its id, the configs it registered and its extension points (e.g. the config screen).
 */
public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    /** Creates the container the loader hands to the mod's constructor. */
    public ModContainer(String modId) {
        this.modId = modId;
    }

    /** Records a config; the launcher loads it from its folder (see {@link ModConfig.Type}). */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, fileName));
    }

    /** The configs registered so far, in registration order. */
    public List<ModConfig> getConfigs() {
        return configs;
    }

    /** Registers an extension, such as the IConfigScreenFactory behind the Mods-list Config button. */
    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    /** The extension registered for {@code point}, if any. */
    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }
}
