/*
 * Runs the test HTTP server as a separate Java process and talks to it over HTTP. start(String)
 * turns a classpath resource into a file, copying it out when it is not a plain file. start(File)
 * launches the process and reads its standard output on a daemon thread until a line beginning
 * "READY " gives the base URL. It then points the quadavan.api and quadavan.events system
 * properties at that URL. received, state and analyticsEvents query the server's /__test/ paths
 * through get, and stop clears both properties and ends the process.
 */
package com.quadavan.testsupport;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in server (stubs/server, built by Maven into target/stub-server) as its own
 * process on a free local port (or -Dquadavan.stubserver.port) with a data file, and points the SDK's default endpoints at it
 * (system properties quadavan.api / quadavan.events) until it is stopped.
 */
public final class StubServer implements AutoCloseable {
    /**
     * Owned by this object alone; stop and close are what end it.
     */
    private final Process process;
    /**
     * Taken verbatim from the READY line; each URL built here is this plus a path starting with
     * "/".
     */
    private final String baseUrl;

    private StubServer(Process process, String baseUrl) {
        this.process = process;
        this.baseUrl = baseUrl;
    }

    /** dataResource: a test resource such as "stubserver/rewards.json"; files come from its "files" dir. */
    public static StubServer start(String dataResource) throws IOException {
        URL url = StubServer.class.getClassLoader().getResource(dataResource);
        if (url == null)
            throw new IOException("no test resource " + dataResource);
        File data;
        // A "file" URL is used in place, while a resource inside a jar has no file path and is
        // copied to a temp file that is removed when the JVM exits.
        if (url.getProtocol().equals("file")) {
            data = new File(url.getPath());
        } else {
            data = File.createTempFile("stubserver", ".json");
            data.deleteOnExit();
            try (InputStream in = url.openStream()) {
                Files.copy(in, data.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return start(data);
    }

    /** The files served under /files/ come from the data file's "files" dir. */
    public static StubServer start(File dataFile) throws IOException {
        // The quadavan.stubserver.classpath property overrides the default, whose two paths are
        // relative to the working directory and joined with the platform's path separator.
        String cp = System.getProperty("quadavan.stubserver.classpath",
                "target/stub-server" + File.pathSeparator + "target/stub-server-lib/json.jar");
        List<String> cmd = new ArrayList<>();
        // Runs the server on the same Java runtime as the tests.
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(cp);
        cmd.add("stubs.StandInServer");
        cmd.add("--port");
        // Port "0" unless quadavan.stubserver.port is set; the port actually used is only learned
        // from the READY line.
        cmd.add(System.getProperty("quadavan.stubserver.port", "0"));
        cmd.add("--data");
        cmd.add(dataFile.getAbsolutePath());
        cmd.add("--exit-on-eof");
        // Standard error goes straight to the test output, while standard output is read below for
        // the READY line.
        final Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The reader drains standard output so the child cannot block on a full pipe; once 100
        // lines sit unread, offer drops further ones instead of waiting.
        final BlockingQueue<String> lines = new ArrayBlockingQueue<>(100);
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null)
                    lines.offer(line);
            } catch (IOException ignored) {
            }
        }, "stub-server-out");
        // As a daemon thread, it does not keep the JVM alive after the tests end.
        reader.setDaemon(true);
        reader.start();
        String ready = null;
        try {
            // Waits up to 30 seconds in 200 ms polls and stops early if the process dies; a line
            // "READY X" yields the base URL "X".
            long end = System.currentTimeMillis() + 30000;
            while (ready == null && System.currentTimeMillis() < end && process.isAlive()) {
                String line = lines.poll(200, TimeUnit.MILLISECONDS);
                if (line != null && line.startsWith("READY "))
                    ready = line.substring(6).trim();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // No READY line in time, or the process exited first: the child is killed before the
        // exception, so no server is left running.
        if (ready == null) {
            process.destroyForcibly();
            throw new IOException("stand-in server did not start (class path " + cp + ")");
        }
        StubServer server = new StubServer(process, ready);
        // The response is discarded; if the port does not accept connections, the IOException
        // surfaces here from start.
        server.get("/__test/received");
        // Set only after the server has answered, so the SDK's default endpoints never name a dead
        // server; stop clears them.
        System.setProperty("quadavan.api", server.apiEndPoint());
        System.setProperty("quadavan.events", server.eventsEndPoint());
        return server;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public String apiEndPoint() {
        return baseUrl + "/api";
    }

    public String eventsEndPoint() {
        return baseUrl + "/events";
    }

    /** The requests received so far whose path starts with pathPrefix (e.g. "/api/v1/rewards"), oldest first. */
    public JSONArray received(String pathPrefix) throws Exception {
        // The prefix is URL-encoded so characters such as '?' or '&' stay part of the path
        // parameter.
        return new JSONArray(get("/__test/received?path=" + URLEncoder.encode(pathPrefix, "UTF-8")));
    }

    /** The server's state: events, devices, userState, userInfo, readMarks, delivered, pushes, polls, rewards. */
    public JSONObject state() throws Exception {
        return new JSONObject(get("/__test/state"));
    }

    /** The analytics events of every batch the events endpoint got, oldest first. */
    public List<JSONObject> analyticsEvents() throws Exception {
        List<JSONObject> all = new ArrayList<>();
        // Only bodies holding an "events" array count as batches; single-event bodies and entries
        // without a body are skipped.
        JSONArray stored = state().getJSONArray("events");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject body = stored.getJSONObject(i).optJSONObject("body");
            JSONArray batch = body == null ? null : body.optJSONArray("events");
            for (int j = 0; batch != null && j < batch.length(); j++) {
                all.add(batch.getJSONObject(j));
            }
        }
        return all;
    }

    /** A plain GET against the server; returns the body. */
    private String get(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        // A status of 400 or more reads the error stream, so a 404 returns its body instead of
        // throwing; a missing stream gives "".
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    public void stop() {
        // Cleared first, so anything started afterwards no longer uses this server's endpoints.
        System.clearProperty("quadavan.api");
        System.clearProperty("quadavan.events");
        process.destroy();
        try {
            // Asks the process to end, waits 5 seconds, then forces it; an interrupt also forces
            // it and restores the interrupt flag.
            if (!process.waitFor(5, TimeUnit.SECONDS))
                process.destroyForcibly();
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        // Lets try-with-resources stop the server.
        stop();
    }
}
