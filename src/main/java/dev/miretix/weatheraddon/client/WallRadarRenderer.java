/*
 * Each frame, render writes everything as coloured quads into one debug-quads buffer, in three
 * layers stacked a thousandth of a block apart: terrain cells, then storm dots, then polygon
 * edges. Terrain colours are worked out once per cell and kept in the block entity's terrainMap,
 * so biome lookups happen only until each cell has a colour. Storm positions are turned from world
 * blocks into 0-1 map coordinates, while polygons already come in those coordinates; local then
 * turns either into block-local X/Z.
 */
package dev.miretix.weatheraddon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.miretix.weatheraddon.Config;
import dev.miretix.weatheraddon.block.WallRadarBlockEntity;
import dev.miretix.weatheraddon.warnings.AlertPolygon;
import dev.miretix.weatheraddon.warnings.AlertPolygonManager;
import dev.protomanly.pmweather.weather.Storm;

import java.awt.Color;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * Draws the wall radar's display as a flat map just above the block's top face: terrain coloured
 * from the sampled biomes, the storms the block entity fetched as white dots, and the alert
 * polygons kept at its position as outlines. The map spans the 2048-block radius the polygons
 * are normalised to, drawn over the same 2 by 2 blocks around the block's center as
 * RadarPolygonWorldRenderer uses, so a polygon's 0-1 coordinates map straight onto it.
 */
@OnlyIn(Dist.CLIENT)
public class WallRadarRenderer implements BlockEntityRenderer<WallRadarBlockEntity> {
    /**
     * Half the map's width in world blocks, measured from the radar block's center; the map covers
     * 4096 blocks edge to edge.
     */
    private static final double RADAR_RANGE = 2048.0;
    /**
     * Cells per map side, 16 by 16 in all; with 4096 blocks across, each cell stands for 256
     * blocks.
     */
    private static final int TERRAIN_CELLS = 16;
    /**
     * Just above the block's top face so the map does not z-fight with it; storm dots and polygon
     * edges sit a further 0.001 and 0.002 higher so each layer draws over the one below.
     */
    private static final float FACE_Y = 1.001f;
    /** Block-local X/Z of the map's 0 edge, and the map's size in blocks. */
    private static final float MAP_ORIGIN = -0.5f;
    /**
     * With MAP_ORIGIN at -0.5 the map runs from -0.5 to 1.5 in block-local X and Z, so map
     * coordinate 0.5 lands on the block's center at 0.5.
     */
    private static final float MAP_SIZE = 2.0f;
    private static final float LINE_WIDTH = 0.02f;
    private static final float STORM_DOT = 0.03f;

    public WallRadarRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(WallRadarBlockEntity be, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        Matrix4f pose = poseStack.last().pose();
        VertexConsumer buffer = buffers.getBuffer(RenderType.debugQuads());
        BlockPos radarPos = be.getBlockPos();

        // Terrain: one cell per 256 blocks, coloured once from the nearest biome sample.
        float cell = 1.0f / TERRAIN_CELLS;
        for (int i = 0; i < TERRAIN_CELLS; i++) {
            for (int j = 0; j < TERRAIN_CELLS; j++) {
                // A cell whose biome is not known yet comes back null and is left undrawn, so the
                // map fills in as samples arrive.
                Color color = terrainColor(be, radarPos, i, j);
                if (color != null) {
                    quad(buffer, pose, local(i * cell), local(j * cell), local((i + 1) * cell), local((j + 1) * cell), FACE_Y,
                            color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, 1.0f);
                }
            }
        }

        // Storms
        for (Object object : be.storms) {
            if (object instanceof Storm storm && storm.position != null) {
                // The world offset from the block's center is divided by the map's full width and
                // shifted by 0.5: a storm 1024 blocks east of the radar gives u = 0.5 + 1024/4096
                // = 0.75, which local turns into block-local X 1.0.
                float u = (float) (0.5 + (storm.position.x - (radarPos.getX() + 0.5)) / (2 * RADAR_RANGE));
                float v = (float) (0.5 + (storm.position.z - (radarPos.getZ() + 0.5)) / (2 * RADAR_RANGE));
                // Storms more than RADAR_RANGE away on either axis fall outside 0-1 and are not
                // drawn.
                if (u >= 0 && u <= 1 && v >= 0 && v <= 1) {
                    float x = local(u);
                    float z = local(v);
                    quad(buffer, pose, x - STORM_DOT, z - STORM_DOT, x + STORM_DOT, z + STORM_DOT, FACE_Y + 0.001f,
                            1f, 1f, 1f, 1f);
                }
            }
        }

        // Only the polygon layer depends on this option; terrain and storms are already in the
        // buffer when it returns.
        if (!Config.SHOW_RADAR_POLYGONS.get()) {
            return;
        }
        // Alert polygons: rotated rectangles, the rotation as TornadoSirenMixin's inside test uses it.
        for (AlertPolygon polygon : AlertPolygonManager.getPolygonsAt(radarPos)) {
            int rgb = polygon.getWarningLevel().getColor();
            float r = ((rgb >> 16) & 0xFF) / 255f;
            float g = ((rgb >> 8) & 0xFF) / 255f;
            float b = (rgb & 0xFF) / 255f;
            double rad = Math.toRadians(polygon.rotationDeg);
            double cos = Math.cos(rad);
            double sin = Math.sin(rad);
            float[][] corners = new float[4][];
            // Corners of the unrotated rectangle relative to its center, in map units, listed in
            // order round the rectangle so that neighbouring entries share an edge.
            double[][] offsets = {
                {-polygon.halfWidth, -polygon.halfHeight}, {polygon.halfWidth, -polygon.halfHeight},
                {polygon.halfWidth, polygon.halfHeight}, {-polygon.halfWidth, polygon.halfHeight}};
            for (int k = 0; k < 4; k++) {
                // Each offset is rotated by rotationDeg about the polygon's center before being
                // moved into block-local space; at 90 degrees the offset (halfWidth, 0) becomes
                // (0, halfWidth).
                corners[k] = new float[] {
                    local((float) (polygon.centerX + offsets[k][0] * cos - offsets[k][1] * sin)),
                    local((float) (polygon.centerZ + offsets[k][0] * sin + offsets[k][1] * cos))};
            }
            for (int k = 0; k < 4; k++) {
                line(buffer, pose, corners[k], corners[(k + 1) % 4], FACE_Y + 0.002f, r, g, b);
            }
        }
    }

    /**
     * Colour of terrain cell (i, j), cached in the block entity's terrainMap; null until the
     * block entity has biome samples.
     */
    private static Color terrainColor(WallRadarBlockEntity be, BlockPos radarPos, int i, int j) {
        // Packs i into the high 32 bits and j into the low ones; both are 0-15, so no two cells
        // share a key, e.g. cell (3, 5) gets 3 * 2^32 + 5.
        long key = ((long) i << 32) | j;
        Color cached = be.terrainMap.get(key);
        if (cached != null) {
            return cached;
        }
        // step is 256 blocks and each sample sits at its cell's center, so cell 0 samples 2048 -
        // 128 = 1920 blocks toward negative X or Z from the radar.
        double step = 2 * RADAR_RANGE / TERRAIN_CELLS;
        BlockPos samplePos = radarPos.offset((int) (-RADAR_RANGE + (i + 0.5) * step), 0,
                (int) (-RADAR_RANGE + (j + 0.5) * step));
        Holder<Biome> biome = be.getNearestBiome(samplePos);
        // A missing biome is not cached, so the cell is looked up again on the next frame.
        if (biome == null) {
            return null;
        }
        Color color = biomeColor(biome.getRegisteredName());
        be.terrainMap.put(key, color);
        return color;
    }

    /** Block-local coordinate of map coordinate u (0-1). */
    private static float local(float u) {
        return MAP_ORIGIN + MAP_SIZE * u;
    }

    /**
     * A plain map colour from the biome's name.
     */
    private static Color biomeColor(String name) {
        // The tests run in this order and the first match wins, so a frozen ocean is drawn as
        // water and a snowy beach as snow; a name matching none of them gets the grassland green.
        if (name.contains("ocean") || name.contains("river")) return new Color(40, 70, 160);
        if (name.contains("frozen") || name.contains("snow") || name.contains("ice")) return new Color(230, 235, 240);
        if (name.contains("desert") || name.contains("beach") || name.contains("badlands")) return new Color(215, 195, 130);
        if (name.contains("peak") || name.contains("mountain") || name.contains("hills") || name.contains("stony")) return new Color(130, 130, 130);
        if (name.contains("swamp")) return new Color(70, 90, 50);
        return new Color(80, 140, 60);
    }

    private static void line(VertexConsumer buffer, Matrix4f pose, float[] from, float[] to, float y,
                             float r, float g, float b) {
        float dx = to[0] - from[0];
        float dz = to[1] - from[1];
        float length = (float) Math.sqrt(dx * dx + dz * dz);
        // A zero-length edge has no direction for the perpendicular below, and dividing by its
        // length would give NaN, so it is skipped.
        if (length < 1e-6f) {
            return;
        }
        // (px, pz) is the edge direction turned a quarter turn and scaled to half the line width;
        // an edge along +X gives (0, 0.01), so the band spans 0.01 either side in Z.
        float px = -dz / length * LINE_WIDTH / 2;
        float pz = dx / length * LINE_WIDTH / 2;
        buffer.addVertex(pose, from[0] + px, y, from[1] + pz).setColor(r, g, b, 1f);
        buffer.addVertex(pose, to[0] + px, y, to[1] + pz).setColor(r, g, b, 1f);
        buffer.addVertex(pose, to[0] - px, y, to[1] - pz).setColor(r, g, b, 1f);
        buffer.addVertex(pose, from[0] - px, y, from[1] - pz).setColor(r, g, b, 1f);
    }

    private static void quad(VertexConsumer buffer, Matrix4f pose, float x1, float z1, float x2, float z2, float y,
                             float r, float g, float b, float a) {
        buffer.addVertex(pose, x1, y, z1).setColor(r, g, b, a);
        buffer.addVertex(pose, x1, y, z2).setColor(r, g, b, a);
        buffer.addVertex(pose, x2, y, z2).setColor(r, g, b, a);
        buffer.addVertex(pose, x2, y, z1).setColor(r, g, b, a);
    }
}
