// Stand-in for Serene Seasons' mod class sereneseasons.core.SereneSeasons (plain, for this mod's launcher).
package sereneseasons.core;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import sereneseasons.api.season.Season;
import sereneseasons.season.SeasonSavedData;
import sereneseasons.season.SeasonTime;

/**
 * Serene Seasons: registers {@code /season set <subseason>} (operator level 2).
 */
@Mod(SereneSeasons.MOD_ID)
public class SereneSeasons {
    public static final String MOD_ID = "sereneseasons";

    /**
     * This stub ignores modEventBus and modContainer and only adds the season command; the real
     * Serene Seasons mod class also sets up its configuration and the season effects on the world.
     */
    public SereneSeasons(IEventBus modEventBus, ModContainer modContainer) {
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> registerCommands(event.getDispatcher()));
    }

    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("season")
            .requires(source -> source.hasPermission(2))
            .then(Commands.literal("set")
                .then(Commands.argument("season", StringArgumentType.word())
                    .executes(context -> setSeason(context.getSource(), StringArgumentType.getString(context, "season"))))));
    }

    /** Moves the cycle to the start of the named sub-season. */
    private static int setSeason(CommandSourceStack source, String name) {
        Season.SubSeason subSeason;
        try {
            subSeason = Season.SubSeason.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            source.sendFailure(Component.literal("Invalid season: " + name));
            return 0;
        }
        ServerLevel overworld = source.getServer().overworld();
        SeasonSavedData data = SeasonSavedData.get(overworld);
        data.offsetTicks = subSeason.ordinal() * SeasonTime.SUB_SEASON_DURATION - overworld.getDayTime();
        data.setDirty();
        source.sendSuccess(() -> Component.literal("Season set to " + name.toLowerCase(Locale.ROOT)), true);
        return 1;
    }
}
