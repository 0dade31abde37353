// Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft (the single client: screen, chat, task queue, picture).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The game client. There is one, from getInstance(); the launcher sets its level and player and
 * runs its queued tasks on the game thread each client tick (runTasks). The window has a fixed
 * GUI-scaled size of 640 x 360 (1280 x 720 at GUI scale 2).
 */
public class Minecraft {
    private static final int GUI_WIDTH = 640;
    private static final int GUI_HEIGHT = 360;
    /** Image pixels per GUI pixel in saved pictures. */
    private static final int PICTURE_SCALE = 2;

    private static Minecraft instance;

    /** The client's player; null until the launcher logs one in. */
    @Nullable
    public Player player;
    /** The client's world; null until the launcher sets one. */
    @Nullable
    public Level level;
    /** The open screen, or null when none is open. */
    @Nullable
    public Screen screen;
    public final Font font = new Font();
    public final Gui gui;

    private final Window window = new Window(GUI_WIDTH, GUI_HEIGHT);
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private Minecraft() {
        this.gui = new Gui(this);
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Opens the screen (null closes the open one); a new screen is laid out for the window's GUI size. */
    public void setScreen(@Nullable Screen screen) {
        // Unlike the game, the screen being replaced gets no removed() call.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Queues the task for the game thread (any thread may call this). */
    public void execute(Runnable task) {
        // Always queued here, even on the game thread, where the game runs the task at once unless
        // a task is already running.
        tasks.add(task);
    }

    /** Host: runs the queued tasks, in order, on the calling (game) thread. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Window getWindow() {
        return window;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    /**
     * Host: draws a frame as the player sees it: a plain backdrop for the world (black with no
     * world), the chat, then the open screen with the mouse at (mouseX, mouseY). The returned
     * graphics may be drawn on further (overlays) before the picture is saved.
     */
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(this, PICTURE_SCALE);
        graphics.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, level != null ? 0xFF5A6E8C : 0xFF000000);
        gui.getChat().render(graphics);
        if (screen != null) {
            screen.render(graphics, mouseX, mouseY, 0.0F);
        }
        return graphics;
    }
}
