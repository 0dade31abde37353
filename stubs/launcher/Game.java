// Stand-in for NeoForge's mod loading and Minecraft's integrated server with its one client: the game side of the launcher, run inside the launcher's class loader on one game thread.
package launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.WeatherHandler;

import io.github.mortuusars.exposure.Exposure;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Loads the mods found in the mods root, starts the integrated (or dedicated) server with one
 * player, ticks server and client 20 times a second on its own thread, and runs console lines on
 * that thread: host commands (the player's hands and eyes), else the server's dispatcher.
 */
public final class Game {
    private static final long TICK_NANOS = 50_000_000L;
    private static final int KEY_ESCAPE = 256;
    /** Chunks around the player whose block entities the client ticks and renders (64 blocks). */
    private static final int RENDER_CHUNKS = 4;
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final int NO_OVERLAY = 0xA0000;
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final Map<String, String> USAGE = Map.ofEntries(
            Map.entry("tp", "/tp <x> <y> <z> [yaw pitch]"), Map.entry("tick", "/tick sprint <ticks|Nd|Ns>"),
            Map.entry("op", "/op <level 0-4>"), Map.entry("give", "/give <item id> [count]"),
            Map.entry("setblock", "/setblock <x> <y> <z> <block id>"),
            Map.entry("storm", "/storm <supercell|squall|cyclone|0-2> <x> <z> [vx vz]"),
            Map.entry("use", "/use [sneak]"), Map.entry("place", "/place <x> <y> <z>"),
            Map.entry("useblock", "/useblock <x> <y> <z>"), Map.entry("break", "/break <x> <y> <z>"),
            Map.entry("click", "/click <label|index>"), Map.entry("type", "/type <index> <text>"),
            Map.entry("key", "/key escape"), Map.entry("clickat", "/clickat <x> <y>"),
            Map.entry("clickchat", "/clickchat <line, 0 = newest>"), Map.entry("picture", "/picture <file.png> [x y]"),
            Map.entry("tooltip", "/tooltip [slot 0-35]"));

    private final Path modsRoot;
    private final Path gameDir;
    private final Path worldDir;
    private final String playerName;
    private final UUID playerId;
    private final int opLevel;
    private final boolean dedicated;

    private final Map<String, IEventBus> modBuses = new LinkedHashMap<>();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final List<ModConfigSpec> loadedConfigs = new ArrayList<>();
    private final BlockingQueue<Runnable> lines = new LinkedBlockingQueue<>();
    private final Object tickLock = new Object();
    private final Camera camera = new Camera();
    private long tickCount;
    private volatile boolean running;
    private volatile Throwable crash;
    private Thread thread;

    private String mainModId;
    private MinecraftServer server;
    private ServerPlayer player;
    private Minecraft minecraft;
    private LocalLevel localLevel;
    private Player localPlayer;
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();

    /** A game over the mods root (URL of a directory or jar) with the launcher's parsed options. */
    public Game(String modsRoot, Map<String, String> options) throws IOException {
        Path root = Paths.get(URI.create(modsRoot));
        this.modsRoot = Files.isDirectory(root) ? root : FileSystems.newFileSystem(root).getPath("/");
        this.gameDir = Paths.get(options.getOrDefault("--gamedir", ".")).toAbsolutePath().normalize();
        this.worldDir = options.containsKey("--world") ? Paths.get(options.get("--world")).toAbsolutePath()
                : gameDir.resolve("world");
        this.playerName = options.getOrDefault("--name", "Dev");
        this.playerId = options.containsKey("--uuid") ? UUID.fromString(options.get("--uuid"))
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes());
        this.opLevel = Integer.parseInt(options.getOrDefault("--op", "4"));
        this.dedicated = options.containsKey("--dedicated");
    }

    // ---- control, from the launcher's thread ----

    /** Starts the game thread and waits until the player has logged in; a failed start is thrown. */
    public void start() throws Throwable {
        CompletableFuture<Void> started = new CompletableFuture<>();
        thread = new Thread(() -> run(started), "Server thread");
        thread.setContextClassLoader(getClass().getClassLoader());
        thread.start();
        try {
            started.join();
        } catch (CompletionException e) {
            thread.join();
            throw e.getCause();
        }
    }

    /** Runs one console line on the game thread and waits for it. */
    public void execute(String line) {
        onGameThread(() -> handleLine(line));
    }

    /** Waits until {@code n} more ticks have run. */
    public void waitTicks(int n) throws InterruptedException {
        synchronized (tickLock) {
            long target = tickCount + n;
            while (tickCount < target && running) {
                tickLock.wait(100);
            }
        }
    }

    /** Stops the game (as {@code /stop}) and waits for the game thread to end. */
    public void stop() throws InterruptedException {
        onGameThread(this::stopGame);
        if (thread != null) {
            thread.join();
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Whether the game thread ended with an exception. */
    public boolean crashed() {
        return crash != null;
    }

    private void onGameThread(Runnable task) {
        if (!running) {
            return;
        }
        CompletableFuture<Void> done = new CompletableFuture<>();
        lines.add(() -> {
            try {
                task.run();
            } finally {
                done.complete(null);
            }
        });
        while (!done.isDone() && running) {
            try {
                done.get(100, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                // Still waiting, or the game thread has ended.
            }
        }
    }

    // ---- the game thread ----

    private void run(CompletableFuture<Void> started) {
        try {
            boot();
        } catch (Throwable t) {
            started.completeExceptionally(t);
            return;
        }
        running = true;
        started.complete(null);
        long next = System.nanoTime();
        try {
            while (running) {
                long wait = next - System.nanoTime();
                Runnable line = wait > 0 ? lines.poll(wait, TimeUnit.NANOSECONDS) : null;
                if (line != null) {
                    line.run();
                    continue;
                }
                tick();
                next = Math.max(next + TICK_NANOS, System.nanoTime() - TICK_NANOS);
            }
        } catch (Throwable t) {
            crash = t;
            t.printStackTrace();
            running = false;
        }
        synchronized (tickLock) {
            tickLock.notifyAll();
        }
    }

    /** NeoForge's loading, then the server start and the player's login. */
    private void boot() throws Exception {
        FMLEnvironment.dist = dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        FMLPaths.loadAbsolutePaths(gameDir);
        loadMods();

        server = new MinecraftServer(worldDir, dedicated);
        ServerLifecycleHooks.setCurrentServer(server);
        loadConfigs(ModConfig.Type.SERVER, worldDir.resolve("serverconfig"));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), new CommandBuildContext() {
        }));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        ServerLevel overworld = server.overworld();
        player = new ServerPlayer(server, overworld, playerId, playerName) {
            /** What the server sends the player arrives at the client (its chat), as over the connection. */
            @Override
            public void displayClientMessage(Component message, boolean overlay) {
                if (localPlayer != null) {
                    localPlayer.displayClientMessage(message, overlay);
                } else {
                    super.displayClientMessage(message, overlay);
                }
            }

            /** And so does a sound sent to the player: the client plays it. */
            @Override
            public void sendSound(SoundEvent sound, float volume, float pitch) {
                if (minecraft != null) {
                    // The sound plays as a non-positional UI sound at the client, not at the
                    // player's position as Minecraft plays a sound sent by the server.
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
                }
            }
        };
        player.setPermissionLevel(opLevel);
        // The player appears one block above sea level at the origin, not at the level's spawn
        // point as in Minecraft.
        player.setPos(0.5, overworld.getSeaLevel() + 1, 0.5);
        if (!dedicated) {
            minecraft = Minecraft.getInstance();
            localLevel = new LocalLevel(overworld);
            localPlayer = new LocalPlayer(localLevel, minecraft);
            localLevel.addPlayer(localPlayer);
            minecraft.level = localLevel;
            minecraft.player = localPlayer;
            syncLocalPlayer();
        }
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Finds and constructs the @Mod classes, registers subscribers, fires the mod-bus events. */
    private void loadMods() throws Exception {
        List<String[]> mods = new ArrayList<>();
        List<String[]> subscribers = new ArrayList<>();
        scan(mods, subscribers);
        List<String> ownIds = modIdsInToml();
        mainModId = ownIds.get(0);
        // Dependencies (the other mods here, such as PMWeather) load before the mod itself.
        mods.sort((a, b) -> Boolean.compare(ownIds.contains(a[1]), ownIds.contains(b[1])));

        ModList.get().add("minecraft");
        ModList.get().add("neoforge");
        Map<String, Class<?>> modClasses = new LinkedHashMap<>();
        for (String[] mod : mods) {
            try {
                modClasses.put(mod[1], Class.forName(mod[0], false, getClass().getClassLoader()));
                ModList.get().add(mod[1]);
            } catch (ClassNotFoundException e) {
                // An optional mod that is not installed.
            }
        }
        for (Map.Entry<String, Class<?>> mod : modClasses.entrySet()) {
            IEventBus bus = new EventBus();
            ModContainer container = new ModContainer(mod.getKey());
            modBuses.put(mod.getKey(), bus);
            containers.put(mod.getKey(), container);
            // Only a public constructor taking exactly (IEventBus, ModContainer) is looked up;
            // NeoForge also accepts other parameter lists, so a mod class with another constructor
            // fails the boot here.
            mod.getValue().getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);
        }
        for (String[] subscriber : subscribers) {
            String modId = subscriber[1].isEmpty() ? mainModId : subscriber[1];
            if (!modBuses.containsKey(modId) || !subscriber[3].contains(FMLEnvironment.dist.name())) {
                continue;
            }
            Class<?> type = Class.forName(subscriber[0], true, getClass().getClassLoader());
            (subscriber[2].equals("MOD") ? modBuses.get(modId) : NeoForge.EVENT_BUS).register(type);
        }
        if (!dedicated) {
            loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
        }

        List<Registry<?>> registries = new ArrayList<>(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM));
        for (ResourceLocation id : BuiltInRegistries.REGISTRY.keySet()) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(id);
            if (!registries.contains(registry)) {
                registries.add(registry);
            }
        }
        for (Registry<?> registry : registries) {
            postModBuses(new RegisterEvent(registry.key(), registry));
        }
        postModBuses(new RegisterPayloadHandlersEvent());
        if (!dedicated) {
            postModBuses(new FMLClientSetupEvent());
            postModBuses(new EntityRenderersEvent.RegisterRenderers());
            renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
        }
    }

    private void postModBuses(net.neoforged.bus.api.Event event) {
        for (IEventBus bus : modBuses.values()) {
            bus.post(event);
        }
    }

    private void loadConfigs(ModConfig.Type type, Path folder) {
        for (ModContainer container : containers.values()) {
            for (ModConfig config : container.getConfigs()) {
                if (config.getType() == type) {
                    config.getSpec().load(folder.resolve(config.getFileName()));
                    loadedConfigs.add(config.getSpec());
                }
            }
        }
    }

    /**
     * Reads the annotations of every class in the mods root without loading it: @Mod classes as
     * {class, modId}, @EventBusSubscriber classes as {class, modid, bus, sides}.
     */
    private void scan(List<String[]> mods, List<String[]> subscribers) throws IOException {
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(modsRoot)) {
            classFiles = files.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : classFiles) {
            String[] subscriber = {null, "", "GAME", ""};
            String[] mod = {null, null};
            List<String> sides = new ArrayList<>();
            new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                    mod[0] = name.replace('/', '.');
                    subscriber[0] = mod[0];
                }

                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (descriptor.equals(MOD)) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                mod[1] = (String) value;
                            }
                        };
                    }
                    if (!descriptor.equals(SUBSCRIBER)) {
                        return null;
                    }
                    subscribers.add(subscriber);
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            subscriber[1] = (String) value;
                        }

                        @Override
                        public void visitEnum(String name, String enumDescriptor, String value) {
                            subscriber[2] = value;
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String name, String enumDescriptor, String value) {
                                    sides.add(value);
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            subscriber[3] = sides.isEmpty() ? "CLIENT,DEDICATED_SERVER" : String.join(",", sides);
            if (mod[1] != null) {
                mods.add(mod);
            }
        }
    }

    /** The modId of each [[mods]] entry of the mods root's neoforge.mods.toml. */
    private List<String> modIdsInToml() throws IOException {
        List<String> ids = new ArrayList<>();
        try (InputStream in = Files.newInputStream(modsRoot.resolve("META-INF/neoforge.mods.toml"))) {
            boolean inMods = false;
            for (String line : new String(in.readAllBytes()).split("\\R")) {
                String trimmed = line.trim();
                if (trimmed.startsWith("[")) {
                    inMods = trimmed.equals("[[mods]]");
                } else if (inMods && trimmed.matches("modId\\s*=\\s*\"[^\"]+\".*")) {
                    ids.add(trimmed.substring(trimmed.indexOf('"') + 1, trimmed.indexOf('"', trimmed.indexOf('"') + 1)));
                }
            }
        }
        return ids;
    }

    /** One game tick: the server (its levels and PMWeather's weather), then the client. */
    private void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
        server.tickServer();
        for (ServerLevel level : server.getAllLevels()) {
            // No LevelTickEvent is posted: PMWeather's handler is called directly for each level,
            // so other subscribers to level ticks never run.
            GameBusEvents.onLevelTick(level);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        // The client ticks on the server's thread right after the server, unlike Minecraft, where
        // the client has its own thread and frame rate and no connection joins them here.
        if (minecraft != null) {
            minecraft.runTasks();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            syncLocalPlayer();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            tickClientBlockEntities();
            renderLevel();
        }
        synchronized (tickLock) {
            tickCount++;
            tickLock.notifyAll();
        }
    }

    /** The client level's block entity tickers (as the client ticks them), with the client's level. */
    @SuppressWarnings("unchecked")
    private void tickClientBlockEntities() {
        for (BlockEntity blockEntity : blockEntitiesAroundPlayer()) {
            BlockState state = blockEntity.getBlockState();
            if (!blockEntity.isRemoved() && state.getBlock() instanceof EntityBlock block) {
                BlockEntityTicker<BlockEntity> ticker = block.getTicker(localLevel, state, (BlockEntityType<BlockEntity>) blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(localLevel, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
    }

    /** The block entities of the chunks around the player: the ones the client has loaded. */
    private List<BlockEntity> blockEntitiesAroundPlayer() {
        List<BlockEntity> found = new ArrayList<>();
        BlockPos center = localPlayer.blockPosition();
        // A fixed radius of chunks is used, whatever the client's render distance option says.
        for (int dx = -RENDER_CHUNKS; dx <= RENDER_CHUNKS; dx++) {
            for (int dz = -RENDER_CHUNKS; dz <= RENDER_CHUNKS; dz++) {
                // The client reads the server level's chunks, so client and server share the same
                // block entity objects instead of the separate copies Minecraft keeps on each
                // side.
                found.addAll(server.overworld().getChunk((center.getX() >> 4) + dx, (center.getZ() >> 4) + dz)
                        .getBlockEntities().values());
            }
        }
        return found;
    }

    /** The world part of a frame: block entity renderers near the player, then the level stage event. */
    @SuppressWarnings("unchecked")
    private void renderLevel() {
        camera.setPosition(localPlayer.getEyePosition());
        PoseStack poseStack = new PoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        for (BlockEntity blockEntity : blockEntitiesAroundPlayer()) {
            BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) renderers.get(blockEntity.getType());
            if (renderer != null && Vec3.atCenterOf(blockEntity.getBlockPos()).distanceTo(camera.getPosition())
                    <= renderer.getViewDistance()) {
                // Every renderer gets partial tick 0, full-bright light and no overlay, unlike
                // Minecraft, which passes the light of the block's position and the frame's
                // partial tick.
                renderer.render(blockEntity, 0.0F, poseStack, buffers, FULL_BRIGHT, NO_OVERLAY);
            }
        }
        buffers.endBatch();
        // Only this one stage is posted per tick; Minecraft posts a series of level stages each
        // frame.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                poseStack, camera));
    }

    /** The client's copy of the player follows the server's: position and inventory. */
    private void syncLocalPlayer() {
        if (localPlayer == null) {
            return;
        }
        localPlayer.setPos(player.getX(), player.getY(), player.getZ());
        Inventory from = player.getInventory();
        Inventory to = localPlayer.getInventory();
        for (int i = 0; i < from.items.size(); i++) {
            // The client's slots get the server's very ItemStack objects, not copies, so a change
            // to a stack on one side shows on the other at once.
            to.items.set(i, from.items.get(i));
        }
        to.offhand.set(0, from.offhand.get(0));
        to.selected = from.selected;
    }

    private void stopGame() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.stopServer();
        for (ModConfigSpec spec : loadedConfigs) {
            spec.save();
        }
        ServerLifecycleHooks.setCurrentServer(null);
        running = false;
    }

    // ---- console lines ----

    private void handleLine(String line) {
        line = line.strip();
        if (line.isEmpty()) {
            return;
        }
        if (!line.startsWith("/")) {
            // A plain line goes to each player as a system message, without the chat event and
            // signed player chat Minecraft uses.
            Component chat = Component.literal("<" + playerName + "> " + line);
            server.getPlayerList().getPlayers().forEach(p -> p.sendSystemMessage(chat));
            return;
        }
        String[] words = line.substring(1).split(" +");
        try {
            if (!hostCommand(words)) {
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            System.out.println("Usage: " + USAGE.get(words[0]));
        } catch (RuntimeException e) {
            e.printStackTrace();
            System.out.println("An unexpected error occurred trying to execute that command");
        }
        syncLocalPlayer();
    }

    /** The host's commands; false when the line is none of them (it goes to the dispatcher). */
    private boolean hostCommand(String[] w) throws NumberFormatException {
        ServerLevel level = server.overworld();
        switch (w[0]) {
            case "stop" -> {
                player.sendSystemMessage(Component.literal("Stopping the server"));
                stopGame();
            }
            case "tp" -> {
                for (Player p : players()) {
                    p.setPos(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                    if (w.length > 5) {
                        p.setYRot(Float.parseFloat(w[4]));
                        p.setXRot(Float.parseFloat(w[5]));
                    }
                }
                player.sendSystemMessage(Component.literal(String.format(Locale.ROOT, "Teleported %s to %f, %f, %f",
                        playerName, player.getX(), player.getY(), player.getZ())));
            }
            case "tick" -> {
                if (!w[1].equals("sprint")) {
                    throw new NumberFormatException();
                }
                String time = w[2];
                int ticks = time.endsWith("d") ? Integer.parseInt(time.substring(0, time.length() - 1)) * 24000
                        : time.endsWith("s") ? Integer.parseInt(time.substring(0, time.length() - 1)) * 20
                        : Integer.parseInt(time.replace("t", ""));
                for (int i = 0; i < ticks && running; i++) {
                    tick();
                }
                player.sendSystemMessage(Component.literal("Sprint completed: " + ticks + " ticks"));
            }
            case "op" -> {
                // Unlike vanilla /op, which takes a player name, this sets the host player's
                // permission level from a number.
                player.setPermissionLevel(Integer.parseInt(w[1]));
                player.sendSystemMessage(Component.literal("Set " + playerName + "'s operator level to " + w[1]));
            }
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(w[1])).orElse(null);
                if (item == null) {
                    player.sendSystemMessage(Component.literal("Unknown item '" + w[1] + "'"));
                } else {
                    int count = w.length > 2 ? Integer.parseInt(w[2]) : 1;
                    // Unlike vanilla /give, the new stack replaces whatever the main hand holds
                    // instead of being added to the inventory.
                    player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
                    player.sendSystemMessage(Component.literal("Gave " + count + " [" + w[1] + "] to " + playerName));
                }
            }
            case "setblock" -> {
                BlockPos pos = pos(w, 1);
                Block block = BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(w[4])).orElse(null);
                if (block == null) {
                    player.sendSystemMessage(Component.literal("Unknown block type '" + w[4] + "'"));
                } else if (level.setBlock(pos, block.defaultBlockState(), 3)) {
                    player.sendSystemMessage(Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()));
                } else {
                    player.sendSystemMessage(Component.literal("Could not set the block"));
                }
            }
            case "storm" -> {
                List<String> types = List.of("supercell", "squall", "cyclone");
                int type = types.contains(w[1]) ? types.indexOf(w[1]) : Integer.parseInt(w[1]);
                Vec3 velocity = w.length > 5 ? new Vec3(Double.parseDouble(w[4]), 0, Double.parseDouble(w[5])) : Vec3.ZERO;
                WeatherHandler weather = GameBusEvents.getWeatherHandler(level);
                Storm storm = weather.addStorm(new Storm(weather, type,
                        new Vec3(Double.parseDouble(w[2]), level.getSeaLevel() + 1, Double.parseDouble(w[3])), velocity));
                System.out.println("Spawned storm " + storm.ID + " (type " + type + ") at " + w[2] + ", " + w[3]);
            }
            case "use" -> useItem(w.length > 1 && w[1].equals("sneak"));
            case "place" -> {
                BlockPos pos = pos(w, 1);
                if (!(player.getMainHandItem().getItem() instanceof BlockItem blockItem)) {
                    System.out.println("The held item is no block");
                } else if (level.getBlockState(pos).canBeReplaced()) {
                    // Placement skips BlockItem's own logic: the block's default state is set, no
                    // placement state is chosen and the held stack is not shrunk.
                    BlockState state = blockItem.getBlock().defaultBlockState();
                    if (!NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player)).isCanceled()) {
                        level.setBlock(pos, state, 11);
                    }
                }
            }
            case "useblock" -> {
                BlockPos pos = pos(w, 1);
                // The click always hits the block's centre on its top face, whichever side the
                // player is on.
                BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
                for (Player p : players()) {
                    BlockState state = p.level().getBlockState(pos);
                    ItemInteractionResult result = state.useItemOn(p.getMainHandItem(), p.level(), p, InteractionHand.MAIN_HAND, hit);
                    if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                        state.useWithoutItem(p.level(), p, hit);
                    }
                }
            }
            case "break" -> {
                BlockPos pos = pos(w, 1);
                BlockState state = level.getBlockState(pos);
                if (!state.isAir() && !NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state)).isCanceled()) {
                    // The block is removed without drops, tool checks or break effects, and the
                    // BreakEvent here carries no player.
                    level.removeBlock(pos, false);
                }
            }
            case "photo" -> {
                if (!ModList.get().isLoaded("exposure")) {
                    return false;
                }
                System.out.println("Took photo " + Exposure.takePhoto(player));
            }
            default -> {
                return minecraft != null && clientCommand(w);
            }
        }
        return true;
    }

    /** The client host's commands: screens, mouse and keys, chat, pictures, item tooltips. */
    private boolean clientCommand(String[] w) {
        Screen screen = minecraft.screen;
        switch (w[0]) {
            case "chat" -> minecraft.setScreen(new ChatScreen(""));
            case "modconfig" -> {
                ModContainer container = containers.get(mainModId);
                container.getCustomExtension(IConfigScreenFactory.class).ifPresentOrElse(
                        factory -> minecraft.setScreen(factory.createScreen(container, minecraft.screen)),
                        () -> System.out.println("The mod has no config screen"));
            }
            case "screen" -> {
                if (screen == null) {
                    System.out.println("No screen open");
                    return true;
                }
                System.out.println("Screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
                List<? extends GuiEventListener> children = screen.children();
                for (int i = 0; i < children.size(); i++) {
                    System.out.println("  [" + i + "] " + describe(children.get(i)));
                }
            }
            case "click" -> {
                String label = String.join(" ", List.of(w).subList(1, w.length));
                AbstractWidget widget = widget(label);
                if (widget == null) {
                    System.out.println("No widget \"" + label + "\"");
                } else {
                    clickAt(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
                }
            }
            case "type" -> {
                if (widget(w[1]) instanceof EditBox box) {
                    String text = String.join(" ", List.of(w).subList(2, w.length));
                    screen.setFocused(box);
                    box.setValue("");
                    // Only typed characters reach the screen, with no key press or release events
                    // as a real keyboard would send.
                    text.chars().forEach(c -> screen.charTyped((char) c, 0));
                } else {
                    System.out.println("No edit box [" + w[1] + "]");
                }
            }
            case "key" -> {
                if (!w[1].equals("escape")) {
                    throw new IndexOutOfBoundsException();
                }
                if (screen != null) {
                    screen.keyPressed(KEY_ESCAPE, 1, 0);
                }
            }
            case "clickat" -> clickAt(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            case "clickchat" -> {
                int line = Integer.parseInt(w[1]);
                if (line >= minecraft.gui.getChat().getLineCount()) {
                    System.out.println("No chat line " + line);
                    return true;
                }
                if (!(screen instanceof ChatScreen)) {
                    minecraft.setScreen(new ChatScreen(""));
                }
                clickAt(5, minecraft.gui.getChat().getLineCenterY(line));
            }
            case "picture" -> {
                int mouseX = w.length > 3 ? Integer.parseInt(w[2]) : -1;
                int mouseY = w.length > 3 ? Integer.parseInt(w[3]) : -1;
                GuiGraphics graphics = minecraft.renderFrame(mouseX, mouseY);
                if (minecraft.screen != null) {
                    NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(minecraft.screen, graphics, mouseX, mouseY));
                }
                Path file = Paths.get(w[1]).toAbsolutePath();
                try {
                    Files.createDirectories(file.getParent());
                    ImageIO.write(graphics.getImage(), "png", file.toFile());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                System.out.println("Saved picture to " + file);
            }
            case "tooltip" -> {
                Inventory inventory = localPlayer.getInventory();
                ItemStack stack = w.length > 1 ? inventory.items.get(Integer.parseInt(w[1])) : inventory.getSelected();
                if (stack.isEmpty()) {
                    System.out.println("No item there");
                    return true;
                }
                // As the client builds it: the item's name (its id here), then the item's own lines.
                List<Component> tooltip = new ArrayList<>(List.of(Component.literal(stack.getItem().toString())));
                // The tooltip flag is always NORMAL, so lines an item shows only with advanced
                // tooltips, such as a photograph's exposure name, never appear here.
                stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
                tooltip.forEach(line -> System.out.println(line.getString()));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Right-click with the main hand: the client (event, Item.use), then the server, as vanilla sends it. */
    private void useItem(boolean sneak) {
        for (Player p : players()) {
            p.setShiftKeyDown(sneak);
        }
        try {
            for (Player p : players()) {
                ItemStack stack = p.getMainHandItem();
                if (stack.isEmpty()) {
                    return;
                }
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND));
                // Item.use is called on the item directly, with none of the cooldown checks the
                // game's own use path makes.
                InteractionResultHolder<ItemStack> result = stack.getItem().use(p.level(), p, InteractionHand.MAIN_HAND);
                if (p == player) {
                    player.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
                }
            }
        } finally {
            for (Player p : players()) {
                p.setShiftKeyDown(false);
            }
        }
    }

    /** The press of the left button at a point: the ScreenEvent first, then the screen unless cancelled. */
    private void clickAt(double x, double y) {
        Screen screen = minecraft.screen;
        if (screen == null) {
            System.out.println("No screen open");
        } else if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, 0)).isCanceled()) {
            // Only the press is sent: no Post event and no button release follow, unlike a real
            // mouse click.
            screen.mouseClicked(x, y, 0);
        }
    }

    /** The open screen's widget with this index or label (any case), or null. */
    private AbstractWidget widget(String indexOrLabel) {
        if (minecraft.screen == null) {
            return null;
        }
        List<? extends GuiEventListener> children = minecraft.screen.children();
        if (indexOrLabel.matches("\\d+")) {
            int index = Integer.parseInt(indexOrLabel);
            return index < children.size() && children.get(index) instanceof AbstractWidget widget ? widget : null;
        }
        for (GuiEventListener child : children) {
            if (child instanceof AbstractWidget widget && widget.getMessage().getString().equalsIgnoreCase(indexOrLabel)) {
                return widget;
            }
        }
        return null;
    }

    private static String describe(GuiEventListener child) {
        if (child instanceof EditBox box) {
            return "EditBox \"" + box.getValue() + "\"" + (box.active ? "" : " (inactive)");
        }
        if (child instanceof AbstractWidget widget) {
            return child.getClass().getSimpleName() + " \"" + widget.getMessage().getString() + "\""
                    + (widget.active ? "" : " (inactive)") + (widget.visible ? "" : " (hidden)");
        }
        return child.getClass().getSimpleName();
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    /** The client's player first, then the server's (the order a use reaches them). */
    private List<Player> players() {
        return localPlayer != null ? List.of(localPlayer, player) : List.of(player);
    }

    /** The client's view of the server's overworld (blocks, block entities, time and border are the server's). */
    private static final class LocalLevel extends Level {
        private final ServerLevel serverLevel;

        LocalLevel(ServerLevel serverLevel) {
            super(serverLevel.dimension(), true);
            this.serverLevel = serverLevel;
        }

        void addPlayer(Player player) {
            players.add(player);
        }

        @Override
        public BlockState getBlockState(BlockPos pos) {
            return serverLevel.getBlockState(pos);
        }

        @Override
        public BlockEntity getBlockEntity(BlockPos pos) {
            return serverLevel.getBlockEntity(pos);
        }

        @Override
        public long getGameTime() {
            return serverLevel.getGameTime();
        }

        @Override
        public long getDayTime() {
            return serverLevel.getDayTime();
        }

        @Override
        public WorldBorder getWorldBorder() {
            return serverLevel.getWorldBorder();
        }
    }

    /** The client's player: what it is shown goes to the chat (or, as an overlay, the action bar). */
    private final class LocalPlayer extends Player {
        private final Minecraft minecraft;

        LocalPlayer(Level level, Minecraft minecraft) {
            super(level, playerId, playerName);
            this.minecraft = minecraft;
        }

        @Override
        public void displayClientMessage(Component message, boolean overlay) {
            if (overlay) {
                // An overlay message is printed to the console with its formatting codes stripped,
                // instead of being drawn on the action bar.
                System.out.println(message.getString().replaceAll("\u00a7.", ""));
            } else {
                minecraft.gui.getChat().addMessage(message);
            }
        }

        @Override
        public boolean hasPermissions(int level) {
            // The client's permission check defers to the server player, so an /op change shows on
            // the client at once without the packet Minecraft would send.
            return player.hasPermissions(level);
        }
    }
}
