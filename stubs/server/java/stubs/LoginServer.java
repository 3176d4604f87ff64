// Stand-in for a login server's player_api.php: signs accounts in by username and password
// (auth 1 with the account's details and this server's address, else auth 0), or, when started
// as a redirecting server, answers every request with a 302 to another server's player_api.php.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginServer {
    private static final String[] ACCOUNT_FIELDS = {
            "username", "password", "status", "exp_date", "is_trial", "active_cons", "created_at", "max_connections"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonArray accounts;

    private LoginServer(int port, JsonArray accounts, String redirectTarget) {
        this.accounts = accounts;
        try {
            // The server binds to the loopback address only, so unlike a real login server it can
            // be reached only from the same machine; port 0 lets the system pick a free port.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        if (redirectTarget == null) {
            server.createContext("/player_api.php", this::handleLogin);
        } else {
            String location = redirectTarget.replaceAll("/+$", "") + "/player_api.php";
            server.createContext("/", exchange -> redirect(exchange, location));
        }
        server.setExecutor(executor);
        server.start();
    }

    /** A server that signs in the given accounts; port 0 picks a free port. */
    public static LoginServer start(int port, JsonArray accounts) {
        return new LoginServer(port, accounts, null);
    }

    /** A server that redirects every request to targetUrl's player_api.php. */
    public static LoginServer redirecting(int port, String targetUrl) {
        return new LoginServer(port, new JsonArray(), targetUrl);
    }

    /** "http://host:port" without a trailing slash. */
    public String url() {
        return "http://" + PanelServer.host(server) + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Every request to player_api.php gets the login answer, whatever its method or parameters; an
     * action parameter, which a real player_api.php uses to return categories and streams, is
     * ignored here.
     */
    private void handleLogin(HttpExchange exchange) throws IOException {
        Map<String, String> fields = parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));

        JsonObject account = find(fields.get("username"), fields.get("password"));
        JsonObject answer = new JsonObject();
        JsonObject userInfo = new JsonObject();
        if (account == null) {
            userInfo.addProperty("auth", 0);
            answer.add("user_info", userInfo);
        } else {
            for (String field : ACCOUNT_FIELDS) {
                JsonElement value = account.get(field);
                if (value != null) {
                    userInfo.add(field, value.deepCopy());
                }
                if (field.equals("password")) { // "auth" follows username and password
                    userInfo.addProperty("auth", 1);
                }
            }
            answer.add("user_info", userInfo);
            answer.add("server_info", serverInfo());
        }
        PanelServer.sendJson(exchange, 200, answer);
    }

    private JsonObject find(String username, String password) {
        if (username == null || password == null) {
            return null;
        }
        for (JsonElement element : accounts) {
            JsonObject account = element.getAsJsonObject();
            if (username.equals(PanelServer.string(account, "username"))
                    && password.equals(PanelServer.string(account, "password"))) {
                return account;
            }
        }
        return null;
    }

    private JsonObject serverInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("url", PanelServer.host(server));
        info.addProperty("port", String.valueOf(server.getAddress().getPort()));
        info.addProperty("https_port", "");
        info.addProperty("server_protocol", "http");
        info.addProperty("rtmp_port", "");
        info.addProperty("timezone", "UTC");
        return info;
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** Decodes "k=v&k2=v2" (query string or form body); null gives an empty map. */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
