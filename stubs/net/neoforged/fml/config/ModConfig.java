// Stand-in for NeoForge's net.neoforged.fml.config.ModConfig (plain, for this mod's build and launcher).
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * One config registered by a mod: its type, spec and file name (relative to its config folder).
 */
public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    /** Creates the record of one registered config. */
    public ModConfig(Type type, ModConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    /** SERVER configs live in {@code <world>/serverconfig/}, the others in the config folder. */
    public Type getType() {
        return type;
    }

    /** The spec that loads and saves this config's values. */
    public ModConfigSpec getSpec() {
        return spec;
    }

    /** File name relative to the config's folder, e.g. {@code WXMC/wxmcweatheraddon-client.toml}. */
    public String getFileName() {
        return fileName;
    }

    /** Where a config lives and when it is loaded. */
    public enum Type {
        CLIENT,
        SERVER
    }
}
