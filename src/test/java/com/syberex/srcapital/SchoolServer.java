package com.syberex.srcapital;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs stubs/school_server.py, the school server's stand-in, on the port that the startURL string
 * names, with its own copy of stubs/school.json, and waits for the app's answers on the main
 * looper.
 */
public final class SchoolServer implements AutoCloseable {

    public static final int PORT = 8765;
    public final File data;
    private final Process process;

    public SchoolServer() throws Exception {
        data = File.createTempFile("school", ".json");
        data.deleteOnExit();
        Files.copy(new File("stubs/school.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        process = new ProcessBuilder("python3", "stubs/school_server.py", String.valueOf(PORT), data.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        if (line == null || !line.startsWith("serving")) {
            process.destroy();
            throw new IllegalStateException("the stand-in server did not start: " + line);
        }
    }

    /** The data file as it is now, for a test to read or edit. */
    public String read() throws Exception {
        return new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
    }

    public void write(String json) throws Exception {
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
