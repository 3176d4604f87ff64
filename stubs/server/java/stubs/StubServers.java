// Stand-in servers for manual runs: starts the panel (default port 8080) and a login server
// (default port 8081) from stubs/data/, prints their URLs and keeps running until killed.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StubServers {
    public static void main(String[] args) throws Exception {
        int panelPort = Integer.getInteger("panel.port", 8080);
        int loginPort = Integer.getInteger("login.port", 8081);

        PanelServer panel = PanelServer.start(panelPort,
                PanelServer.readData(new File("stubs/data/panel.json")), new File("stubs/data/vpn"));
        JsonArray accounts;
        try (Reader reader = Files.newBufferedReader(new File("stubs/data/accounts.json").toPath(), StandardCharsets.UTF_8)) {
            accounts = new JsonParser().parse(reader).getAsJsonArray();
        }
        LoginServer login = LoginServer.start(loginPort, accounts);

        System.out.println("Panel:        " + panel.url());
        System.out.println("Login server: " + login.url());
        Thread.currentThread().join();
    }
}
