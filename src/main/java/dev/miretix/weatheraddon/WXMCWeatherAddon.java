package dev.miretix.weatheraddon;

import com.mojang.logging.LogUtils;

import dev.miretix.weatheraddon.block.BlockEventHandler;
import dev.miretix.weatheraddon.block.ModBlocks;
import dev.miretix.weatheraddon.client.ClientModSetup;
import dev.miretix.weatheraddon.command.TordbAdminCommand;
import dev.miretix.weatheraddon.command.TordbCommand;
import dev.miretix.weatheraddon.command.WindSpeedCommand;
import dev.miretix.weatheraddon.compat.BukkitEventBridge;
import dev.miretix.weatheraddon.compat.ExposureCompat;
import dev.miretix.weatheraddon.compat.ExposureEventHandler;
import dev.miretix.weatheraddon.compat.PhotoMetadataStorage;
import dev.miretix.weatheraddon.network.DamageAssessmentNetworkHandler;
import dev.miretix.weatheraddon.network.PhotoMetadataNetworkHandler;
import dev.miretix.weatheraddon.network.SoundingNetworkHandler;
import dev.miretix.weatheraddon.network.WarningNetworkHandler;
import dev.miretix.weatheraddon.outlook.OutlookCommand;
import dev.miretix.weatheraddon.outlook.OutlookManager;
import dev.miretix.weatheraddon.sounding.ServerSoundingManager;
import dev.miretix.weatheraddon.sounding.SoundingCommand;
import dev.miretix.weatheraddon.sounding.SoundingFetcher;
import dev.miretix.weatheraddon.sounding.SoundingManager;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;
import dev.miretix.weatheraddon.warnings.WarningCommand;
import dev.miretix.weatheraddon.warnings.WarningSystem;

import java.lang.reflect.Method;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

/**
 * WXMC Weather Addon - main mod entry point.
 *
 * Registers configs, blocks, items, network handlers, event handlers and commands,
 * and manages server-side lifecycle of the sounding, outlook and photo metadata systems.
 *
 * Configuration files:
 * - Server config: wxmcweatheraddon-server.toml
 * - Client config: WXMC/wxmcweatheraddon-client.toml
 */
@Mod(WXMCWeatherAddon.MODID)
public class WXMCWeatherAddon {
    /**
     * Used as the namespace for configs and registries; ModBlocks repeats the same string
     * literally, so the two must stay equal.
     */
    public static final String MODID = "wxmcweatheraddon";
    public static final String MOD_VERSION = "1.0.0";
    public static final Logger LOGGER = LogUtils.getLogger();

    // Server authentication constants, checked against the WXMC Server Authenticator mod
    private static final String AUTH_MOD_ID = "wxmcserverauth";
    /**
     * Must equal the value returned by getAuthKey and is also the argument passed to validateAuth.
     */
    private static final String AUTH_KEY = "AUTH_KEY_PLACEHOLDER";
    /**
     * Compared with the long returned by getAuthToken; any other value fails authentication.
     */
    private static final long AUTH_TOKEN = 6290758202389973087L;

    /**
     * Runs once at mod construction. Registrations on the mod bus must happen here, before the bus
     * fires its registry events.
     */
    public WXMCWeatherAddon(IEventBus modEventBus, ModContainer modContainer) {
        // Register configuration
        // Server config
        modContainer.registerConfig(ModConfig.Type.SERVER, Config.SPEC, "wxmcweatheraddon-server.toml");

        // Client config
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "WXMC/wxmcweatheraddon-client.toml");

        // Register client-side config screen integration
        if (FMLEnvironment.dist == net.neoforged.api.distmarker.Dist.CLIENT) {
            // Called only on the physical client, so client-only classes are never loaded on a
            // dedicated server.
            registerClientConfigScreen(modContainer);
        }

        // Register blocks and items
        ModBlocks.register(modEventBus);
        // Sounds are registered on the mod bus alongside blocks and items, before any of them are
        // used.
        ModSounds.register(modEventBus);

        // Register network handlers
        modEventBus.register(WarningNetworkHandler.class);
        // These handlers go on the mod bus because payload registration is a mod-bus event, unlike
        // the gameplay handlers below.
        modEventBus.register(DamageAssessmentNetworkHandler.class);
        modEventBus.register(SoundingNetworkHandler.class);
        modEventBus.register(PhotoMetadataNetworkHandler.class);

        // Register event handlers
        NeoForge.EVENT_BUS.register(TornadoDetector.class);
        NeoForge.EVENT_BUS.register(WarningSystem.class);
        NeoForge.EVENT_BUS.register(SoundingManager.class);
        NeoForge.EVENT_BUS.register(BlockEventHandler.class); // Range upgrade prevention for Wall Radars
        // Registers this instance's non-static @SubscribeEvent methods: commands, server
        // start/stop and player login.
        NeoForge.EVENT_BUS.register(this);

        // Initialize centralized debug logging system
        WXMCDebugLogger.init();

        // Load milestone rewards from config
        MilestoneRewards.loadRewards();

        // Initialize sounding fetcher
        SoundingFetcher.init();

        // Initialize Bukkit event bridge
        BukkitEventBridge.init();

        // Register Exposure mod event handler (optional dependency)
        if (ExposureCompat.isExposureLoaded()) {
            // The Exposure classes may fail to link even when the mod reports as loaded. That
            // error is logged at debug level and construction continues without the integration.
            try {
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(ExposureEventHandler.class);
                WXMCDebugLogger.info("Exposure mod integration enabled - tornado photography detection active");
            } catch (NoClassDefFoundError e) {
                WXMCDebugLogger.debug("Failed to register Exposure event handler: {}", e.getMessage());
            }
        }

        WXMCDebugLogger.info("WXMC Weather Addon initialized!");
        WXMCDebugLogger.info("Warning System module loaded");
    }

    /**
     * Runs on each command registration pass. All command trees share the same dispatcher.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Register tornado commands
        TornadoCommand.register(event.getDispatcher());

        // Register warning system commands
        WarningCommand.register(event.getDispatcher());

        // Register TORDB commands
        TordbCommand.register(event.getDispatcher());
        // Wind speed registration also needs the build context, which command arguments that refer
        // to registries depend on.
        TordbAdminCommand.register(event.getDispatcher());

        // Register sounding commands
        SoundingCommand.register(event.getDispatcher());

        // Register outlook commands
        OutlookCommand.register(event.getDispatcher());

        // Register wind speed command
        WindSpeedCommand.register(event.getDispatcher(), event.getBuildContext());
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // This check runs once per server start, after the world is loaded.
        boolean isDedicated = event.getServer().isDedicatedServer();

        if (isDedicated) {
            // Dedicated server - REQUIRE WXMC Server Authenticator
            WXMCDebugLogger.info("[WXMC] Running on DEDICATED SERVER - Checking authentication...");

            // On failure, the log banner is written first and then the thrown exception aborts
            // startup. The managers below are never initialized in that case.
            if (!verifyServerAuthentication()) {
                LOGGER.error("===========================================");
                LOGGER.error(" WXMC WEATHER ADDON - AUTHENTICATION FAILED");
                LOGGER.error("===========================================");
                LOGGER.error(" This mod requires WXMC Server Authenticator");
                LOGGER.error(" to run on dedicated servers.");
                LOGGER.error("");
                LOGGER.error(" WXMC Weather Addon is exclusive to authorized");
                LOGGER.error(" WXMC servers. Unauthorized use is prohibited.");
                LOGGER.error("===========================================");

                // Thrown from the event handler, so it propagates out of server startup rather
                // than being caught here.
                throw new RuntimeException("""


                    =====================================================
                     WXMC WEATHER ADDON - SERVER NOT AUTHORIZED
                    =====================================================
                     This mod requires WXMC Server Authenticator to run
                     on dedicated servers.
                    
                     WXMC Weather Addon is exclusive to authorized WXMC
                     servers. If you believe this is an error, contact
                     the WXMC administration.
                    =====================================================
                    """);
            }

            WXMCDebugLogger.info("[WXMC] Server authentication VERIFIED");
        } else {
            // Integrated server (singleplayer) - Allow without auth
            WXMCDebugLogger.info("[WXMC] Running on INTEGRATED SERVER (singleplayer) - No auth required");
        }

        // Initialize 7-day outlook manager
        OutlookManager.init(event.getServer());
        WXMCDebugLogger.info("[OUTLOOK] 7-day outlook manager initialized");

        // Initialize server-side sounding manager
        ServerSoundingManager.init(event.getServer());
        // Must run before any player joins, because onPlayerJoin syncs from this manager.
        WXMCDebugLogger.info("[SOUNDING] Server-side sounding manager initialized");

        // Initialize Exposure photo metadata storage (optional dependency)
        if (ExposureCompat.isExposureLoaded()) {
            // Guarded by the same Exposure check as shutdown and the join sync, so the three stay
            // symmetric.
            PhotoMetadataStorage.init(event.getServer());
            WXMCDebugLogger.info("[EXPOSURE] Photo metadata storage initialized");
        }
    }

    // Method to verify server authentication
    // Uses reflection to call WXMC Server Authenticator without hard dependency
    private boolean verifyServerAuthentication() {
        // Check if auth mod is loaded
        if (!ModList.get().isLoaded(AUTH_MOD_ID)) {
            // A missing mod ID fails the check before any reflection is attempted.
            LOGGER.error("[WXMC] WXMC Server Authenticator mod not found!");
            return false;
        }

        WXMCDebugLogger.info("[WXMC] WXMC Server Authenticator mod detected");

        // Reflection avoids a compile-time dependency on the auth mod. The three checks run in
        // order and the first mismatch returns false.
        try {
            // Get the WXMCServerAuth class
            Class<?> authClass = Class.forName("dev.miretix.serverauth.WXMCServerAuth");

            // Verify the auth key matches
            Method getKeyMethod = authClass.getMethod("getAuthKey");
            // Static method, so the receiver is null. A null key fails the equals check rather
            // than throwing.
            String key = (String) getKeyMethod.invoke(null);
            if (!AUTH_KEY.equals(key)) {
                LOGGER.error("[WXMC] Authentication key mismatch!");
                return false;
            }

            // Verify the auth token matches
            Method getTokenMethod = authClass.getMethod("getAuthToken");
            // A null return throws on unboxing; the generic catch below turns that into false.
            long token = (long) getTokenMethod.invoke(null);
            if (token != AUTH_TOKEN) {
                LOGGER.error("[WXMC] Authentication token mismatch!");
                return false;
            }

            // Run full validation
            Method validateMethod = authClass.getMethod("validateAuth", String.class);
            // Even when the key and token match, this call must also return true.
            boolean valid = (boolean) validateMethod.invoke(null, AUTH_KEY);

            if (!valid) {
                LOGGER.error("[WXMC] Authentication validation failed!");
                return false;
            }

            return true;

        } catch (ClassNotFoundException e) {
            // The mod ID is present but the expected class is missing.
            LOGGER.error("[WXMC] Could not find authenticator class - possible fake mod!");
            return false;
        } catch (Exception e) {
            // Covers missing methods, wrong return types and exceptions thrown inside the invoked
            // methods. Every one of them counts as a failed check.
            LOGGER.error("[WXMC] Authentication error: {}", e.getMessage());
            return false;
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Shutdown server-side sounding manager
        ServerSoundingManager.shutdown();
        // Shutdown mirrors startup, with the debug logger closed last so the messages above it can
        // still be written.
        WXMCDebugLogger.info("[SOUNDING] Server-side sounding manager shutdown");

        // Shutdown 7-day outlook manager
        OutlookManager.shutdown();
        WXMCDebugLogger.info("[OUTLOOK] 7-day outlook manager shutdown");

        // Shutdown Exposure photo metadata storage
        if (ExposureCompat.isExposureLoaded()) {
            PhotoMetadataStorage.shutdown();
            WXMCDebugLogger.info("[EXPOSURE] Photo metadata storage shutdown");
        }

        // Cleanup centralized debug logging system
        WXMCDebugLogger.shutdown();
    }

    @SubscribeEvent
    public void onPlayerJoin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // Sync sounding data to player when they join (or reconnect)
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            // Runs on every login, so a reconnecting player receives the full state again.
            ServerSoundingManager.syncToPlayer(player);

            // Sync photo metadata to player (Exposure compatibility)
            if (ExposureCompat.isExposureLoaded()) {
                PhotoMetadataNetworkHandler.syncAllMetadataToPlayer(player);
            }
        }
    }

    /**
     * Register client-side config screen using client module
     */
    private void registerClientConfigScreen(ModContainer modContainer) {
        ClientModSetup.registerConfigScreen(modContainer);
    }
}
