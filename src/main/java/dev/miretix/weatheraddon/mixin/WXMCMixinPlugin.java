/*
 * Decides, while mixins are being configured, which of this addon's mixins get applied, so that
 * mixins aimed at optional classes are skipped when those classes are absent. onLoad runs first
 * and records in static flags whether each target class file can be found through the plugin's
 * class loader. shouldApplyMixin then maps a mixin's class-name suffix to one of those flags.
 * Mixins not named there are applied unconditionally. postApply only logs the gated mixins once
 * applied, and the remaining hooks do nothing.
 */
package dev.miretix.weatheraddon.mixin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class WXMCMixinPlugin implements IMixinConfigPlugin {

    // Conditional flags that will be true only when their respective target classes exist at runtime
    private static boolean pmweatherPresent = false;
    /**
     * Each flag stays false until onLoad sets it, and Mixin calls onLoad before any
     * shouldApplyMixin query, so the checks always see the probed values.
     */
    private static boolean radarRendererPresent = false;
    private static boolean thermodynamicEnginePresent = false;
    private static boolean soundingViewerRendererPresent = false;
    private static boolean soundingViewerBlockPresent = false;
    private static boolean exposurePresent = false;

    @Override
    public void onLoad(String mixinPackage) {
        // The paths use slashes and a .class suffix because they are looked up as class-path
        // resources, not as class names.
        String colorTablesPath = "dev/protomanly/pmweather/util/ColorTables.class";
        String radarRendererPath = "dev/protomanly/pmweather/render/RadarRenderer.class";
        String thermodynamicEnginePath = "dev/protomanly/pmweather/weather/ThermodynamicEngine.class";
        String soundingViewerRendererPath = "dev/protomanly/pmweather/render/SoundingViewerRenderer.class";
        String soundingViewerBlockPath = "dev/protomanly/pmweather/block/SoundingViewerBlock.class";
        // getResource only locates the class file and does not load the class, so probing leaves
        // the target free to be transformed later; a null result marks the class absent.
        // pmweatherPresent tests ColorTables alone and gates only ColorTablesMixin.
        pmweatherPresent = this.getClass().getClassLoader().getResource(colorTablesPath) != null;
        radarRendererPresent = this.getClass().getClassLoader().getResource(radarRendererPath) != null;
        thermodynamicEnginePresent = this.getClass().getClassLoader().getResource(thermodynamicEnginePath) != null;
        soundingViewerRendererPresent = this.getClass().getClassLoader().getResource(soundingViewerRendererPath) != null;
        soundingViewerBlockPresent = this.getClass().getClassLoader().getResource(soundingViewerBlockPath) != null;
        String photographItemPath = "io/github/mortuusars/exposure/world/item/PhotographItem.class";
        exposurePresent = this.getClass().getClassLoader().getResource(photographItemPath) != null;
        // One line per probe, so the log shows which optional targets were detected.
        System.out.println("[WXMC] MixinPlugin: PMWeather ColorTables present? " + pmweatherPresent);
        System.out.println("[WXMC] MixinPlugin: PMWeather RadarRenderer present? " + radarRendererPresent);
        System.out.println("[WXMC] MixinPlugin: PMWeather ThermodynamicEngine present? " + thermodynamicEnginePresent);
        System.out.println("[WXMC] MixinPlugin: PMWeather SoundingViewerRenderer present? " + soundingViewerRendererPresent);
        System.out.println("[WXMC] MixinPlugin: PMWeather SoundingViewerBlock present? " + soundingViewerBlockPresent);
        System.out.println("[WXMC] MixinPlugin: Exposure PhotographItem present? " + exposurePresent);
    }

    @Override
    public String getRefMapperConfig() {
        // Returning null leaves the refmap named in the mixin config in effect.
        return null;
    }

    /**
     * Matching is by suffix of the fully qualified mixin name, so any mixin whose name ends with
     * one of these strings, in any package, shares that flag. The first matching branch wins;
     * SoundingViewerRendererMixin does not end in RadarRendererMixin, so it reaches its own
     * branch.
     */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Apply ColorTablesMixin only if its target class was found
        if (mixinClassName.endsWith("ColorTablesMixin")) {
            System.out.println("[WXMC] MixinPlugin: shouldApplyMixin for ColorTablesMixin? " + pmweatherPresent);
            return pmweatherPresent;
        }
        // Apply RadarRendererMixin only if its target class was found
        if (mixinClassName.endsWith("RadarRendererMixin")) {
            System.out.println("[WXMC] MixinPlugin: shouldApplyMixin for RadarRendererMixin? " + radarRendererPresent);
            return radarRendererPresent;
        }
        // Apply ThermodynamicEngineMixin only if its target class was found
        if (mixinClassName.endsWith("ThermodynamicEngineMixin")) {
            System.out.println("[WXMC] MixinPlugin: shouldApplyMixin for ThermodynamicEngineMixin? " + thermodynamicEnginePresent);
            return thermodynamicEnginePresent;
        }
        if (mixinClassName.endsWith("SoundingViewerRendererMixin")) {
            System.out.println("[WXMC] MixinPlugin: shouldApplyMixin for SoundingViewerRendererMixin? " + soundingViewerRendererPresent);
            return soundingViewerRendererPresent;
        }
        if (mixinClassName.endsWith("SoundingViewerBlockMixin")) {
            System.out.println("[WXMC] MixinPlugin: shouldApplyMixin for SoundingViewerBlockMixin? " + soundingViewerBlockPresent);
            return soundingViewerBlockPresent;
        }
        if (mixinClassName.endsWith("PhotographItemMixin")) {
            System.out.println("[WXMC] MixinPlugin: shouldApplyMixin for PhotographItemMixin? " + exposurePresent);
            return exposurePresent;
        }
        // Any mixin not matched above, for example WindEngineCachingMixin or TornadoSirenMixin, is
        // applied without a presence check.
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    /**
     * Runs after a mixin has been merged into its target class; only the six gated mixins are
     * logged, which pairs each true flag printed by onLoad with a confirmation line.
     */
    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // Log when mixins are actually applied
        if (mixinClassName.endsWith("ColorTablesMixin") || mixinClassName.endsWith("RadarRendererMixin") ||
            mixinClassName.endsWith("ThermodynamicEngineMixin") ||
            mixinClassName.endsWith("SoundingViewerRendererMixin") ||
            mixinClassName.endsWith("SoundingViewerBlockMixin") ||
            mixinClassName.endsWith("PhotographItemMixin")) {
            System.out.println("[WXMC] MixinPlugin: Successfully applied " + mixinClassName + " to " + targetClassName);
        }
    }
}
