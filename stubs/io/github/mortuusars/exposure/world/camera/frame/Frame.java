// Stand-in for the Exposure mod's io.github.mortuusars.exposure.world.camera.frame.Frame (plain, for this mod's build and launcher).
package io.github.mortuusars.exposure.world.camera.frame;

import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;

/**
 * A photo frame: which exposure it shows (null for none).
 */
public record Frame(ExposureIdentifier identifier) {
    /** The frame of no photo. */
    public static final Frame EMPTY = new Frame(null);

    /** An editable copy. */
    public MutableFrame toMutable() {
        return new MutableFrame(identifier);
    }
}
