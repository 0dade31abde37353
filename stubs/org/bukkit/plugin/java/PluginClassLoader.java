// Stand-in for the Bukkit API's org.bukkit.plugin.java.PluginClassLoader (plain, for this mod's launcher).
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;

/**
 * A plugin's own class loader: it defines the classes of the plugin's package itself (as from the
 * plugin jar) and asks the server's loader for the rest.
 */
public class PluginClassLoader extends ClassLoader {
    private final String pluginPackage;

    /** A loader for the plugin whose main class is {@code mainClass}: its package and subpackages are its own. */
    public PluginClassLoader(String mainClass, ClassLoader parent) {
        super(parent);
        this.pluginPackage = mainClass.substring(0, mainClass.lastIndexOf('.') + 1);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.startsWith(pluginPackage)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                loaded = findClass(name);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            byte[] bytes = in.readAllBytes();
            return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
