package dev.miretix.weatheraddon;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

/** Tests look inside the game through its own class loader, so they call its members by name. */
public final class Reflection {
    private Reflection() {}

    /** Calls a public method by name and argument count (static when {@code target} is a Class). */
    public static Object call(Object target, String name, Object... args) throws Exception {
        // A Class target is searched for a static method; anything else by its runtime class. Only
        // public methods, inherited ones included, are found.
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        for (Method method : type.getMethods()) {
            // Only the name and argument count are matched, so the first overload of that arity
            // wins. Arguments of the wrong type make invoke throw.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return method.invoke(target instanceof Class<?> ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Runs a command from a source through the server's dispatcher; returns what it printed. */
    public static String perform(Object server, Object source, String command) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured only while the command runs. The finally block restores System.out
        // even when the command throws.
        System.setOut(new PrintStream(printed, true));
        try {
            call(call(server, "getCommands"), "performPrefixedCommand", source, command);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }
}
