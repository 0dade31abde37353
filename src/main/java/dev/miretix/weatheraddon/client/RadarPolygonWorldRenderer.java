package dev.miretix.weatheraddon.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.miretix.weatheraddon.ClientConfig;
import dev.miretix.weatheraddon.Config;
import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;
import dev.miretix.weatheraddon.warnings.AlertPolygon;
import dev.miretix.weatheraddon.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

/**
 * Renders alert polygon outlines in the Minecraft world around each radar block.
 *
 * <h3>Rendering</h3>
 * Each polygon edge is drawn as a flat semi-transparent quad using DefaultVertexFormat.POSITION_COLOR,
 * with depth testing so terrain and other blocks occlude it correctly.
 */
@OnlyIn(Dist.CLIENT)
public class RadarPolygonWorldRenderer {

    /**
     * The event subscriber must be an instance, but all state is static, so every instance would
     * share the same maps.
     */
    private static final RadarPolygonWorldRenderer INSTANCE = new RadarPolygonWorldRenderer();

    /** All alert polygon groups keyed by radar block position. */
    private static final Map<BlockPos, List<AlertPolygon>> radarPolygons = new ConcurrentHashMap<>();
    /** Positions of all known radars. */
    private static final Set<BlockPos> knownRadarPositions = ConcurrentHashMap.newKeySet();

    /** Height above the radar block's base at which polygons are drawn. */
    private static final float RENDER_HEIGHT = 1.05f;

    /** Radar range in blocks. */
    private static final double RADAR_RANGE = 1024.0; // blocks

    public static RadarPolygonWorldRenderer getInstance() { return INSTANCE; }

    // ---- data input ----

    /** Called when a radar block is placed (exists=true) or broken (exists=false). */
    public static void updateRadarPosition(BlockPos radarPos, boolean exists) {
        if (exists) {
            knownRadarPositions.add(radarPos);
        } else {
            knownRadarPositions.remove(radarPos);
            // Breaking a radar drops its polygons too, so a removed block leaves no outline
            // behind.
            radarPolygons.remove(radarPos);
        }
    }

    /** Called when the server sends polygon data for a radar. */
    public static void updatePolygons(BlockPos radarPos, List<AlertPolygon> polygons) {
        WXMCDebugLogger.debug("[RENDERER] updatePolygons: radarPos={}, count={}",
                radarPos, polygons != null ? polygons.size() : 0);
        // Null and empty lists both mean "no active alerts" and clear the entry instead of storing
        // an empty list.
        if (polygons == null || polygons.isEmpty()) {
            radarPolygons.remove(radarPos);
            WXMCDebugLogger.debug("[RENDERER] Cleared polygons for radar at {}", radarPos);
        } else {
            // A copy is stored so later changes to the caller's list cannot alter what is being
            // drawn.
            radarPolygons.put(radarPos, new ArrayList<>(polygons));
            WXMCDebugLogger.debug("[RENDERER] Stored {} polygons for radar at {}", polygons.size(), radarPos);
        }
        // A radar that receives polygons is registered even if no placement update was seen; an
        // empty update leaves registration unchanged.
        if (polygons != null && !polygons.isEmpty()) {
            knownRadarPositions.add(radarPos);
        }
        WXMCDebugLogger.debug("[RENDERER] Total state: {} radars, {} total polygons",
                knownRadarPositions.size(), getPolygonCount());
    }

    /** Clear all rendering state. */
    public static void clearAll() {
        radarPolygons.clear();
        knownRadarPositions.clear();
    }

    public static int getRadarCount() { return knownRadarPositions.size(); }
    public static int getPolygonCount() {
        return radarPolygons.values().stream().mapToInt(List::size).sum();
    }

    // ---- rendering ----

    private static int frameCounter = 0;
    /**
     * Render all polygon outlines as semi-transparent quads using POSITION_COLOR vertex format.
     */
    @SubscribeEvent
    public void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing after translucent blocks lets the overlay blend over water and glass instead of
        // being covered by them.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        frameCounter++;
        // Counts rendered frames, not time; 300 frames is 5 seconds only at 60 fps.
        if (frameCounter >= 300) {  // Every 5 seconds at 60fps
            frameCounter = 0;
            WXMCDebugLogger.debug("[RENDER] Status: {} known radars, {} total polygons, map size={}",
                    knownRadarPositions.size(), getPolygonCount(), radarPolygons.size());
        }

        if (radarPolygons.isEmpty() || !Config.SHOW_RADAR_POLYGONS.get()) return;

        Minecraft mc = Minecraft.getInstance();
        Camera camera = event.getCamera();
        PoseStack poseStack = event.getPoseStack();
        double camX = camera.getPosition().x;
        double camY = camera.getPosition().y;
        double camZ = camera.getPosition().z;

        // Set up render state: blended colors, depth testing, no light applied
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.enableDepthTest();
        // 515 is GL_LEQUAL, so fragments at equal depth still pass and terrain in front hides the
        // quads.
        RenderSystem.depthFunc(515); // LEQUAL - allow reading of terrain depth buffer
        // Depth writes are off so overlapping translucent quads do not hide each other.
        RenderSystem.depthMask(false); // Don't write depth to buffer (semi-transparent overlay)
        // Culling stays on and both windings are emitted, so each edge shows once from above and
        // once from below, never blended twice.
        RenderSystem.enableCull();

        Tesselator tess = Tesselator.getInstance();
        BufferBuilder buf = tess.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        // Build quads for all polygons
        for (Map.Entry<BlockPos, List<AlertPolygon>> entry : radarPolygons.entrySet()) {
            BlockPos radarPos = entry.getKey();
            List<AlertPolygon> polygons = entry.getValue();
            if (polygons == null || polygons.isEmpty()) continue;

            // Positions are made camera-relative here, because the vertices go straight to the
            // buffer without the pose stack.
            double worldX = radarPos.getX() + 0.5 - camX;
            double worldY = radarPos.getY() + RENDER_HEIGHT - camY;
            double worldZ = radarPos.getZ() + 0.5 - camZ;

            for (AlertPolygon poly : polygons) {
                // One bad polygon is logged and skipped so the rest of the frame still draws.
                try {
                    renderPolygon(buf, poly, worldX, worldY, worldZ);
                } catch (Exception e) {
                    WXMCWeatherAddon.LOGGER.warn("Failed to render polygon for storm {}: {}", poly.stormId, e.getMessage());
                }
            }
        }

        // Build and draw all quads
        MeshData mesh = buf.build();
        // No edges may have been added, in which case nothing is uploaded.
        if (mesh != null) {
            poseStack.pushPose();
            poseStack.last().pose();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            BufferUploader.drawWithShader(mesh);
            poseStack.popPose();
        }

        // Restore render state
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
    }

    /**
     * Render a single polygon as a four-cornered outline.
     *
     * Storm type 0 is drawn as a trapezoid, all other types as a rectangle, with each edge
     * expanded to the configured line width.
     */
    private void renderPolygon(BufferBuilder buf, AlertPolygon poly, double baseX, double baseY, double baseZ) {
        // Calculate world coordinates
        double offsetX = (poly.centerX - 0.5) * 2.0;
        // Maps a 0..1 center to -1..+1 blocks around the radar: centerX 0.75 gives an offset of
        // +0.5.
        double offsetZ = (poly.centerZ - 0.5) * 2.0;
        float worldX = (float) (baseX + offsetX);
        float worldY = (float) baseY;
        float worldZ = (float) (baseZ + offsetZ);

        // Floor of 0.05 keeps tiny or zero sizes from collapsing the shape to a point.
        float halfW = Math.max(poly.halfWidth, 0.05f);
        float halfH = Math.max(poly.halfHeight, 0.05f);

        // Build corner positions
        float rotationRad = (float) Math.toRadians(poly.rotationDeg + 180.0f);
        float cos = (float) Math.cos(rotationRad);
        float sin = (float) Math.sin(rotationRad);

        Vector3f[] corners = new Vector3f[4];
        if (poly.stormType == 0) {
            // Type 0: trapezoid, narrower at the -Z end than at the +Z end
            float trapFactor = 0.36f;
            float frontHW = halfW * (1.0f - trapFactor);
            float backHW = halfW * (1.0f + trapFactor);

            corners[0] = rotatePoint(-frontHW, -halfH, cos, sin, worldX, worldY, worldZ);
            corners[1] = rotatePoint(frontHW, -halfH, cos, sin, worldX, worldY, worldZ);
            corners[2] = rotatePoint(backHW, halfH, cos, sin, worldX, worldY, worldZ);
            corners[3] = rotatePoint(-backHW, halfH, cos, sin, worldX, worldY, worldZ);
        } else {
            // Other types: rectangle rotated by rotationDeg + 90°
            float rot90 = (float) Math.toRadians(poly.rotationDeg + 90.0f);
            float cos90 = (float) Math.cos(rot90);
            float sin90 = (float) Math.sin(rot90);

            corners[0] = rotatePoint(-halfW, -halfH, cos90, sin90, worldX, worldY, worldZ);
            corners[1] = rotatePoint(halfW, -halfH, cos90, sin90, worldX, worldY, worldZ);
            corners[2] = rotatePoint(halfW, halfH, cos90, sin90, worldX, worldY, worldZ);
            corners[3] = rotatePoint(-halfW, halfH, cos90, sin90, worldX, worldY, worldZ);
        }

        // Get color
        float[] color = getPolygonColor(poly);

        // Render quad: 4 corners + closing edge
        renderPolygonOutline(buf, corners, color[0], color[1], color[2], color[3]);
    }

    /**
     * Rotate a point around origin and apply world offset.
     */
    private Vector3f rotatePoint(float x, float z, float cos, float sin, float offsetX, float offsetY, float offsetZ) {
        // Standard 2D rotation in the X/Z plane; Y stays at the render height.
        float rotX = x * cos - z * sin;
        float rotZ = x * sin + z * cos;
        return new Vector3f(rotX + offsetX, offsetY, rotZ + offsetZ);
    }

    /**
     * Get color for a polygon based on warning level.
     */
    private float[] getPolygonColor(AlertPolygon poly) {
        WarningLevel level = poly.getWarningLevel();

        int color;
        switch (level) {
            case TOR_EMERGENCY:
                color = ClientConfig.getTorEmergencyColor();
                break;
            case TOR_PDS:
                color = ClientConfig.getTorPdsColor();
                break;
            case TOR_CONFIRMED:
                color = ClientConfig.getTorConfirmedColor();
                break;
            case TOR_INDICATED:
                color = ClientConfig.getTorIndicatedColor();
                break;
            case SVR_DESTRUCTIVE:
                color = ClientConfig.getSvrDestructiveColor();
                break;
            case SVR_PDS:
                color = ClientConfig.getSvrPdsColor();
                break;
            case SVR_WARNING:
                color = ClientConfig.getSvrWarningColor();
                break;
            case STATEMENT:
                color = ClientConfig.getStatementColor();
                break;
            default:
                // Levels without a configurable color fall back to the level's own color.
                color = level.getColor();
                break;
        }

        // Reads color as 0xRRGGBB; any alpha bits are ignored and opacity comes from config
        // instead.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        float a = ClientConfig.getPolygonOpacity();

        return new float[]{ r, g, b, a };
    }

    /**
     * Render the four edges of the polygon (including the closing edge) as quads
     * of fixed world-space width.
     */
    private void renderPolygonOutline(BufferBuilder buf, Vector3f[] corners, float r, float g, float b, float a) {
        // Each straight edge is expanded perpendicular to its own axis, so horizontal
        // and vertical edges are equally thick (unlike camera-relative billboarding).
        float lineWidth = ClientConfig.getPolygonLineWidth(); // world-space quad width in blocks

        for (int i = 0; i < 4; i++) {
            Vector3f start = corners[i];
            // Modulo wraps corner 3 back to corner 0, closing the shape.
            Vector3f end = corners[(i + 1) % 4]; // closes rectangle

            float dx = end.x - start.x;
            float dz = end.z - start.z;
            float length = (float) Math.sqrt(dx * dx + dz * dz);
            // Degenerate edges have no direction, and normalizing them would divide by zero.
            if (length < 1e-5) continue;

            // Unit direction along edge
            float invLength = 1.0f / length;
            float dirX = dx * invLength;
            float dirZ = dz * invLength;

            // Perpendicular in the horizontal plane (90° rotation of direction)
            float perpX =  -dirZ * lineWidth;
            // The offset is applied on both sides, so the drawn band is 2 × lineWidth wide in
            // total.
            float perpZ =   dirX * lineWidth;

            // Extend each edge slightly past the corner so adjacent quads fully overlap at joints
            float extension = lineWidth / 2f;
            Vector3f extStart = new Vector3f(start.x - dirX * extension, start.y, start.z - dirZ * extension);
            Vector3f extEnd   = new Vector3f(end.x   + dirX * extension, end.y,   end.z   + dirZ * extension);

            // First winding
            buf.addVertex(extStart.x + perpX, extStart.y, extStart.z + perpZ).setColor(r, g, b, a);
            buf.addVertex(extEnd.x   + perpX, extEnd.y,   extEnd.z   + perpZ).setColor(r, g, b, a);
            buf.addVertex(extEnd.x   - perpX, extEnd.y,   extEnd.z   - perpZ).setColor(r, g, b, a);
            buf.addVertex(extStart.x - perpX, extStart.y, extStart.z - perpZ).setColor(r, g, b, a);

            // Opposite winding, so the quad is drawn from both sides
            buf.addVertex(extStart.x + perpX, extStart.y, extStart.z + perpZ).setColor(r, g, b, a);
            buf.addVertex(extStart.x - perpX, extStart.y, extStart.z - perpZ).setColor(r, g, b, a);
            buf.addVertex(extEnd.x   - perpX, extEnd.y,   extEnd.z   - perpZ).setColor(r, g, b, a);
            buf.addVertex(extEnd.x   + perpX, extEnd.y,   extEnd.z   + perpZ).setColor(r, g, b, a);
        }
    }
}
