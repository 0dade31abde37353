package dev.miretix.weatheraddon.mixin;

import dev.protomanly.pmweather.block.entity.TornadoSirenBlockEntity;
import dev.protomanly.pmweather.sound.ModSounds;
import dev.miretix.weatheraddon.warnings.AlertPolygon;
import dev.miretix.weatheraddon.warnings.AlertPolygonManager;
import dev.miretix.weatheraddon.warnings.WarningLevel;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin for TornadoSirenBlockEntity.
 * Replaces tick() so the siren sounds only when it is inside an active tornado warning polygon.
 */
@Mixin(value = TornadoSirenBlockEntity.class, remap = false)
public class TornadoSirenMixin {

    @Shadow private long lastSirenSound;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void wxmc$tickWithPolygonCheck(Level level, BlockPos blockPos, BlockState blockState, CallbackInfo ci) {
        // Cancelling at HEAD means the original tick body never runs; every siren behaviour has to
        // live in this method.
        ci.cancel(); // Cancel original method

        // Runs at most once per 20 game ticks, and only on the client, where the sound is played
        // locally; the server side does nothing.
        if (level.getGameTime() % 20L != 0L || !level.isClientSide()) return;
        // lastSirenSound holds a wall-clock deadline in milliseconds, not a tick count, so the
        // cooldown keeps running while the game is paused or lagging.
        if (System.currentTimeMillis() <= this.lastSirenSound) return;

        // Check if siren is inside any tornado warning polygon
        if (wxmc$isInsideTornadoWarning(blockPos)) {
            // Locks the siren out for 56 seconds after each start so a new sound does not overlap
            // one that is still playing.
            this.lastSirenSound = System.currentTimeMillis() + (1000 * 56);
            float volume = wxmc$getPMWeatherSirenVolume(); // Read user's config setting
            ModSounds.playBlockSound(level, blockState, blockPos, ModSounds.SIREN.value(), volume, 1.0f, 120.0f);
        }
    }

    /**
     * Check if the siren's block position is inside any active tornado warning polygon.
     * Converts blockPos to normalized coordinates for each tracked radar, then
     * applies rotated rectangle point-in-polygon (with 1.1x scale-up).
     */
    @Unique
    private boolean wxmc$isInsideTornadoWarning(BlockPos sirenPos) {
        // Reads the tracked radars fresh on each check, so a siren stops being retriggered once
        // its polygons are gone.
        Set<BlockPos> radars = AlertPolygonManager.getTrackedRadars();
        if (radars.isEmpty()) return false;

        double sirenX = sirenPos.getX() + 0.5;
        double sirenZ = sirenPos.getZ() + 0.5;
        // Must match the range the polygons were normalised with. For example, a siren 1024 blocks
        // east of a radar maps to normX = 0.5 + 1024/4096 = 0.75.
        double radarRange = 2048.0;

        for (BlockPos radarPos : radars) {
            Collection<AlertPolygon> polygons = AlertPolygonManager.getPolygonsAt(radarPos);
            // A radar with no polygons contributes nothing, so its coordinate conversion is
            // skipped.
            if (polygons.isEmpty()) continue;

            double radarCenterX = radarPos.getX() + 0.5;
            double radarCenterZ = radarPos.getZ() + 0.5;

            // Convert siren world position to normalized coordinates (0-1 range)
            double normX = 0.5 + (sirenX - radarCenterX) / (2.0 * radarRange);
            double normZ = 0.5 + (sirenZ - radarCenterZ) / (2.0 * radarRange);

            for (AlertPolygon polygon : polygons) {
                WarningLevel warningLevel = polygon.getWarningLevel();
                // Watch-level or other non-tornado polygons never sound a siren.
                if (!warningLevel.isTornadoWarning()) continue;

                // Apply rotated rectangle point-in-polygon with 1.1x scale
                if (wxmc$isPointInRotatedRect(normX, normZ,
                    polygon.centerX, polygon.centerZ,
                    polygon.halfWidth, polygon.halfHeight,
                    polygon.rotationDeg)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Standard rotated rectangle point-in-polygon test.
     * Uses a 1.1x scale as a detection buffer.
     */
    @Unique
    private boolean wxmc$isPointInRotatedRect(double px, double pz, double cx, double cz,
                                              float halfW, float halfH, float rotationDeg) {
        double dx = px - cx;
        double dz = pz - cz;

        // The angle is negated to rotate the point back into the rectangle's unrotated frame
        // before the axis-aligned test.
        double rad = Math.toRadians(-rotationDeg);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);

        double localX = dx * cos - dz * sin;
        double localZ = dx * sin + dz * cos;

        // The 1.1 factor widens each half-extent by 10%, so a point just outside the drawn edge
        // still counts as inside.
        float marginW = halfW * 1.1f;
        float marginH = halfH * 1.1f;

        return Math.abs(localX) <= marginW && Math.abs(localZ) <= marginH;
    }

    /**
     * Read PMWeather's user-configurable siren volume from ClientConfig.
     * Returns 1.0f if PMWeather's ClientConfig is not accessible.
     */
    @Unique
    private float wxmc$getPMWeatherSirenVolume() {
        try {
            // The class is looked up by name so this mixin does not link against ClientConfig
            // directly. Any failure, including a missing class or field or a non-Number value,
            // falls back to 1.0.
            Class<?> clientConfig = Class.forName("dev.protomanly.pmweather.config.ClientConfig");
            Field volumeField = clientConfig.getField("sirenVolume");
            return ((Number) volumeField.get(null)).floatValue();
        } catch (Exception e) {
            // Fall back to default volume if reflection fails
            return 1.0f;
        }
    }
}
