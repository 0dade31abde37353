// Stand-in for the Exposure mod's io.github.mortuusars.exposure.world.camera.frame.MutableFrame (plain, for this mod's build and launcher).
package io.github.mortuusars.exposure.world.camera.frame;

import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;

/**
 * An editable frame, made with {@link Frame#toMutable()}.
 */
public class MutableFrame {
    private ExposureIdentifier identifier;

    MutableFrame(ExposureIdentifier identifier) {
        this.identifier = identifier;
    }

    public MutableFrame setIdentifier(ExposureIdentifier identifier) {
        this.identifier = identifier;
        return this;
    }

    public Frame toImmutable() {
        return new Frame(identifier);
    }
}
