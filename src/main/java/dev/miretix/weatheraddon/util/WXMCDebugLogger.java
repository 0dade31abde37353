/*
 * Queues formatted log lines in memory and writes them to a log file from a daemon thread, so
 * callers never write to disk themselves. init creates the logs directory, rotates an oversized
 * file, opens the file for appending and starts the writer thread. log drops messages while
 * running is false, which is before init and after shutdown. shutdown clears running, interrupts
 * the writer and waits briefly for it, then drains the rest of the queue on the calling thread
 * before closing the file. Warnings and errors also go to the addon's main logger.
 */
package dev.miretix.weatheraddon.util;

import dev.miretix.weatheraddon.WXMCWeatherAddon;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Custom debug logger for WXMC Weather Addon.
 * Writes to logs/wxmc-debug.log with file rotation support.
 */
public class WXMCDebugLogger {

    private static final String LOG_FILE = "logs/wxmc-debug.log";
    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private static final int MAX_FILE_SIZE_MB = 10;
    private static final int MAX_BACKUP_FILES = 3;

    private static final BlockingQueue<String> logQueue = new LinkedBlockingQueue<>();
    private static volatile boolean running = false;
    private static Thread writerThread;
    private static PrintWriter writer;

    /**
     * Initialize the logger. Must be called during mod setup.
     */
    public static synchronized void init() {
        // Later calls are ignored, so only one writer thread and one open file exist.
        if (running) return;

        try {
            // Ensure logs directory exists
            Path logsDir = Paths.get("logs");
            if (!Files.exists(logsDir)) {
                Files.createDirectories(logsDir);
            }

            // Rotate old logs if needed
            rotateLogIfNeeded();

            // Open log file
            writer = new PrintWriter(new BufferedWriter(new FileWriter(LOG_FILE, true)), true);
            // running must be true before the thread starts, or writerLoop's loop condition fails
            // at once and the thread exits; the banner info calls below also need it, since log
            // drops everything while it is false.
            running = true;

            // Start background writer thread
            writerThread = new Thread(WXMCDebugLogger::writerLoop, "WXMC-DebugLogger");
            // As a daemon, the thread does not keep the JVM alive if shutdown is never called, but
            // any lines still queued then are lost.
            writerThread.setDaemon(true);
            writerThread.start();

            info("=".repeat(60));
            info("WXMC Debug Logger initialized - " + LocalDateTime.now().format(TIMESTAMP_FORMAT));
            info("=".repeat(60));

        } catch (IOException e) {
            // On failure running stays false, so later messages never reach the file; warn and
            // error still reach the main logger.
            WXMCWeatherAddon.LOGGER.warn("Failed to initialize WXMC debug logger: {}", e.getMessage());
        }
    }

    /**
     * Shutdown the logger. Should be called during mod shutdown.
     */
    public static synchronized void shutdown() {
        if (!running) return;

        // This is queued before running is cleared, because log drops everything afterwards.
        info("WXMC Debug Logger shutting down");
        running = false;

        if (writerThread != null) {
            writerThread.interrupt();
            try {
                // The wait is at most one second; whatever the writer has not taken by then is
                // written below by this thread.
                writerThread.join(1000);
            } catch (InterruptedException ignored) {}
        }

        if (writer != null) {
            // Flush remaining messages
            String msg;
            while ((msg = logQueue.poll()) != null) {
                writer.println(msg);
            }
            writer.close();
            // With writer null, writerLoop discards any message it polls afterwards instead of
            // printing it.
            writer = null;
        }
    }

    /**
     * Log a debug message.
     */
    public static void debug(String message) {
        log("DEBUG", message);
    }

    /**
     * Log a debug message with arguments.
     */
    public static void debug(String format, Object... args) {
        log("DEBUG", formatMessage(format, args));
    }

    /**
     * Log an info message.
     */
    public static void info(String message) {
        log("INFO", message);
    }

    /**
     * Log an info message with arguments.
     */
    public static void info(String format, Object... args) {
        log("INFO", formatMessage(format, args));
    }

    /**
     * Log a warning message.
     */
    public static void warn(String message) {
        log("WARN", message);
        WXMCWeatherAddon.LOGGER.warn(message);
    }

    /**
     * Log a warning message with arguments.
     */
    public static void warn(String format, Object... args) {
        String msg = formatMessage(format, args);
        log("WARN", msg);
        WXMCWeatherAddon.LOGGER.warn(msg);
    }

    /**
     * Log an error message.
     */
    public static void error(String message) {
        log("ERROR", message);
        WXMCWeatherAddon.LOGGER.error(message);
    }

    /**
     * Log an error message with arguments.
     */
    public static void error(String format, Object... args) {
        String msg = formatMessage(format, args);
        log("ERROR", msg);
        WXMCWeatherAddon.LOGGER.error(msg);
    }

    /**
     * Log an error with exception.
     */
    public static void error(String message, Throwable t) {
        // If getMessage returns null, the first entry ends in "- null"; the full stack trace
        // follows as a separate entry.
        log("ERROR", message + " - " + t.getMessage());
        WXMCWeatherAddon.LOGGER.error(message, t);

        // Also log stack trace
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        log("ERROR", sw.toString());
    }

    /**
     * Internal log method.
     */
    private static void log(String level, String message) {
        if (!running) return;

        String timestamp = LocalDateTime.now().format(TIMESTAMP_FORMAT);
        String formattedMessage = String.format("[%s] [%s] [WXMC] %s", timestamp, level, message);
        // The queue has no capacity limit, so offer always succeeds and the caller never waits.
        logQueue.offer(formattedMessage);
    }

    /**
     * Format a message with arguments.
     */
    private static String formatMessage(String format, Object... args) {
        // Each argument fills the first remaining "{}", searching from the start each time. For "x
        // {} y {}" with args 1 and 2 the result is "x 1 y 2". Extra arguments are ignored and
        // unused placeholders stay as "{}". An argument whose text contains "{}" gets filled by
        // the next argument: args "{}" and 5 give "x 5 y {}".
        String result = format;
        for (Object arg : args) {
            int idx = result.indexOf("{}");
            if (idx >= 0) {
                result = result.substring(0, idx) + arg + result.substring(idx + 2);
            }
        }
        return result;
    }

    /**
     * Background writer loop.
     */
    private static void writerLoop() {
        while (running || !logQueue.isEmpty()) {
            try {
                // The 100 ms timeout lets the loop re-check running instead of blocking forever on
                // an empty queue.
                String message = logQueue.poll(100, TimeUnit.MILLISECONDS);
                if (message != null && writer != null) {
                    writer.println(message);
                }
            } catch (InterruptedException e) {
                // An interrupt that arrives while running is still true is ignored, and polling
                // resumes.
                if (!running) break;
            }
        }
    }

    /**
     * Rotate log file if it exceeds max size.
     */
    private static void rotateLogIfNeeded() {
        try {
            Path logPath = Paths.get(LOG_FILE);
            if (!Files.exists(logPath)) return;

            long sizeBytes = Files.size(logPath);
            // Integer division rounds down, so a 10.9 MB file counts as 10 and is rotated, while a
            // 9.99 MB file counts as 9 and is not. Rotation only happens in init, so the file can
            // grow past the limit during a session.
            long sizeMB = sizeBytes / (1024 * 1024);

            if (sizeMB >= MAX_FILE_SIZE_MB) {
                // Rotate existing backups
                for (int i = MAX_BACKUP_FILES; i >= 1; i--) {
                    Path older = Paths.get(LOG_FILE + "." + i);
                    Path newer = Paths.get(LOG_FILE + "." + (i + 1));
                    if (Files.exists(older)) {
                        if (i == MAX_BACKUP_FILES) {
                            Files.delete(older);
                        } else {
                            Files.move(older, newer, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }

                // Rotate current to .1
                Files.move(logPath, Paths.get(LOG_FILE + ".1"), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException ignored) {
            // Best effort rotation
        }
    }
}
