/*
 * Stand-in for the lender's backend (the real server has some 300 endpoints and can't be had):
 * a JDK HttpServer on 127.0.0.1 that answers each request with the body a run seeded for its
 * path, or with the file named after the URL path under stubs/server/data/ (path or path.json),
 * and 404 otherwise. It invents no data, and records every request for the run to read.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Backend {

    /** One request as the server saw it. */
    public static class Request {
        public final String method, path, query, body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }

        /** A form or query parameter, URL-decoded; null when absent. */
        public String param(String name) {
            for (String source : new String[]{body, query}) {
                if (source == null) continue;
                for (String pair : source.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && decode(pair.substring(0, eq)).equals(name)) return decode(pair.substring(eq + 1));
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " /" + path + (query.isEmpty() ? "" : "?" + query) + (body == null || body.isEmpty() ? "" : " " + body);
        }
    }

    private static class Answer {
        final int status;
        final byte[] body;
        final String[] headers;

        Answer(int status, byte[] body, String[] headers) {
            this.status = status;
            this.body = body;
            this.headers = headers;
        }
    }

    private final HttpServer server;
    private volatile File dataDir;
    private final Map<String, Answer> seeded = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    public Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void seed(String path, String body) {
        seed(path, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Seeds the answer for a path (without leading "/" and query); headers come as name, value pairs. */
    public void seed(String path, int status, byte[] body, String... headers) {
        seeded.put(normalize(path), new Answer(status, body, headers));
    }

    /** Answers unseeded paths from the files under this folder (the start's data). */
    public void serveData(File dir) {
        dataDir = dir;
    }

    public void reset() {
        seeded.clear();
        requests.clear();
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** Requests whose path ends with the given suffix. */
    public List<Request> requests(String pathSuffix) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests) if (r.path.endsWith(normalize(pathSuffix))) found.add(r);
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = normalize(ex.getRequestURI().getRawPath());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body));
        Answer answer = seeded.get(path);
        if (answer == null) answer = fromData(path);
        if (answer == null) answer = new Answer(404, new byte[0], new String[0]);
        for (int i = 0; i + 1 < answer.headers.length; i += 2) ex.getResponseHeaders().add(answer.headers[i], answer.headers[i + 1]);
        ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer fromData(String path) throws IOException {
        if (dataDir == null || path.isEmpty()) return null;
        for (File f : new File[]{new File(dataDir, path), new File(dataDir, path + ".json")}) {
            if (!f.isFile()) continue;
            byte[] body = Files.readAllBytes(f.toPath());
            // data files name this server as {HOST}, since its port changes with each run
            if (!f.getName().endsWith(".png") && !f.getName().endsWith(".zip")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{HOST}", url()).getBytes(StandardCharsets.UTF_8);
            }
            return new Answer(200, body, new String[0]);
        }
        return null;
    }

    private static String normalize(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/", "").replaceAll("\\?.*$", "");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
