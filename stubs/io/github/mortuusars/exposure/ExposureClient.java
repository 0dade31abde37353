// Stand-in for the Exposure mod's io.github.mortuusars.exposure.ExposureClient (plain, for this mod's build and launcher).
package io.github.mortuusars.exposure;

import io.github.mortuusars.exposure.client.render.photograph.PhotographRenderer;

/**
 * Exposure's client side.
 */
public class ExposureClient {
    private static final PhotographRenderer PHOTOGRAPH_RENDERER = new PhotographRenderer();

    /** The renderer of photograph items. */
    public static PhotographRenderer photographRenderer() {
        return PHOTOGRAPH_RENDERER;
    }
}
