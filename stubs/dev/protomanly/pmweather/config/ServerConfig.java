// Stand-in for PMWeather's dev.protomanly.pmweather.config.ServerConfig (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import dev.protomanly.pmweather.PMWeather;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.FMLPaths;

/**
 * PMWeather's server settings, read from {@code <config>/pmweather-server.toml} (written with
 * defaults when missing). {@code blockstrengths} is one line of {@code "namespace:block=mph"}
 * entries: the windspeed at which a tornado tears that block away.
 */
public class ServerConfig {
    /** Block to the windspeed (mph) it withstands; filled in place by {@link #load()}. */
    public static Map<Block, Float> blockStrengths = new ConcurrentHashMap<>();
    /** Widest a tornado may grow, in blocks. */
    public static double maxTornadoWidth = 300.0;

    private static final String DEFAULT_FILE = String.join("\n",
            "# PMWeather server settings",
            "# Widest a tornado may grow, in blocks",
            "maxtornadowidth = 300.0",
            "# Windspeed (mph) at which a tornado tears a block away: \"namespace:block=mph\"",
            "blockstrengths = [\"minecraft:glass=65\", \"minecraft:oak_leaves=70\", \"minecraft:oak_planks=110\", "
                    + "\"minecraft:oak_log=140\", \"minecraft:dirt=150\", \"minecraft:grass_block=150\", "
                    + "\"minecraft:bricks=180\", \"minecraft:cobblestone=200\", \"minecraft:stone=220\"]",
            "");

    /** Reads the config file (creating it first if needed) into the static fields. */
    public static void load() {
        Path file = FMLPaths.CONFIGDIR.get().resolve("pmweather-server.toml");
        CommentedConfig config;
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, DEFAULT_FILE);
            }
            try (Reader reader = Files.newBufferedReader(file)) {
                config = new TomlParser().parse(reader);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }

        Object width = config.get("maxtornadowidth");
        maxTornadoWidth = width instanceof Number number ? number.doubleValue() : 300.0;

        blockStrengths.clear();
        List<Object> entries = config.getOrElse("blockstrengths", List.of());
        for (Object entry : entries) {
            String text = String.valueOf(entry);
            int split = text.lastIndexOf('=');
            ResourceLocation id = split > 0 ? ResourceLocation.tryParse(text.substring(0, split)) : null;
            if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
                PMWeather.LOGGER.warn("Ignoring block strength entry {}", text);
                continue;
            }
            try {
                blockStrengths.put(BuiltInRegistries.BLOCK.get(id), Float.parseFloat(text.substring(split + 1)));
            } catch (NumberFormatException e) {
                PMWeather.LOGGER.warn("Ignoring block strength entry {}", text);
            }
        }
        PMWeather.LOGGER.info("Loaded {}: {} block strengths, max tornado width {}", file, blockStrengths.size(), maxTornadoWidth);
    }
}
