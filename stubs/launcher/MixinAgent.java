// Stand-in for NeoForge's mod launcher (FML on ModLauncher): a java agent that boots the real Mixin library and applies the mod's mixins as classes load.
package launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Java agent ({@code -javaagent:launcher-agent.jar}) that does NeoForge's Mixin part: boots Mixin with
 * {@link LauncherMixinService}, adds each mixin config named by a {@code [[mixins]]} entry of
 * META-INF/neoforge.mods.toml, enters the DEFAULT phase and passes every class the game's loader
 * loads through the Mixin transformer.
 */
public final class MixinAgent {

    private static final Pattern CONFIG_LINE = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"");

    /**
     * Host classes that are never mixin targets: the JDK, the Mixin library with its ASM, this launcher,
     * and the test harness (Surefire, JUnit), whose stdout is not captured yet when its first classes load.
     */
    private static final String[] HOST_PREFIXES = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/", "launcher/",
        "org/apache/maven/", "org/junit/", "org/opentest4j/", "org/apiguardian/"
    };

    private static boolean started;

    private MixinAgent() {
    }

    /** Entry point when the JVM starts with {@code -javaagent}. */
    public static void premain(String args, Instrumentation inst) {
        start(inst);
    }

    /** Entry point when the agent is attached to a running JVM; classes loaded before it stay unmixed. */
    public static void agentmain(String args, Instrumentation inst) {
        start(inst);
    }

    private static synchronized void start(Instrumentation inst) {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("mixin.service", LauncherMixinService.class.getName());
        MixinBootstrap.init();
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        LauncherMixinService service = (LauncherMixinService) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new Transformer(service.createTransformer()));
    }

    /** The {@code config} values of every {@code [[mixins]]} table in each neoforge.mods.toml on the class path. */
    static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    boolean inMixins = false;
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        String trimmed = line.trim();
                        if (trimmed.startsWith("[")) {
                            inMixins = trimmed.equals("[[mixins]]");
                        } else if (inMixins) {
                            // Unlike FML, which parses the file as TOML, this matches single lines
                            // only, so a config given in single quotes, on an inline table or over
                            // several lines is not found here.
                            Matcher m = CONFIG_LINE.matcher(line);
                            if (m.find()) {
                                configs.add(m.group(1));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configs;
    }

    /**
     * Hands each class the game's loader (Launcher's "game" loader) defines to Mixin, as NeoForge mixes only its
     * game layer (so test classes in the mod's mixin package load unmixed); a failed mixin stops the JVM, as a
     * failed mixin stops the game.
     */
    private static final class Transformer implements ClassFileTransformer {

        private final IMixinTransformer mixin;

        Transformer(IMixinTransformer mixin) {
            this.mixin = mixin;
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                ProtectionDomain domain, byte[] bytes) {
            if (loader == null || !"game".equals(loader.getName()) || className == null
                    || redefined != null || isHostClass(className)) {
                return null;
            }
            try {
                String name = className.replace('/', '.');
                byte[] out = mixin.transformClassBytes(name, name, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                // The JVM would swallow the error and load the class unmixed; NeoForge crashes instead.
                t.printStackTrace();
                System.out.flush();
                System.err.flush();
                Runtime.getRuntime().halt(1);
                return null;
            }
        }

        private static boolean isHostClass(String className) {
            for (String prefix : HOST_PREFIXES) {
                if (className.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
