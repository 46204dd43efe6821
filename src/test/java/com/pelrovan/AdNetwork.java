package com.pelrovan;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.AdServer;

/** The ad network stand-in on a free port, with the JVM's proxy settings pointing at it. */
public class AdNetwork {
    static File folder;
    static ByteArrayOutputStream log = new ByteArrayOutputStream();

    /** Starts the stand-in once; each call empties its folder but for the report endpoints. */
    public static void reset() throws Exception {
        if (folder == null) {
            folder = Files.createTempDirectory("ads").toFile();
            int port = AdServer.start(0, folder, new PrintStream(log, true, "UTF-8")).getAddress().getPort();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + port);
        }
        drain();
        for (File f : Files.walk(folder.toPath()).map(p -> p.toFile()).toArray(File[]::new))
            if (f.isFile())
                f.delete();
        for (String report : new String[] { "savi", "saci", "alavi", "alaci", "pbaci", "le" })
            serve("ads.svc/" + report, "");
        log.reset();
    }

    public static void serve(String path, String body) throws Exception {
        serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void serve(String path, byte[] body) throws Exception {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    public static byte[] picture() throws Exception {
        return Files.readAllBytes(new File("stubs/sample/img/splash.png").toPath());
    }

    /** The requests the stand-in got, a line each. */
    public static String requests() {
        return new String(log.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The first request to the path, "" when none came. */
    public static String request(String path) {
        for (String line : requests().split("\n"))
            if (line.contains(path))
                return line;
        return "";
    }

    /** A port where nothing listens, so that a request to it fails at once, as when the device is offline. */
    public static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Runs the main thread until the condition holds, for the tasks that run beside the serial queue. */
    public static void await(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the queued background tasks and what they post to the main thread, until none is left. */
    public static void drain() throws Exception {
        for (int i = 0; i < 4; i++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
