/*
 * Replaces the sounding viewer's drawing with a Skew-T or a hodograph of a sounding that is
 * captured once, when the connected platform's balloon launches. Each frame, the head-injected
 * render hook checks distance, connection and launch state per viewer position, stores a
 * SoundingData snapshot on the launch transition, then cancels the original renderer and draws a
 * panel in front of the block. Both views share one static animation clock, which reveals one
 * level every two seconds. The parcel trace, LCL/LFC/EL bars and storm-motion dots are drawn only
 * once that clock has passed the level count. Grid, traces and markers are all placed in a square
 * of -1..1 model units, mapped from pressure, temperature and wind speed.
 */
package dev.miretix.weatheraddon.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import dev.protomanly.pmweather.block.SoundingViewerBlock;
import dev.protomanly.pmweather.block.entity.SoundingViewerBlockEntity;
import dev.protomanly.pmweather.block.entity.WeatherPlatformBlockEntity;
import dev.protomanly.pmweather.render.SoundingViewerRenderer;
import dev.protomanly.pmweather.weather.Sounding;
import dev.miretix.weatheraddon.client.SoundingDisplayMode;
import dev.miretix.weatheraddon.sounding.SoundingData;
import dev.miretix.weatheraddon.sounding.SoundingFetcher;
import dev.miretix.weatheraddon.sounding.SoundingLevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;

import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to intercept PMWeather's SoundingViewerRenderer and replace it with our own
 * Skew-T or hodograph rendering of the sounding captured when the balloon launches.
 * 
 * Features:
 * - Captures sounding snapshot at launch time for time consistency
 * - Animates display level by level upward
 */
@Mixin(value = SoundingViewerRenderer.class, remap = false)
public class SoundingViewerRendererMixin<T extends BlockEntity> {

    // Animation state shared by all viewers
    @Unique
    private static long wxmc$animationStartTime = 0L;
    /**
     * Set on each capture to the hash of the captured sounding; like the start time, it is one
     * value shared by every viewer.
     */
    @Unique
    private static int wxmc$lastSoundingHash = 0;

    // Animation timing constants
    @Unique
    private static final float MS_PER_LEVEL = 2000.0f;  // Time per pressure level
    
    // Whether the connected balloon was launched on the previous frame, per viewer position
    @Unique
    private static Map<BlockPos, Boolean> wxmc$balloonWasLaunched = new HashMap<>();

    // Map from block position to sounding captured at launch (per-instance storage)
    @Unique
    private static Map<BlockPos, SoundingData> wxmc$capturedSoundings = new HashMap<>();

    // Physical bounds
    @Unique
    private static final float MIN_PRESSURE = 100.0f;   // hPa (top)
    /**
     * Pressure maps to y on a log scale: 1050 hPa lands at y = -1 (bottom) and 100 hPa at y = 1
     * (top).
     */
    @Unique
    private static final float MAX_PRESSURE = 1050.0f;  // hPa (bottom)
    @Unique
    private static final float MIN_TEMP = -50.0f;       // °C
    @Unique
    private static final float MAX_TEMP = 50.0f;        // °C
    /**
     * The 100 °C range spans the panel's 2 units of width, so each degree moves a point 0.02 in x.
     */
    @Unique
    private static final float TEMP_RANGE = MAX_TEMP - MIN_TEMP;

    // Skew-T calculations
    @Unique
    private static final float SKEW_DEGREES = 33.333333f;
    /**
     * About 65.8 °C: how far the temperature on the right edge falls from the bottom to the top of
     * the panel, so the right edge reads 50 °C at 1050 hPa and about -15.8 °C at 100 hPa.
     */
    @Unique
    private static final float SKEW_YRANGE = (float) (Math.tan(Math.toRadians(SKEW_DEGREES)) * TEMP_RANGE);

    // Pre-calculated constants
    @Unique
    private static final float LOG_PMAX = (float) Math.log(MAX_PRESSURE);
    /**
     * Both logs are fixed, so pressureToY takes only one Math.log per call.
     */
    @Unique
    private static final float LOG_PMIN = (float) Math.log(MIN_PRESSURE);

    // Colors: [R, G, B, A]
    // Background will be pure black (drawn separately)
    
    @Unique
    private static final float[] COLOR_ISOTHERM = {0.4f, 0.4f, 0.4f, 0.8f};
    @Unique
    private static final float[] COLOR_ISOBAR = {0.5f, 0.5f, 0.5f, 0.8f};
    @Unique
    private static final float[] COLOR_DRY_ADIABAT = {0.3f, 0.3f, 0.3f, 0.6f};
    @Unique
    private static final float[] COLOR_MOIST_ADIABAT = {0.25f, 0.35f, 0.25f, 0.5f};
    
    @Unique
    private static final float[] COLOR_TEMP = {1.0f, 0.2f, 0.2f, 1.0f};
    @Unique
    private static final float[] COLOR_DEWPOINT = {0.2f, 1.0f, 0.2f, 1.0f};
    @Unique
    private static final float[] COLOR_VTEMP = {0.5f, 0.1f, 0.1f, 0.8f};
    @Unique
    private static final float[] COLOR_PARCEL = {1.0f, 1.0f, 1.0f, 1.0f};
    
    @Unique
    private static final float[] COLOR_LCL = {1.0f, 1.0f, 0.0f, 1.0f};   // Yellow
    @Unique
    private static final float[] COLOR_LFC = {0.0f, 1.0f, 0.0f, 1.0f};   // Green
    @Unique
    private static final float[] COLOR_EL = {1.0f, 0.6f, 0.8f, 1.0f};    // Pink
    
    /**
     * A speed of 100 reaches radius 1 (the panel edge), so 50 lands at radius 0.5; the trace and
     * markers clamp faster winds to the edge.
     */
    @Unique
    private static final float HODO_MAX_SPEED = 100.0f; // Speed that maps to the hodograph edge

    /**
     * Runs before PMWeather's render body; ci.cancel() skips that body entirely, while a plain
     * return lets the original renderer draw as usual.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void wxmc$renderSkewT(T blockEntity, float partialTick, PoseStack poseStack, 
            MultiBufferSource multiBufferSource, int packedLight, int packedOverlay, CallbackInfo ci) {
        
        // Any other block entity type is left to the original renderer untouched.
        if (!(blockEntity instanceof SoundingViewerBlockEntity soundingBlockEntity)) {
            return;
        }

        // Beyond 25 blocks from the player to the block centre the call is cancelled, so neither
        // this code nor the original renderer draws the panel.
        if (Minecraft.getInstance().player.position().distanceTo(blockEntity.getBlockPos().getCenter()) > 25) {
            ci.cancel();
            return;
        }

        BlockPos pos = blockEntity.getBlockPos();

        // Resetting the flag and dropping the snapshot means the next launch is seen as a fresh
        // transition and captures a new sounding.
        if (!soundingBlockEntity.isConnected) {
            wxmc$balloonWasLaunched.put(pos, false);
            wxmc$capturedSoundings.remove(pos);
            ci.cancel();
            return;
        }

        // The platform is looked up at the stored connectedTo position; if no platform sits there,
        // the viewer gets the same reset as a disconnected one.
        BlockEntity connectedBE = blockEntity.getLevel().getBlockEntity(soundingBlockEntity.connectedTo);
        if (!(connectedBE instanceof WeatherPlatformBlockEntity wpbe)) {
            wxmc$balloonWasLaunched.put(pos, false);
            wxmc$capturedSoundings.remove(pos);
            ci.cancel();
            return;
        }

        // A non-null sounding on the platform is what counts as a launched balloon here.
        boolean isLaunched = wpbe.sounding != null;
        
        if (!isLaunched) {
            wxmc$balloonWasLaunched.put(pos, false);
            wxmc$capturedSoundings.remove(pos);
            ci.cancel();
            return;
        }

        // Capture the sounding once, on the frame the balloon is launched
        boolean wasLaunched = wxmc$balloonWasLaunched.getOrDefault(pos, false);
        // isLaunched is always true at this point, so this is true only on the first frame after
        // the stored flag was false; later frames reuse the stored snapshot.
        boolean justLaunched = !wasLaunched && isLaunched;
        if (justLaunched) {
            // If the fetcher yields nothing valid, no snapshot is stored, yet the flag below still
            // becomes true, so no retry happens until the balloon is reset; the original renderer
            // draws meanwhile.
            SoundingData currentSounding = SoundingFetcher.getCurrentSounding();
            if (currentSounding != null && currentSounding.isValid()) {
                wxmc$capturedSoundings.put(pos, currentSounding);
                // The animation clock is one static value, so a launch at any viewer restarts the
                // animation at every viewer.
                wxmc$animationStartTime = System.currentTimeMillis();
                wxmc$lastSoundingHash = wxmc$getWXMCSoundingHash(currentSounding);
                System.out.println("[WXMC] Balloon launched - captured sounding: " + currentSounding.getStationId()
                        + " with " + currentSounding.getLevelCount() + " levels");
            }
        }
        // Written after the capture check so that the comparison above sees the previous frame's
        // state.
        wxmc$balloonWasLaunched.put(pos, isLaunched);

        // Without a captured sounding, PMWeather's own renderer draws the viewer
        SoundingData displaySounding = wxmc$capturedSoundings.get(pos);
        if (displaySounding != null && displaySounding.isValid()) {
            // Cancelled before drawing, so if drawing throws, the original renderer still stays
            // off and the error is printed on every frame it recurs.
            ci.cancel();

            try {
                // Check for hodograph mode
                if (SoundingDisplayMode.isHodographMode(blockEntity.getBlockPos())) {
                    wxmc$doHodographRender(blockEntity, poseStack, multiBufferSource, displaySounding);
                } else {
                    wxmc$doSkewTRenderFromWXMC(blockEntity, poseStack, displaySounding);
                }
            } catch (Exception e) {
                System.err.println("[WXMC] Sounding render error: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Calculate how many levels should be visible based on time since launch.
     * Returns the number of levels to show (1-based count).
     */
    @Unique
    private int wxmc$getLevelsToShow() {
        // A zero clock means nothing was captured through render; the first call then starts the
        // animation at that moment.
        if (wxmc$animationStartTime == 0) {
            wxmc$animationStartTime = System.currentTimeMillis();
        }
        // Example: 5000 ms elapsed gives 5000 / 2000 = 2.5, truncated to 2, plus 1 = 3 levels; the
        // count keeps growing without limit, and callers cap it by their own list sizes.
        long elapsed = System.currentTimeMillis() - wxmc$animationStartTime;
        
        // Calculate how many levels we've represented so far
        // Returns at least 1
        return (int)(elapsed / MS_PER_LEVEL) + 1;
    }
    
    /**
     * Check if animation is complete (all levels shown).
     */
    @Unique
    private boolean wxmc$isAnimationComplete(int totalLevels) {
        // With 20 levels the animation counts as complete once 38 s have elapsed, because 38000 /
        // 2000 + 1 = 20.
        return wxmc$getLevelsToShow() >= totalLevels;
    }

    /**
     * Generate a hash for the sounding data to detect changes.
     */
    @Unique
    @Deprecated
    private int wxmc$getSoundingHash(Sounding sounding) {
        // Combines the size of the data field with its own hashCode; a null sounding or null data
        // gives 0.
        if (sounding == null || sounding.data == null) return 0;
        // Simple hash based on data size and the data's own hash
        int size = sounding.data.size();
        return size * 31 + sounding.data.hashCode();
    }

    /**
     * Generate a hash for WXMC sounding data.
     */
    @Unique
    private int wxmc$getWXMCSoundingHash(SoundingData sounding) {
        // A missing level list gives 0 and a missing station id adds 0.
        if (sounding == null || sounding.getLevels() == null) return 0;
        int stationHash = sounding.getStationId() != null ? sounding.getStationId().hashCode() : 0;
        // Built only from the level count and the station id, so two soundings from one station
        // with the same number of levels hash the same.
        return sounding.getLevelCount() * 31 + stationHash;
    }

    @Unique
    private void wxmc$doSkewTRenderFromWXMC(T blockEntity, PoseStack poseStack, SoundingData sounding) {
        BlockState blockState = blockEntity.getBlockState();
        // FACING decides which way the panel turns below.
        Direction direction = blockState.getValue(SoundingViewerBlock.FACING);

        // The model-view stack is global render state, so it is pushed here and popped at the end
        // to leave it as found for other renderers.
        Matrix4fStack matrix4fStack = RenderSystem.getModelViewStack();
        matrix4fStack.pushMatrix();
        matrix4fStack.mul(poseStack.last().pose());
        // Moves the origin to the block centre so that the rotation turns the panel around the
        // block instead of around a corner.
        matrix4fStack.translate(0.5f, 0.5f, 0.5f);

        // SOUTH and any other value fall to the default with no rotation.
        Quaternionf rot = switch (direction) {
            case NORTH -> Axis.YP.rotationDegrees(180);
            case EAST -> Axis.YP.rotationDegrees(90);
            case WEST -> Axis.YP.rotationDegrees(270);
            default -> Axis.YP.rotationDegrees(0);
        };
        matrix4fStack.rotate(rot);
        // Block faces sit 0.5 from the centre, so 0.55 places the panel just outside the front
        // face after rotation.
        matrix4fStack.translate(0.0f, 0.0f, 0.55f);

        // Uploads the changed stack so the immediate-mode draws below use the panel transform.
        RenderSystem.applyModelViewMatrix();
        RenderSystem.enableBlend();
        // Depth writes and testing stay on so the panel is hidden correctly behind world geometry.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.defaultBlendFunc();

        Tesselator tesselator = Tesselator.getInstance();
        
        // Draw pure black background
        BufferBuilder bufferBuilder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // The quad spans -1..1, making the panel two blocks wide and tall around the block's
        // centre line.
        Vector3f topLeft = new Vector3f(-1.0f, 1.0f, 0.0f);
        Vector3f bottomLeft = new Vector3f(-1.0f, -1.0f, 0.0f);
        Vector3f bottomRight = new Vector3f(1.0f, -1.0f, 0.0f);
        Vector3f topRight = new Vector3f(1.0f, 1.0f, 0.0f);
        bufferBuilder.addVertex(topLeft).setColor(0.0f, 0.0f, 0.0f, 1.0f);
        bufferBuilder.addVertex(bottomLeft).setColor(0.0f, 0.0f, 0.0f, 1.0f);
        bufferBuilder.addVertex(bottomRight).setColor(0.0f, 0.0f, 0.0f, 1.0f);
        bufferBuilder.addVertex(topRight).setColor(0.0f, 0.0f, 0.0f, 1.0f);
        MeshData meshData = bufferBuilder.build();
        // build() can return null for an empty buffer, so the draw is guarded.
        if (meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }

        // Draw grid lines
        BufferBuilder lineBuilder = tesselator.begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);
        // Grid lines sit at z 0.001 to 0.003, traces at 0.01 and the parcel at 0.015; these small
        // offsets keep each layer off the background and off each other under the depth test.
        wxmc$drawIsobars(lineBuilder);
        wxmc$drawIsotherms(lineBuilder);
        wxmc$drawDryAdiabats(lineBuilder);
        wxmc$drawMoistAdiabats(lineBuilder);

        // Draw sounding traces
        wxmc$drawSoundingTracesFromWXMC(lineBuilder, sounding);
        
        // Draw parcel trace
        wxmc$drawParcelTrace(lineBuilder, sounding);
        
        meshData = lineBuilder.build();
        if (meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }

        // Draw filled level markers (LCL, LFC, EL as filled rectangles)
        wxmc$drawFilledLevelMarkers(tesselator, sounding);

        // Restore matrix
        matrix4fStack.mul(poseStack.last().pose().invert());
        matrix4fStack.translate(-0.5f, -0.5f, -0.5f);
        matrix4fStack.rotate(rot.invert());
        matrix4fStack.translate(0.0f, 0.0f, -0.55f);
        matrix4fStack.popMatrix();
        // Re-uploads the popped stack so later renders do not inherit this panel's transform.
        RenderSystem.applyModelViewMatrix();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Draw sounding traces from WXMC SoundingData with level-by-level animation.
     */
    @Unique
    private void wxmc$drawSoundingTracesFromWXMC(BufferBuilder b, SoundingData sounding) {
        // Levels are walked in the order getSortedLevels returns them; the break at the first
        // level under 100 hPa drops that level and every later one.
        List<SoundingLevel> levels = sounding.getSortedLevels();
        if (levels == null || levels.isEmpty()) {
            return;
        }
        
        // Get max levels to show based on animation timing
        int maxLevels = wxmc$getLevelsToShow();
        
        if (maxLevels < 1) {
            return; // Nothing to display yet
        }

        Vec2 prevTemp = null;
        Vec2 prevDew = null;
        
        int levelIndex = 0;
        for (SoundingLevel level : levels) {
            // Example: with maxLevels = 3 only the first three levels are read, giving two
            // segments for each trace.
            if (levelIndex >= maxLevels) {
                break; // Stop at current animation frame
            }
            levelIndex++;
            
            float p = level.getPressureMb();
            float t = level.getTemperatureC();
            float td = level.getDewpointC();

            if (p < MIN_PRESSURE) {
                break;
            }

            // Temperature trace
            Vec2 tempPos = wxmc$skewTPosition(t, p);
            // The first level only stores its position; a segment needs two points, so drawing
            // starts with the second level.
            if (prevTemp != null) {
                b.addVertex(prevTemp.x, prevTemp.y, 0.01f)
                        .setColor(COLOR_TEMP[0], COLOR_TEMP[1], COLOR_TEMP[2], COLOR_TEMP[3]);
                b.addVertex(tempPos.x, tempPos.y, 0.01f)
                        .setColor(COLOR_TEMP[0], COLOR_TEMP[1], COLOR_TEMP[2], COLOR_TEMP[3]);
            }
            prevTemp = tempPos;

            // Dewpoint trace
            Vec2 dewPos = wxmc$skewTPosition(td, p);
            if (prevDew != null) {
                b.addVertex(prevDew.x, prevDew.y, 0.01f)
                        .setColor(COLOR_DEWPOINT[0], COLOR_DEWPOINT[1], COLOR_DEWPOINT[2], COLOR_DEWPOINT[3]);
                b.addVertex(dewPos.x, dewPos.y, 0.01f)
                        .setColor(COLOR_DEWPOINT[0], COLOR_DEWPOINT[1], COLOR_DEWPOINT[2], COLOR_DEWPOINT[3]);
            }
            prevDew = dewPos;
        }
    }

    /**
     * Draw the parcel ascent trace, clipped at the top of the diagram.
     * Only drawn after full animation completes.
     */
    @Unique
    private void wxmc$drawParcelTrace(BufferBuilder b, SoundingData sounding) {
        List<SoundingLevel> levels = sounding.getSortedLevels();
        if (levels == null) return;
        
        // Only draw parcel trace after full animation completes
        if (!wxmc$isAnimationComplete(levels.size())) {
            return;
        }
        
        // Get parcel trace data from sounding
        List<SoundingData.ParcelTracePoint> parcelTrace = sounding.getParcelTrace();
        if (parcelTrace == null || parcelTrace.isEmpty()) {
            return;
        }
        
        Vec2 prevParcelPos = null;
        
        for (SoundingData.ParcelTracePoint point : parcelTrace) {
            float parcelP = point.getPressure();
            float parcelT = point.getTemperature();
            
            Vec2 parcelPos = wxmc$skewTPosition(parcelT, parcelP);
            
            if (prevParcelPos != null) {
                // Check if this segment would go above the top of the screen (y > 1.0)
                if (parcelPos.y > 1.0f && prevParcelPos.y <= 1.0f) {
                    // Line crosses top boundary - clip to y = 1.0
                    // Linear interpolation to find where line crosses y=1
                    float t = (1.0f - prevParcelPos.y) / (parcelPos.y - prevParcelPos.y);
                    float clippedX = prevParcelPos.x + t * (parcelPos.x - prevParcelPos.x);
                    
                    b.addVertex(prevParcelPos.x, prevParcelPos.y, 0.015f)
                            .setColor(COLOR_PARCEL[0], COLOR_PARCEL[1], COLOR_PARCEL[2], COLOR_PARCEL[3]);
                    b.addVertex(clippedX, 1.0f, 0.015f)
                            .setColor(COLOR_PARCEL[0], COLOR_PARCEL[1], COLOR_PARCEL[2], COLOR_PARCEL[3]);
                    // Returning here ends the trace, so nothing after the first crossing of the
                    // top edge is drawn.
                    return; // Stop drawing after hitting the top
                } else if (parcelPos.y <= 1.0f) {
                    // Line segment is entirely within bounds
                    b.addVertex(prevParcelPos.x, prevParcelPos.y, 0.015f)
                            .setColor(COLOR_PARCEL[0], COLOR_PARCEL[1], COLOR_PARCEL[2], COLOR_PARCEL[3]);
                    b.addVertex(parcelPos.x, parcelPos.y, 0.015f)
                            .setColor(COLOR_PARCEL[0], COLOR_PARCEL[1], COLOR_PARCEL[2], COLOR_PARCEL[3]);
                }
                // If parcelPos.y > 1.0 and prevParcelPos.y > 1.0, line is entirely off-screen (skip)
            }
            
            prevParcelPos = parcelPos;
        }
    }

    /**
     * Draw filled colored markers at LCL, LFC, and EL levels.
     */
    @Unique
    private void wxmc$drawFilledLevelMarkers(Tesselator tesselator, SoundingData sounding) {
        List<SoundingLevel> levels = sounding.getSortedLevels();
        if (levels == null) return;
        
        // Only draw after full animation completes
        if (!wxmc$isAnimationComplete(levels.size())) {
            return;
        }
        
        // Without indices there is nothing to mark, so the method ends quietly.
        SoundingData.Indices indices = sounding.getIndices();
        if (indices == null) return;

        // Position: a short bar against the right edge
        float dotHeight = 0.006f;  // Half-height of the rectangle
        float dotLeft = 0.94f;     // Left edge of rectangle
        float dotRight = 1.0f;     // Right edge (at the diagram edge)
        
        // LCL - Yellow
        int lclP = indices.getLCLPressure();
        // A pressure of zero or below is taken to mean the level was not found. Example: an LCL at
        // 900 hPa gives y ≈ -0.869, near the bottom.
        if (lclP > 0) {
            float y = wxmc$pressureToY(lclP);
            // Levels whose pressure maps outside the panel are skipped rather than clamped to an
            // edge.
            if (y >= -1 && y <= 1) {
                wxmc$drawFilledRect(tesselator, dotLeft, y - dotHeight, dotRight, y + dotHeight, 0.025f, COLOR_LCL);
            }
        }
        
        // LFC - Green
        int lfcP = indices.getLFCPressure();
        if (lfcP > 0) {
            float y = wxmc$pressureToY(lfcP);
            if (y >= -1 && y <= 1) {
                wxmc$drawFilledRect(tesselator, dotLeft, y - dotHeight, dotRight, y + dotHeight, 0.025f, COLOR_LFC);
            }
        }
        
        // EL - Pink
        int elP = indices.getELPressure();
        if (elP > 0) {
            float y = wxmc$pressureToY(elP);
            if (y >= -1 && y <= 1) {
                wxmc$drawFilledRect(tesselator, dotLeft, y - dotHeight, dotRight, y + dotHeight, 0.025f, COLOR_EL);
            }
        }
    }
    
    /**
     * Draw a filled rectangle from (x1,y1) to (x2,y2) with the given color.
     */
    @Unique
    private void wxmc$drawFilledRect(Tesselator tesselator, float x1, float y1, float x2, float y2, float z, float[] color) {
        // Each rectangle is its own QUADS batch, drawn at once, so the calls do not share a
        // builder.
        BufferBuilder b = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // Four corners in counter-clockwise order, matching the background quad.
        b.addVertex(x1, y2, z).setColor(color[0], color[1], color[2], color[3]);  // Top-left
        b.addVertex(x1, y1, z).setColor(color[0], color[1], color[2], color[3]);  // Bottom-left
        b.addVertex(x2, y1, z).setColor(color[0], color[1], color[2], color[3]);  // Bottom-right
        b.addVertex(x2, y2, z).setColor(color[0], color[1], color[2], color[3]);  // Top-right
        MeshData meshData = b.build();
        if (meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }
    }

    @Unique
    private void wxmc$drawIsobars(BufferBuilder b) {
        // All eleven pressures lie between 100 and 1050 hPa, so each passes the range check; 100
        // hPa lands exactly on the top edge.
        int[] standardPressures = {1000, 925, 850, 700, 500, 400, 300, 250, 200, 150, 100};
        
        for (int p : standardPressures) {
            float y = wxmc$pressureToY(p);
            if (y >= -1.0f && y <= 1.0f) {
                b.addVertex(-1.0f, y, 0.003f)
                        .setColor(COLOR_ISOBAR[0], COLOR_ISOBAR[1], COLOR_ISOBAR[2], COLOR_ISOBAR[3]);
                b.addVertex(1.0f, y, 0.003f)
                        .setColor(COLOR_ISOBAR[0], COLOR_ISOBAR[1], COLOR_ISOBAR[2], COLOR_ISOBAR[3]);
            }
        }
    }

    @Unique
    private void wxmc$drawIsotherms(BufferBuilder b) {
        // The range reaches -150 °C because the skew carries cold isotherms into view high up: at
        // 100 hPa, -115.8 °C sits at x = -1. That gives 22 isotherms.
        for (int temp = -150; temp <= 60; temp += 10) {
            // p1 runs from 1050 down to 100 in 25 hPa steps; at p1 = 100 the clamped p2 equals p1,
            // and that zero-length piece is dropped by the collapse check below.
            for (int p1 = (int) MAX_PRESSURE; p1 >= MIN_PRESSURE; p1 -= 25) {
                int p2 = p1 - 25;
                if (p2 < MIN_PRESSURE) p2 = (int) MIN_PRESSURE;
                
                Vec2 pos1 = wxmc$skewTPosition(temp, p1);
                Vec2 pos2 = wxmc$skewTPosition(temp, p2);
                
                // Only draw if both points are within rendering bounds
                if (pos1.x > -1.5f && pos1.x < 1.5f && pos2.x > -1.5f && pos2.x < 1.5f) {
                    // Clip to screen bounds
                    Vec2 clipped1 = wxmc$clipToBounds(pos1);
                    Vec2 clipped2 = wxmc$clipToBounds(pos2);
                    
                    // Only draw if clipping didn't collapse the line to a point
                    if (clipped1.x != clipped2.x || clipped1.y != clipped2.y) {
                        // The 0 °C and -20 °C isotherms are drawn in blue so that they stand out
                        // from the grey grid.
                        if (temp == 0 || temp == -20) {
                            b.addVertex(clipped1.x, clipped1.y, 0.002f)
                                    .setColor(0.0f, 0.0f, 1.0f, 0.8f);
                            b.addVertex(clipped2.x, clipped2.y, 0.002f)
                                    .setColor(0.0f, 0.0f, 1.0f, 0.8f);
                        } else {
                            b.addVertex(clipped1.x, clipped1.y, 0.002f)
                                    .setColor(COLOR_ISOTHERM[0], COLOR_ISOTHERM[1], COLOR_ISOTHERM[2], COLOR_ISOTHERM[3]);
                            b.addVertex(clipped2.x, clipped2.y, 0.002f)
                                    .setColor(COLOR_ISOTHERM[0], COLOR_ISOTHERM[1], COLOR_ISOTHERM[2], COLOR_ISOTHERM[3]);
                        }
                    }
                }
            }
        }
    }

    @Unique
    private void wxmc$drawDryAdiabats(BufferBuilder b) {
        // Theta runs from -50 to 70 °C in steps of 20, so seven lines; 80 is never reached.
        for (int theta = -50; theta <= 80; theta += 20) {
            float thetaK = theta + 273.15f;
            
            Vec2 prevPos = null;
            // Steps of 10 hPa (96 points per line) keep the curve smooth.
            for (int p = (int) MAX_PRESSURE; p >= MIN_PRESSURE; p -= 10) {
                // The exponent is close to 2/7. Example: theta 30 °C (303.15 K) at 500 hPa divides
                // by 2^0.2857 ≈ 1.219, giving about 248.7 K, or -24.5 °C.
                float tempK = thetaK / (float) Math.pow(1000.0f / p, 0.28571426f);
                float t = tempK - 273.15f;
                
                Vec2 pos = wxmc$skewTPosition(t, p);
                
                if (prevPos != null) {
                    // Check if this segment should be drawn (at least one endpoint in bounds)
                    if ((pos.x > -1.5f || prevPos.x > -1.5f) && (pos.x < 1.5f || prevPos.x < 1.5f)) {
                        // Clip both endpoints to screen bounds
                        Vec2 clippedPrev = wxmc$clipToBounds(prevPos);
                        Vec2 clippedPos = wxmc$clipToBounds(pos);
                        
                        // Only draw if clipping didn't collapse the line to a point
                        if (clippedPrev.x != clippedPos.x || clippedPrev.y != clippedPos.y) {
                            b.addVertex(clippedPrev.x, clippedPrev.y, 0.001f)
                                    .setColor(COLOR_DRY_ADIABAT[0], COLOR_DRY_ADIABAT[1], COLOR_DRY_ADIABAT[2], COLOR_DRY_ADIABAT[3]);
                            b.addVertex(clippedPos.x, clippedPos.y, 0.001f)
                                    .setColor(COLOR_DRY_ADIABAT[0], COLOR_DRY_ADIABAT[1], COLOR_DRY_ADIABAT[2], COLOR_DRY_ADIABAT[3]);
                        }
                    }
                }
                prevPos = pos;
            }
        }
    }

    @Unique
    private void wxmc$drawMoistAdiabats(BufferBuilder b) {
        // Seven curves start at 1000 hPa at these temperatures and are stepped upward by
        // integration, not from a closed form.
        float[] surfaceTemps = {-20, -10, 0, 8, 16, 24, 32};
        
        for (float surfaceTemp : surfaceTemps) {
            Vec2 prevPos = null;
            float t = surfaceTemp;
            
            // From 1000 to 100 hPa in 25 hPa steps gives 37 points per curve.
            for (int p = 1000; p >= MIN_PRESSURE; p -= 25) {
                Vec2 pos = wxmc$skewTPosition(t, p);
                
                if (prevPos != null) {
                    // Moist adiabats can go off screen, clip them
                    if (wxmc$isInBounds(pos) || wxmc$isInBounds(prevPos)) {
                        Vec2 clippedPrev = wxmc$clipToBounds(prevPos);
                        Vec2 clippedPos = wxmc$clipToBounds(pos);
                        
                        b.addVertex(clippedPrev.x, clippedPrev.y, 0.001f)
                                .setColor(COLOR_MOIST_ADIABAT[0], COLOR_MOIST_ADIABAT[1], COLOR_MOIST_ADIABAT[2], COLOR_MOIST_ADIABAT[3]);
                        b.addVertex(clippedPos.x, clippedPos.y, 0.001f)
                                .setColor(COLOR_MOIST_ADIABAT[0], COLOR_MOIST_ADIABAT[1], COLOR_MOIST_ADIABAT[2], COLOR_MOIST_ADIABAT[3]);
                    }
                }
                prevPos = pos;
                
                // The rate is taken after the point is drawn, so each point uses the temperature
                // reached by the previous step.
                float lapseRate = wxmc$moistAdiabaticLapseRate(t, p);
                // The lapse rate is in K per metre. One 25 hPa step spans Rd·T/g · 25/p metres
                // (hydrostatic balance), which gives the cooling across the step.
                t -= lapseRate * 287.0f * (t + 273.15f) / 9.8f * 25 / p;
            }
        }
    }

    @Unique
    private Vec2 wxmc$skewTPosition(float temp, float pressure) {
        // Example: 500 hPa gives y ≈ -0.369, so yNormalized ≈ 0.316 and the right edge there reads
        // about 50 - 20.7 = 29.3 °C.
        float y = wxmc$pressureToY(pressure);
        
        float yNormalized = (y + 1.0f) / 2.0f;
        float skewedMaxTemp = MAX_TEMP - yNormalized * SKEW_YRANGE;
        
        // Continuing the example: -20 °C at 500 hPa gives x = 1 - 49.3 / 50 ≈ 0.015, just right of
        // centre; at 1050 hPa, 0 °C lands at x = 0.
        float x = 1.0f - (skewedMaxTemp - temp) / TEMP_RANGE * 2.0f;
        
        return new Vec2(x, y);
    }

    @Unique
    private float wxmc$pressureToY(float pressure) {
        // Example: 1000 hPa gives 0.0488 / 2.351 ≈ 0.021 of the range, so y ≈ -0.959; 100 hPa
        // gives 1 and 1050 hPa gives -1.
        float scl1 = LOG_PMAX - LOG_PMIN;
        float scl2 = LOG_PMAX - (float) Math.log(pressure);
        float normalized = scl2 / scl1;
        return normalized * 2.0f - 1.0f;
    }

    @Unique
    private float wxmc$moistAdiabaticLapseRate(float t, float p) {
        // es is the saturation vapour pressure in hPa from a Magnus-type formula, and rs is the
        // matching saturation mixing ratio in kg/kg at pressure p.
        float es = 6.112f * (float) Math.exp(17.67f * t / (t + 243.5f));
        float rs = 0.622f * es / (p - es);
        float tk = t + 273.15f;
        // Latent heat of vaporisation in J/kg, falling slightly as temperature rises.
        float lv = 2501000.0f - 2370.0f * t;
        float numerator = 1.0f + lv * rs / (287.0f * tk);
        float denominator = 1.0f + lv * lv * rs * 0.622f / (288148.0f * tk * tk);
        // Divided by 1000 so the result is in K per metre. Example: 16 °C at 1000 hPa gives es ≈
        // 18.2, rs ≈ 0.0115 and a rate of about 0.0047.
        return 9.8f * numerator / denominator / 1000.0f;
    }
    
    @Unique
    private boolean wxmc$isInBounds(Vec2 pos) {
        // The bounds are inclusive, so a point exactly on an edge counts as inside.
        return pos.x >= -1.0f && pos.x <= 1.0f && pos.y >= -1.0f && pos.y <= 1.0f;
    }
    
    /**
     * Clip a position to the screen bounds [-1, 1] for both x and y.
     */
    @Unique
    private Vec2 wxmc$clipToBounds(Vec2 pos) {
        // Each axis is clamped independently, so an outside point moves to the nearest point on
        // the square, not to where its segment crosses the edge.
        float clippedX = Math.max(-1.0f, Math.min(1.0f, pos.x));
        float clippedY = Math.max(-1.0f, Math.min(1.0f, pos.y));
        return new Vec2(clippedX, clippedY);
    }

    // ========== HODOGRAPH RENDERING ==========
    
    // Hodograph colors (RGBA float arrays)
    @Unique
    private static final float[] HODO_COLOR_0_1KM = {1.0f, 0.333f, 1.0f, 1.0f};     // Magenta
    /**
     * The five height colours mark bands above the lowest level: 0–1, 1–3, 3–6, 6–9 and 9–12 km.
     */
    @Unique
    private static final float[] HODO_COLOR_1_3KM = {0.667f, 0.0f, 0.0f, 1.0f};     // Dark red
    @Unique
    private static final float[] HODO_COLOR_3_6KM = {0.0f, 0.667f, 0.0f, 1.0f};     // Dark green
    @Unique
    private static final float[] HODO_COLOR_6_9KM = {1.0f, 1.0f, 0.333f, 1.0f};     // Yellow
    @Unique
    private static final float[] HODO_COLOR_9_12KM = {0.333f, 1.0f, 1.0f, 1.0f};    // Cyan
    @Unique
    private static final float[] HODO_COLOR_RING = {0.33f, 0.33f, 0.33f, 0.8f};     // Dark gray
    @Unique
    private static final float[] HODO_COLOR_RM = {0.333f, 0.333f, 1.0f, 1.0f};      // Blue (Right Mover)
    @Unique
    private static final float[] HODO_COLOR_LM = {1.0f, 0.333f, 0.333f, 1.0f};      // Red (Left Mover)
    @Unique
    private static final float[] HODO_COLOR_MW = {1.0f, 0.667f, 0.0f, 1.0f};        // Orange (Mean Wind)
    
    /**
     * Render hodograph display for the sounding captured at launch.
     */
    @Unique
    private void wxmc$doHodographRender(T blockEntity, PoseStack poseStack, MultiBufferSource multiBufferSource,
            SoundingData sounding) {
        BlockState blockState = blockEntity.getBlockState();
        Direction direction = blockState.getValue(SoundingViewerBlock.FACING);

        // Same panel transform as the Skew-T; here it is undone by popMatrix alone.
        Matrix4fStack matrix4fStack = RenderSystem.getModelViewStack();
        matrix4fStack.pushMatrix();
        matrix4fStack.mul(poseStack.last().pose());
        matrix4fStack.translate(0.5f, 0.5f, 0.5f);

        Quaternionf rot = switch (direction) {
            case NORTH -> Axis.YP.rotationDegrees(180);
            case EAST -> Axis.YP.rotationDegrees(90);
            case WEST -> Axis.YP.rotationDegrees(270);
            default -> Axis.YP.rotationDegrees(0);
        };
        matrix4fStack.rotate(rot);
        matrix4fStack.translate(0.0f, 0.0f, 0.55f);

        RenderSystem.applyModelViewMatrix();
        RenderSystem.enableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.defaultBlendFunc();

        Tesselator tesselator = Tesselator.getInstance();
        
        // Draw black background
        BufferBuilder bufferBuilder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        bufferBuilder.addVertex(-1.0f, 1.0f, 0.0f).setColor(0.0f, 0.0f, 0.0f, 1.0f);
        bufferBuilder.addVertex(-1.0f, -1.0f, 0.0f).setColor(0.0f, 0.0f, 0.0f, 1.0f);
        bufferBuilder.addVertex(1.0f, -1.0f, 0.0f).setColor(0.0f, 0.0f, 0.0f, 1.0f);
        bufferBuilder.addVertex(1.0f, 1.0f, 0.0f).setColor(0.0f, 0.0f, 0.0f, 1.0f);
        MeshData meshData = bufferBuilder.build();
        if (meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }

        // Draw grid rings and axes
        BufferBuilder lineBuilder = tesselator.begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);
        wxmc$drawHodographRings(lineBuilder);
        wxmc$drawHodographAxes(lineBuilder);
        
        // Draw wind trace of the sounding captured at launch
        if (sounding != null && sounding.hasWindData()) {
            // Without wind data only the rings and axes appear.
            wxmc$drawHodographTrace(lineBuilder, sounding);
        }
        
        meshData = lineBuilder.build();
        if (meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }
        
        // Draw storm motion markers as filled dots
        if (sounding != null && sounding.getIndices() != null) {
            // Completion is tested against all sorted levels, not only wind levels, so the dots
            // wait for the full Skew-T animation length.
            List<SoundingLevel> levels = sounding.getSortedLevels();
            if (levels != null && wxmc$isAnimationComplete(levels.size())) {
                wxmc$drawFilledStormMotionMarkers(tesselator, sounding);
            }
        }

        // Popping restores the stack pushed above; the re-upload keeps later renders off this
        // panel's transform.
        matrix4fStack.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }
    
    /**
     * Draw hodograph grid rings at 10-100 speed intervals (semi-transparent)
     */
    @Unique
    private void wxmc$drawHodographRings(BufferBuilder b) {
        int[] speeds = {10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
        
        for (int speed : speeds) {
            // Radius is speed / 100, so the rings run from 0.1 to 1.0 and none is skipped by the
            // check.
            float radius = speed / HODO_MAX_SPEED;
            if (radius > 1.0f) continue;
            
            // Draw circle using line segments
            int segments = 36;
            // 36 segments of 10° each, every one appended as a line pair.
            for (int i = 0; i < segments; i++) {
                float angle1 = (float) (Math.PI * 2.0 * i / segments);
                float angle2 = (float) (Math.PI * 2.0 * (i + 1) / segments);
                
                float x1 = radius * (float) Math.cos(angle1);
                float y1 = radius * (float) Math.sin(angle1);
                float x2 = radius * (float) Math.cos(angle2);
                float y2 = radius * (float) Math.sin(angle2);
                
                b.addVertex(x1, y1, 0.001f).setColor(HODO_COLOR_RING[0], HODO_COLOR_RING[1], HODO_COLOR_RING[2], HODO_COLOR_RING[3]);
                b.addVertex(x2, y2, 0.001f).setColor(HODO_COLOR_RING[0], HODO_COLOR_RING[1], HODO_COLOR_RING[2], HODO_COLOR_RING[3]);
            }
        }
    }
    
    /**
     * Draw hodograph axes (N-S and E-W)
     */
    @Unique
    private void wxmc$drawHodographAxes(BufferBuilder b) {
        // The axes cross at the origin, which stands for zero wind.
        float[] axisColor = {0.5f, 0.5f, 0.5f, 1.0f};
        
        // E-W axis
        b.addVertex(-1.0f, 0.0f, 0.002f).setColor(axisColor[0], axisColor[1], axisColor[2], axisColor[3]);
        b.addVertex(1.0f, 0.0f, 0.002f).setColor(axisColor[0], axisColor[1], axisColor[2], axisColor[3]);
        
        // N-S axis
        b.addVertex(0.0f, -1.0f, 0.002f).setColor(axisColor[0], axisColor[1], axisColor[2], axisColor[3]);
        b.addVertex(0.0f, 1.0f, 0.002f).setColor(axisColor[0], axisColor[1], axisColor[2], axisColor[3]);
    }
    
    /**
     * Draw hodograph wind trace with levels
     */
    @Unique
    private void wxmc$drawHodographTrace(BufferBuilder b, SoundingData sounding) {
        // Wind levels are walked in list order; the animation reveals them one per two seconds,
        // just like the Skew-T levels.
        List<SoundingLevel> windLevels = sounding.getWindLevels();
        if (windLevels.isEmpty()) return;
        
        // Get animation progress
        int maxLevels = wxmc$getLevelsToShow();
        
        if (maxLevels < 1) return;
        
        SoundingLevel prevLevel = null;
        float prevU = 0, prevV = 0;
        
        int levelCount = 0;
        for (SoundingLevel level : windLevels) {
            // The animated count is applied to this list's own positions, so it can differ from
            // the Skew-T trace when some levels lack wind.
            if (levelCount >= maxLevels) break;
            levelCount++;
            
            float heightM = level.getHeightM();
            float u = level.getWindU();
            float v = level.getWindV();
            
            // Get color based on height layer
            float[] color = wxmc$getHodographColor(heightM, sounding);
            // break, not continue: the first level above 12 km ends the trace, so later levels are
            // never drawn even if they are lower.
            if (color == null) break; // Stop at 12km
            
            // Normalize to hodograph coordinates
            // u is E-W (positive = eastward), v is N-S (positive = northward)
            // In hodograph, x = u, y = v
            float x = u / HODO_MAX_SPEED;
            float y = v / HODO_MAX_SPEED;
            
            // Clamp to bounds
            x = Math.max(-1.0f, Math.min(1.0f, x));
            y = Math.max(-1.0f, Math.min(1.0f, y));
            
            if (prevLevel != null) {
                // Convert previous too
                float prevX = prevU / HODO_MAX_SPEED;
                // The previous point is rebuilt from its stored raw u and v and clamped the same
                // way.
                float prevY = prevV / HODO_MAX_SPEED;
                prevX = Math.max(-1.0f, Math.min(1.0f, prevX));
                prevY = Math.max(-1.0f, Math.min(1.0f, prevY));
                
                // Each segment takes the colour of its upper endpoint's band, so a segment
                // crossing 1 km is coloured for the band above it.
                b.addVertex(prevX, prevY, 0.01f).setColor(color[0], color[1], color[2], color[3]);
                b.addVertex(x, y, 0.01f).setColor(color[0], color[1], color[2], color[3]);
            }
            
            prevLevel = level;
            prevU = u;
            prevV = v;
        }
    }
    
    /**
     * Get hodograph color based on height AGL.
     * Returns null if above 12000m AGL.
     */
    @Unique
    private float[] wxmc$getHodographColor(float heightM, SoundingData sounding) {
        // Use the sounding's min height as a proxy for surface, with a fallback
        // The surface is approximated by the lowest height in the drawn sounding. The fallback
        // of 350 is used only when there is no sounding.
        float surfaceHeightApprox = sounding != null ? sounding.getMinHeight() : 350f;
        // Example: a lowest height of 350 m makes a level at 1500 m 1150 m above it, which falls
        // in the 1–3 km band.
        float heightAGL = heightM - surfaceHeightApprox;
        
        // Stop rendering above 12km AGL
        if (heightAGL > 12000) return null;
        
        // Upper bounds are inclusive: exactly 1000 m still counts as 0–1 km.
        if (heightAGL <= 1000) return HODO_COLOR_0_1KM;
        if (heightAGL <= 3000) return HODO_COLOR_1_3KM;
        if (heightAGL <= 6000) return HODO_COLOR_3_6KM;
        if (heightAGL <= 9000) return HODO_COLOR_6_9KM;
        return HODO_COLOR_9_12KM;
    }
    
    /**
     * Draw filled storm motion markers as solid colored dots (LM/RM/MW).
     */
    @Unique
    private void wxmc$drawFilledStormMotionMarkers(Tesselator tesselator, SoundingData sounding) {
        SoundingData.Indices indices = sounding.getIndices();
        if (indices == null) return;
        
        // A radius of 0.01 is one speed unit on the hodograph scale.
        float markerSize = 0.01f;
        int numSegments = 16;
        
        // Right-Mover (blue)
        int rmDir = indices.getRMDirection();
        int rmSpd = indices.getRMSpeed();
        // A speed of zero or below means no marker, and the direction is then ignored.
        if (rmSpd > 0) {
            Vec2 rmPos = wxmc$stormMotionToHodoPos(rmDir, rmSpd);
            wxmc$drawFilledCircle(tesselator, rmPos.x, rmPos.y, markerSize, numSegments, HODO_COLOR_RM);
        }
        
        // Left-Mover (red)
        int lmDir = indices.getLMDirection();
        int lmSpd = indices.getLMSpeed();
        if (lmSpd > 0) {
            Vec2 lmPos = wxmc$stormMotionToHodoPos(lmDir, lmSpd);
            wxmc$drawFilledCircle(tesselator, lmPos.x, lmPos.y, markerSize, numSegments, HODO_COLOR_LM);
        }
        
        // Mean Wind (orange)
        int mwDir = indices.getMWDirection();
        int mwSpd = indices.getMWSpeed();
        if (mwSpd > 0) {
            Vec2 mwPos = wxmc$stormMotionToHodoPos(mwDir, mwSpd);
            wxmc$drawFilledCircle(tesselator, mwPos.x, mwPos.y, markerSize, numSegments, HODO_COLOR_MW);
        }
    }
    
    /**
     * Draw a filled colored circle using TRIANGLE_FAN mode.
     */
    @Unique
    private void wxmc$drawFilledCircle(Tesselator tesselator, float cx, float cy, float radius, int segments, float[] color) {
        // The fan starts at the centre vertex, and each following edge vertex adds one triangle.
        BufferBuilder b = tesselator.begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        
        // Center vertex
        b.addVertex(cx, cy, 0.025f).setColor(color[0], color[1], color[2], color[3]);
        
        // Edge vertices
        for (int i = 0; i <= segments; i++) {
            float angle = (float) (Math.PI * 2.0 * i / segments);
            float x = cx + radius * (float) Math.cos(angle);
            float y = cy + radius * (float) Math.sin(angle);
            b.addVertex(x, y, 0.025f).setColor(color[0], color[1], color[2], color[3]);
        }
        
        MeshData meshData = b.build();
        if (meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }
    }
    
    /**
     * Convert storm motion direction/speed to hodograph normalized position.
     */
    @Unique
    private Vec2 wxmc$stormMotionToHodoPos(int direction, int speed) {
        // Convert direction and speed to u,v components
        double dirRad = Math.toRadians(direction);
        // 0° points to +y and 90° to +x. Example: direction 90 and speed 30 give u = 30, v ≈ 0, so
        // (0.3, 0).
        float u = (float) (speed * Math.sin(dirRad));  // E-W component
        float v = (float) (speed * Math.cos(dirRad));  // N-S component
        
        // Convert to normalized hodograph coordinates
        float x = u / HODO_MAX_SPEED;
        float y = v / HODO_MAX_SPEED;
        
        // Each axis is clamped independently, so very fast motions end up at the panel edge or
        // corner.
        return new Vec2(Math.max(-1.0f, Math.min(1.0f, x)), Math.max(-1.0f, Math.min(1.0f, y)));
    }
    
    /**
     * Draw an X marker.
     */
    @Unique
    private void wxmc$drawXMarker(BufferBuilder b, float cx, float cy, float size, float[] color) {
        // Draw X as 2 diagonal line segments
        b.addVertex(cx - size, cy + size, 0.02f).setColor(color[0], color[1], color[2], color[3]);
        // The four vertices form two line pairs, the two diagonals, so they suit a DEBUG_LINES
        // builder.
        b.addVertex(cx + size, cy - size, 0.02f).setColor(color[0], color[1], color[2], color[3]);
        b.addVertex(cx + size, cy + size, 0.02f).setColor(color[0], color[1], color[2], color[3]);
        b.addVertex(cx - size, cy - size, 0.02f).setColor(color[0], color[1], color[2], color[3]);
    }
    
    /**
     * Draw a + marker.
     */
    @Unique
    private void wxmc$drawPlusMarker(BufferBuilder b, float cx, float cy, float size, float[] color) {
        // Two line pairs: a horizontal bar, then a vertical one, each 2 × size long.
        b.addVertex(cx - size, cy, 0.02f).setColor(color[0], color[1], color[2], color[3]);
        b.addVertex(cx + size, cy, 0.02f).setColor(color[0], color[1], color[2], color[3]);
        b.addVertex(cx, cy - size, 0.02f).setColor(color[0], color[1], color[2], color[3]);
        b.addVertex(cx, cy + size, 0.02f).setColor(color[0], color[1], color[2], color[3]);
    }
    
    /**
     * Draw a circle outline.
     */
    @Unique
    private void wxmc$drawCircleMarker(BufferBuilder b, float cx, float cy, float radius, float[] color) {
        // Sixteen segments of 22.5° each, appended as line pairs at z 0.02, in front of the trace.
        int segments = 16;
        for (int i = 0; i < segments; i++) {
            float angle1 = (float) (Math.PI * 2.0 * i / segments);
            float angle2 = (float) (Math.PI * 2.0 * (i + 1) / segments);
            
            float x1 = cx + radius * (float) Math.cos(angle1);
            float y1 = cy + radius * (float) Math.sin(angle1);
            float x2 = cx + radius * (float) Math.cos(angle2);
            float y2 = cy + radius * (float) Math.sin(angle2);
            
            b.addVertex(x1, y1, 0.02f).setColor(color[0], color[1], color[2], color[3]);
            b.addVertex(x2, y2, 0.02f).setColor(color[0], color[1], color[2], color[3]);
        }
    }
}
