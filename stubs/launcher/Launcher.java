// Stand-in for NeoForge's game launcher (FML's bootstrap): starts the game in a class loader of its own, reads console lines, and gives tests the same start.
package launcher;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's main class and the handle tests drive. Each start makes a fresh class loader over
 * the class path entry holding META-INF/neoforge.mods.toml (the mod and the stand-ins), loading
 * those classes itself (child first), so every start has its own statics, and refusing the
 * packages of optional mods that are not installed. The java agent applies the mixins in it.
 * {@link Game} runs inside that loader on the one game thread.
 *
 * <p>Options: {@code --gamedir DIR} (default the working directory; configs in DIR/config), {@code --world DIR}
 * (default DIR/world), {@code --name NAME} (default Dev), {@code --uuid UUID} (default the offline
 * UUID of the name), {@code --op LEVEL} (default 4; 0 is no operator), {@code --dedicated},
 * {@code --mods a,b} (installed optional mods: exposure, sereneseasons, luckperms, bukkit).
 */
public final class Launcher implements AutoCloseable {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final List<String> FLAGS = List.of("--dedicated");
    private static final List<String> VALUED = List.of("--gamedir", "--world", "--name", "--uuid", "--op", "--mods");
    /** Package prefixes of each optional mod or plugin, refused while it is not installed. */
    private static final Map<String, List<String>> OPTIONAL = Map.of(
            "exposure", List.of("io.github.mortuusars.exposure."),
            "sereneseasons", List.of("sereneseasons."),
            "luckperms", List.of("net.luckperms.", "me.lucko.luckperms."),
            "bukkit", List.of("org.bukkit.", "dev.miretix.betonquest."));

    private static Recorder recorder;

    private final GameLoader loader;
    private final Object game;

    private Launcher(GameLoader loader, Object game) {
        this.loader = loader;
        this.game = game;
    }

    /** Starts the game, runs console lines from stdin until {@code /stop} or end of input, then exits. */
    public static void main(String[] args) throws IOException {
        Launcher launcher;
        try {
            launcher = start(args);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(2);
            return;
        } catch (RuntimeException | Error e) {
            System.err.println(e);
            System.exit(1);
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && launcher.isRunning(); line = in.readLine()) {
            launcher.run(line);
        }
        launcher.stop();
        System.exit((Boolean) launcher.call("crashed") ? 1 : 0);
    }

    /**
     * Starts a game with the given options and returns once the player has logged in. A failed
     * start (such as the dedicated server's refused authentication) is thrown.
     */
    public static Launcher start(String... options) {
        Map<String, String> parsed = parse(options);
        System.setProperty("java.awt.headless", "true");
        installRecorder();
        List<String> hidden = new ArrayList<>();
        List<String> installed = List.of(parsed.getOrDefault("--mods", "").split(","));
        OPTIONAL.forEach((mod, packages) -> {
            if (!installed.contains(mod)) {
                hidden.addAll(packages);
            }
        });
        URL root = classPathEntry(MODS_TOML);
        List<URL> urls = new ArrayList<>(List.of(root));
        if (installed.contains("luckperms")) {
            // The LuckPerms API joins the game class path only when LuckPerms is installed.
            urls.add(classPathEntry("net/luckperms/api/LuckPerms.class"));
        }
        GameLoader loader = new GameLoader(urls.toArray(URL[]::new), hidden);
        try {
            Class<?> gameClass = Class.forName(Game.class.getName(), true, loader);
            Object game = gameClass.getConstructor(String.class, Map.class).newInstance(root.toString(), parsed);
            Launcher launcher = new Launcher(loader, game);
            launcher.call("start");
            return launcher;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs one console line on the game thread, lets a few ticks pass (payloads, queued client
     * work), and returns the lines printed to stdout meanwhile.
     */
    public synchronized List<String> run(String consoleLine) {
        recorder.begin();
        String text;
        try {
            call("execute", consoleLine);
            if (isRunning()) {
                call("waitTicks", 3);
            }
        } finally {
            text = recorder.end();
        }
        return text.isEmpty() ? List.of() : List.of(text.split("\\R"));
    }

    /** Waits until the game has run {@code n} more ticks. */
    public void ticks(int n) {
        call("waitTicks", n);
    }

    /** A class as the game sees it (its own loader), for tests that look inside. */
    public Class<?> gameClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader);
    }

    /** Whether the game still runs (not stopped, not crashed). */
    public boolean isRunning() {
        return (Boolean) call("isRunning");
    }

    /** Stops the game as {@code /stop} does (stopping event, saves) and waits for its thread. */
    public void stop() {
        call("stop");
    }

    @Override
    public void close() {
        stop();
    }

    private Object call(String method, Object... args) {
        try {
            for (java.lang.reflect.Method m : game.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(game, args);
                }
            }
            throw new NoSuchMethodException(method);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String[] options) {
        Map<String, String> parsed = new HashMap<>();
        for (int i = 0; i < options.length; i++) {
            if (FLAGS.contains(options[i])) {
                parsed.put(options[i], "true");
            } else if (VALUED.contains(options[i]) && i + 1 < options.length) {
                parsed.put(options[i], options[++i]);
            } else {
                throw new IllegalArgumentException("Unknown option " + options[i] + "; options: --gamedir DIR, "
                        + "--world DIR, --name NAME, --uuid UUID, --op LEVEL, --dedicated, --mods a,b");
            }
        }
        return parsed;
    }

    /** The class path entry (directory or jar) that holds a resource, such as the mod's neoforge.mods.toml. */
    private static URL classPathEntry(String resource) {
        URL found = Launcher.class.getClassLoader().getResource(resource);
        if (found == null) {
            throw new IllegalStateException("No " + resource + " on the class path");
        }
        String url = found.toString();
        try {
            return new URL(url.startsWith("jar:") ? url.substring(4, url.indexOf("!/"))
                    : url.substring(0, url.length() - resource.length()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void installRecorder() {
        if (recorder == null || System.out != recorder.stream) {
            recorder = new Recorder(System.out);
            System.setOut(recorder.stream);
        }
    }

    /**
     * Loads the mod's and the stand-ins' classes from the mods root itself, and the LuckPerms API from
     * its jar when installed (the launcher's own
     * classes, but {@link Game}, come from the parent) and refuses the hidden packages.
     */
    private static final class GameLoader extends URLClassLoader {
        private final List<String> hidden;

        GameLoader(URL[] urls, List<String> hidden) {
            super("game", urls, Launcher.class.getClassLoader());
            this.hidden = hidden;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            for (String prefix : hidden) {
                if (name.startsWith(prefix)) {
                    throw new ClassNotFoundException(name);
                }
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null && (!name.startsWith("launcher.") || name.startsWith(Game.class.getName()))) {
                    try {
                        loaded = findClass(name);
                    } catch (ClassNotFoundException e) {
                        // Not in the mods root: a library, from the parent.
                    }
                }
                if (loaded == null) {
                    loaded = getParent().loadClass(name);
                }
                if (resolve) {
                    resolveClass(loaded);
                }
                return loaded;
            }
        }
    }

    /** Passes stdout through and keeps a copy of what is printed between begin() and end(). */
    private static final class Recorder extends OutputStream {
        private final PrintStream original;
        private final PrintStream stream;
        private ByteArrayOutputStream copy;

        Recorder(PrintStream original) {
            this.original = original;
            this.stream = new PrintStream(this, true, Charset.defaultCharset());
        }

        synchronized void begin() {
            copy = new ByteArrayOutputStream();
        }

        synchronized String end() {
            String text = copy.toString(Charset.defaultCharset());
            copy = null;
            return text;
        }

        @Override
        public synchronized void write(int b) {
            original.write(b);
            if (copy != null) {
                copy.write(b);
            }
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            original.write(b, off, len);
            if (copy != null) {
                copy.write(b, off, len);
            }
        }

        @Override
        public void flush() {
            original.flush();
        }
    }
}
