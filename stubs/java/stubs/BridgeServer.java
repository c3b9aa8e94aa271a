// Stand-in for the braneria AdBridge server (the SDK's default http://ads2.adbridge.example/AdBridgeServer), not the
// vendor's: plain HTTP on 127.0.0.1 under the path /AdBridgeServer. It serves the SDK's boot request req_js.htm with
// the script client client_16.js of its folder (@BRIDGE_URL@ in it becomes this server's base URL), versioned by the
// file's content hash (empty source when the SDK already holds that version), and serves the folder's other files to
// the bridge's get and file calls. A POST stores its body in memory under its path (a later GET returns it) and
// answers the body back. It records each request.
// Run: java stubs.BridgeServer PORT FOLDER  (the SDK finds it through -Dbraneria.adBridgeUrl=http://127.0.0.1:PORT/AdBridgeServer)
package stubs;

import com.google.gson.JsonObject;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BridgeServer {

    public static final String PATH = "/AdBridgeServer";

    private final HttpServer server;
    private final File folder;
    private final Map<String, byte[]> posted = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public BridgeServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
    }

    public static void main(String[] args) throws IOException {
        BridgeServer bridge = new BridgeServer(Integer.parseInt(args[0]), new File(args[1]));
        bridge.start();
        System.out.println("AdBridge stand-in at " + bridge.getBaseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** "METHOD path?query" of each request, in order. */
    public List<String> getRequests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (query == null ? "" : "?" + query));
        byte[] body;
        int status = 200;
        if ("POST".equals(method)) {
            body = readAll(exchange.getRequestBody());
            posted.put(path, body);
        } else if (path.equals("/req_js.htm")) {
            body = clientResponse(param(query, "clientversion")).getBytes(StandardCharsets.UTF_8);
        } else if (posted.containsKey(path)) {
            body = posted.get(path);
        } else {
            File file = new File(folder, path);
            boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
            if (inside && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The req_js answer: the client source and its version, or an empty source when the SDK holds that version. */
    private String clientResponse(String heldVersion) throws IOException {
        byte[] client = Files.readAllBytes(new File(folder, "client_16.js").toPath());
        String version = "s" + hash(client);
        JsonObject clientResponse = new JsonObject();
        String source = new String(client, StandardCharsets.UTF_8).replace("@BRIDGE_URL@", getBaseUrl());
        clientResponse.addProperty("source", version.equals(heldVersion) ? "" : source);
        clientResponse.addProperty("clientVersion", version);
        JsonObject content = new JsonObject();
        content.add("clientResponse", clientResponse);
        JsonObject response = new JsonObject();
        response.addProperty("status", "AllOkay");
        response.add("content", content);
        return response.toString();
    }

    private static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
