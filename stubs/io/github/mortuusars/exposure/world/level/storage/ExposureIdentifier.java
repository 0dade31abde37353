// Stand-in for the Exposure mod's io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier (plain, for this mod's build and launcher).
package io.github.mortuusars.exposure.world.level.storage;

/**
 * Names a stored exposure by its id.
 */
public record ExposureIdentifier(String id) {

    /** The identifier of the exposure with {@code id}. */
    public static ExposureIdentifier id(String id) {
        return new ExposureIdentifier(id);
    }
}
