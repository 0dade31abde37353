// Stand-in for PMWeather's dev.protomanly.pmweather.weather.Storm (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.weather;

import dev.protomanly.pmweather.PMWeather;
import dev.protomanly.pmweather.config.ServerConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * One storm of a level. Types: 0 supercell, 1 squall line, 2 tropical cyclone.
 *
 * <p>A storm is created with its type, position and velocity (blocks per tick) and handed to
 * {@link WeatherHandler#addStorm}, which gives it an ID and calls {@link #initFirstTime()}. Each
 * {@link #tick()} moves it by its velocity; it builds energy, and every 100 energy it climbs a
 * stage until it reaches {@code maxStage}. At its top stage (stage 3 for a supercell, whose
 * windspeed is its tornado's) its windspeed and width grow toward {@code maxWindspeed} and
 * {@code maxWidth}. When its age reaches {@code maxAge} it is dying: it weakens stage by stage and
 * is {@code dead} once it has no energy left, after which the handler drops it.
 */
public class Storm {
    /** Windspeed (mph) from which a supercell's tornado is on the ground. */
    private static final int TOUCHDOWN_WINDSPEED = 40;

    public long ID;
    public int stormType;
    public int stage;
    public int maxStage;
    /** Energy within the current stage, 0..100. */
    public int energy;
    /** mph: the tornado's for a supercell, gusts for a squall line, eyewall winds for a cyclone. */
    public int windspeed;
    public int maxWindspeed;
    /** Blocks: tornado width for a supercell, line length for a squall line, cyclone diameter. */
    public float width;
    public int maxWidth;
    public Vec3 position;
    /** Blocks per tick. */
    public Vec3 velocity;
    public int tornadoOnGroundTicks;
    /** 0..1: how far the tornado's parent circulation has occluded (rises while it is down). */
    public float occlusion;
    public boolean dying;
    public boolean dead;
    /** Storms sent at a player keep their heading: no steering by the wind. */
    public boolean aimedAtPlayer;
    public int tickCount;
    /** Age in ticks at which the storm starts dying. */
    public int maxAge;
    public Level level;
    public WeatherHandler weatherHandler;

    /**
     * A new storm of {@code stormType} at {@code position} moving by {@code velocity} blocks per
     * tick; add it with {@link WeatherHandler#addStorm}.
     */
    public Storm(WeatherHandler weatherHandler, int stormType, Vec3 position, Vec3 velocity) {
        this.weatherHandler = weatherHandler;
        this.level = weatherHandler.getWorld();
        this.stormType = stormType;
        this.position = position;
        this.velocity = velocity;
    }

    /** Sets the storm's life span, maximum stage, windspeed and width from its type and the risk. */
    public void initFirstTime() {
        float risk = new Sounding(weatherHandler, level, position).getRisk(0);
        switch (stormType) {
            case 1 -> {
                maxStage = 2;
                maxAge = 18000;
            }
            case 2 -> {
                maxStage = 3;
                maxAge = 36000;
            }
            default -> {
                // Each stage is reached with a chance that grows with the risk.
                float climb = Math.min(0.9f, 0.3f + risk * 0.25f);
                maxStage = 0;
                while (maxStage < 3 && PMWeather.RANDOM.nextFloat() < climb) {
                    maxStage++;
                }
                maxAge = 6000 + PMWeather.RANDOM.nextInt(6000);
            }
        }
        rollIntensity(risk);
    }

    /** Rolls maxWindspeed and maxWidth again for {@code risk} (the sounding's risk when null). */
    public void recalc(Float risk) {
        rollIntensity(risk != null ? risk : new Sounding(weatherHandler, level, position).getRisk(0));
    }

    private void rollIntensity(float risk) {
        // Higher risk raises the ceiling of the windspeed roll.
        float scale = Math.max(0.2f, Math.min(1f, risk / 2f));
        switch (stormType) {
            case 1 -> {
                maxWindspeed = 40 + PMWeather.RANDOM.nextInt(1 + (int) (50 * scale));
                maxWidth = 600 + PMWeather.RANDOM.nextInt(900);
            }
            case 2 -> {
                maxWindspeed = 74 + PMWeather.RANDOM.nextInt(1 + (int) (100 * scale));
                maxWidth = 1500 + PMWeather.RANDOM.nextInt(2500);
            }
            default -> {
                maxWindspeed = 65 + PMWeather.RANDOM.nextInt(1 + (int) (135 * scale));
                float widthPerMph = 0.3f + PMWeather.RANDOM.nextFloat() * 0.7f;
                maxWidth = (int) Math.min(ServerConfig.maxTornadoWidth, 20 + maxWindspeed * widthPerMph);
            }
        }
    }

    /** One game tick: move, then grow or decay. */
    public void tick() {
        if (dead) {
            return;
        }
        tickCount++;
        position = position.add(velocity);
        if (!dying && tickCount >= maxAge) {
            dying = true;
        }
        if (dying) {
            decay();
        } else {
            grow();
        }
    }

    private boolean isSupercell() {
        return stormType != 1 && stormType != 2;
    }

    private void grow() {
        if (stage < maxStage) {
            energy++;
            if (energy >= 100) {
                stage++;
                energy = 0;
            }
            return;
        }
        energy = Math.min(100, energy + 1);
        // A supercell has wind of its own only once its tornado forms at stage 3.
        if (isSupercell() && stage < 3) {
            return;
        }
        if (windspeed < maxWindspeed) {
            windspeed++;
        }
        if (width < maxWidth) {
            width = Math.min(maxWidth, width + Math.max(1f, maxWidth / 100f));
        }
        if (isSupercell() && windspeed >= TOUCHDOWN_WINDSPEED) {
            tornadoOnGroundTicks++;
            occlusion = Math.min(1f, tornadoOnGroundTicks / 2400f);
        }
    }

    private void decay() {
        windspeed = Math.max(0, windspeed - 2);
        width = Math.max(0f, width - Math.max(1f, maxWidth / 50f));
        if (windspeed < TOUCHDOWN_WINDSPEED) {
            tornadoOnGroundTicks = 0;
        }
        energy -= 2;
        if (energy > 0) {
            return;
        }
        if (stage == 0) {
            dead = true;
            return;
        }
        stage--;
        energy = 100;
        if (isSupercell() && stage < 3) {
            // The tornado is gone with stage 3.
            windspeed = 0;
            width = 0f;
            tornadoOnGroundTicks = 0;
        }
    }

    /** Removes the storm: it is dead, and its handler drops it on the next tick. */
    public void remove() {
        dead = true;
    }

    /** Takes the state the server sent for this storm. */
    public void nbtSyncFromServer(CompoundTag tag) {
        ID = tag.getLong("id");
        stormType = tag.getInt("stormType");
        stage = tag.getInt("stage");
        maxStage = tag.getInt("maxStage");
        energy = tag.getInt("energy");
        windspeed = tag.getInt("windspeed");
        maxWindspeed = tag.getInt("maxWindspeed");
        width = tag.getFloat("width");
        maxWidth = tag.getInt("maxWidth");
        position = new Vec3(tag.getDouble("positionX"), tag.getDouble("positionY"), tag.getDouble("positionZ"));
        velocity = new Vec3(tag.getDouble("velocityX"), tag.getDouble("velocityY"), tag.getDouble("velocityZ"));
        tornadoOnGroundTicks = tag.getInt("tornadoOnGroundTicks");
        occlusion = tag.getFloat("occlusion");
        dying = tag.getBoolean("dying");
        dead = tag.getBoolean("dead");
        aimedAtPlayer = tag.getBoolean("aimedAtPlayer");
        tickCount = tag.getInt("tickCount");
    }
}
