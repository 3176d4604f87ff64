// Stand-in for the panel server: POST /api.php answers the app's signed actions (getappdns,
// get_playlists, register_device, the version action, vpn_config) from a JSON data object, and
// GET /vpn/configs.zip zips the .ovpn files of a folder on each request.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PanelServer {
    static final String DNS_REQUEST_SALT = "*YOUR_DNS_REQUEST_SALT*";
    static final String DNS_RESPONSE_SALT = "*YOUR_DNS_RESPONSE_SALT*";
    static final String SIGNING_SALT = "*SIGNING_SALT_PLACEHOLDER*";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final File vpnFolder;
    /** Devices registered while running; those in the data's "devices" list count too. */
    private final Set<String> registered = new HashSet<>();

    private PanelServer(HttpServer server, ExecutorService executor, JsonObject data, File vpnFolder) {
        this.server = server;
        this.executor = executor;
        this.data = data;
        this.vpnFolder = vpnFolder;
    }

    /** Starts the panel on the loopback address; port 0 picks a free port. */
    public static PanelServer start(int port, JsonObject data, File vpnFolder) {
        try {
            // The panel binds to the loopback address only, so unlike a real panel it can be
            // reached only from the same machine; port 0 lets the system pick a free port.
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool();
            PanelServer panel = new PanelServer(http, executor, data, vpnFolder);
            http.createContext("/api.php", panel::handleApi);
            http.createContext("/vpn/configs.zip", panel::handleZip);
            http.setExecutor(executor);
            http.start();
            return panel;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads a panel data file (a JSON object). */
    public static JsonObject readData(File jsonFile) {
        try (Reader reader = new InputStreamReader(Files.newInputStream(jsonFile.toPath()), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://host:port/" with a trailing slash. */
    public String url() {
        return "http://" + host(server) + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- /api.php ----

    private void handleApi(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendJson(exchange, 405, error("Method not allowed"));
            return;
        }
        JsonObject request = readBody(exchange);
        String action = string(request, "action");
        String a = string(request, "a");
        String salt = "getappdns".equals(action) ? DNS_REQUEST_SALT : SIGNING_SALT;
        if (a == null || !a.equals(string(data, "app_id")) || !sign(request, salt).equals(string(request, "sc"))) {
            sendJson(exchange, 403, error("Invalid request signature"));
            return;
        }
        JsonObject answer;
        if ("getappdns".equals(action)) {
            answer = dns(request);
        } else if ("get_playlists".equals(action)) {
            answer = playlists(string(request, "device_id"));
        } else if ("register_device".equals(action)) {
            answer = register(string(request, "Android_id"));
        } else if ("vpn_config".equals(action)) {
            answer = vpnConfig();
        } else if (action != null && action.equals(string(data, "version_action"))) {
            answer = version();
        } else {
            sendJson(exchange, 400, error("Unknown action"));
            return;
        }
        sendJson(exchange, 200, answer);
    }

    private JsonObject dns(JsonObject request) {
        JsonObject answer = success();
        answer.add("dns", array(data, "dns").deepCopy());
        answer.addProperty("sc", sign(request, DNS_RESPONSE_SALT));
        return answer;
    }

    private JsonObject playlists(String deviceId) {
        if (!isRegistered(deviceId)) {
            return error("Device not registered");
        }
        JsonObject answer = success();
        answer.add("playlists", array(object(data, "playlists"), deviceId).deepCopy());
        return answer;
    }

    private JsonObject register(String androidId) {
        if (androidId == null || androidId.trim().isEmpty()) {
            return error("Android_id is missing");
        }
        synchronized (registered) {
            if (isRegistered(androidId)) {
                return error("Device already registered");
            }
            registered.add(androidId);
        }
        JsonObject answer = success();
        answer.addProperty("message", "Device registered");
        return answer;
    }

    private boolean isRegistered(String deviceId) {
        if (deviceId == null) {
            return false;
        }
        synchronized (registered) {
            if (registered.contains(deviceId)) {
                return true;
            }
        }
        for (JsonElement device : array(data, "devices")) {
            if (deviceId.equals(device.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject version() {
        JsonObject answer = success();
        JsonObject version = object(data, "version");
        if (version != null) {
            JsonObject info = new JsonObject();
            for (String key : new String[] {"version_code", "version_name", "download_url"}) {
                info.addProperty(key, string(version, key));
            }
            answer.add("version_info", info);
        }
        return answer;
    }

    private JsonObject vpnConfig() {
        JsonObject vpn = object(data, "vpn");
        String status = string(vpn, "status");
        if (status == null) {
            status = "off";
        }
        JsonObject access = object(vpn, "access");
        JsonObject answer = success();
        answer.addProperty("vpnstatus", status);
        answer.addProperty("link", "on".equals(status) && ovpnFiles().length > 0 ? url() + "vpn/configs.zip" : "");
        answer.add("access", access == null ? new JsonObject() : access.deepCopy());
        return answer;
    }

    // ---- /vpn/configs.zip ----

    private void handleZip(HttpExchange exchange) throws IOException {
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendJson(exchange, 405, error("Method not allowed"));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files(f -> true)) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        send(exchange, 200, bytes.toByteArray());
    }

    private File[] ovpnFiles() {
        return files(f -> f.getName().endsWith(".ovpn"));
    }

    /** Regular files directly in the vpn folder, sorted by name. */
    private File[] files(java.io.FileFilter filter) {
        File[] files = vpnFolder == null ? null : vpnFolder.listFiles(f -> f.isFile() && filter.accept(f));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    // ---- helpers ----

    /** The signature of a request: md5 of a, the salt, r, "*" and d. */
    private static String sign(JsonObject request, String salt) {
        return md5(string(request, "a") + salt + string(request, "r") + "*" + string(request, "d"));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String host(HttpServer server) {
        String host = server.getAddress().getAddress().getHostAddress();
        return host.contains(":") ? "[" + host + "]" : host;
    }

    /** The request body as a JSON object; anything else counts as an empty object. */
    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = new JsonParser().parse(reader);
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** A primitive member as a string, or null when absent or not a primitive. */
    static String string(JsonObject object, String key) {
        JsonElement element = object == null || key == null ? null : object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static JsonObject object(JsonObject object, String key) {
        JsonElement element = object == null || key == null ? null : object.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static JsonArray array(JsonObject object, String key) {
        JsonElement element = object == null || key == null ? null : object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "success");
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "error");
        answer.addProperty("message", message);
        return answer;
    }

    static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
