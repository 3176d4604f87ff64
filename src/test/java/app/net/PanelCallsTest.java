/*
 * Tests ApiClient's playlist and registration calls and UpdateChecker against a local PanelServer,
 * loaded from stubs/data/panel.json with one known device added. Listeners append each callback to
 * got as a string, and each test waits for the expected count before comparing. Failure cases
 * point the panel address at a port nothing listens on. setUp and tearDown swap the static panel
 * address and request id, which are shared by every caller.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rockettv.rockettvbox.model.callback.GetPlaylistsCallback;
import com.rockettv.rockettvbox.model.callback.RegisterDeviceCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import account.AppConfig;
import account.LoginManager;
import device.DeviceInfo;
import stubs.PanelServer;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class PanelCallsTest {
    /**
     * D is passed to each call and also hashed into sc(), so the two always agree.
     */
    private static final String D = "2024-01";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApiClient client = new ApiClient(null, context);
    /**
     * Only the listeners add to got, one entry per callback, and awaitCalls compares its size.
     */
    private final List<String> got = new ArrayList<>();
    private JsonObject data;
    private PanelServer panel;

    private final ApiClient.PlaylistListener playlists = new ApiClient.PlaylistListener() {
        @Override
        public void onPlaylistsLoaded(GetPlaylistsCallback response) {
            StringBuilder line = new StringBuilder("loaded " + response.getResult());
            for (GetPlaylistsCallback.Playlist p : response.getPlaylists()) line.append(' ').append(p.getName()).append('=').append(p.getUrl());
            got.add(line.toString());
        }

        @Override
        public void onPlaylistsError() {
            got.add("error");
        }
    };
    private final ApiClient.RegisterListener register = new ApiClient.RegisterListener() {
        @Override
        public void onRegisterSuccess(RegisterDeviceCallback response) {
            got.add("registered " + response.getMessage());
        }

        @Override
        public void onRegisterError(String message) {
            got.add("error " + message);
        }
    };
    private final UpdateChecker.UpdateListener update = new UpdateChecker.UpdateListener() {
        @Override
        public void onUpdateAvailable(String apkDownloadUrl) {
            got.add("available " + apkDownloadUrl);
        }

        @Override
        public void onUpdateUnavailable() {
            got.add("unavailable");
        }
    };

    @Before
    public void setUp() {
        // The file is read fresh for every test because data is handed to the server and later
        // edited in place. One test relies on the server seeing those edits.
        data = PanelServer.readData(new File("stubs/data/panel.json"));
        JsonArray devices = new JsonArray();
        devices.add("device-1");
        data.add("devices", devices);
        // panel.url() gives the address the server actually bound, so the tests never hard-code a
        // port.
        panel = PanelServer.start(0, data, null);
        AppConfig.panelUrl = panel.url();
        // The request id is part of the signature computed by sc().
        DeviceInfo.requestId = "4242";
    }

    @After
    public void tearDown() {
        panel.stop();
        // Resets the static fields changed in setUp, so other test classes do not inherit this
        // test's server address or request id.
        AppConfig.panelUrl = "http://localhost:8080/";
        DeviceInfo.requestId = "";
    }

    private static String sc() {
        // The signature is LoginManager.md5 over the signing secret, a fixed separator string, the
        // request id, "*" and D, in that order. Any other string, such as bad-signature, takes the
        // panel's rejection path.
        return LoginManager.md5(AppConfig.signingSecret + "*SIGNING_SALT_PLACEHOLDER*" + DeviceInfo.requestId + "*" + D);
    }

    private void awaitCalls(int count) {
        // Waits for exactly count entries; a listener firing too often would overshoot and never
        // match.
        Wait.until(() -> got.size() == count);
    }

    private static String deadPanel() throws IOException {
        // Binding port 0 on loopback picks a free port, and closing the socket at once leaves that
        // port unserved, so requests to it fail to connect.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    @Test
    public void fetchPlaylistsHandsTheDevicesPlaylistsToTheListener() {
        client.fetchPlaylists(D, sc(), "device-1", playlists);
        awaitCalls(1);
        // The expected line is the result word, then one name=url pair per playlist the panel
        // holds for device-1.
        assertEquals("loaded success Movies=http://localhost:8081/get.php?type=m3u", got.get(0));
    }

    @Test
    public void fetchPlaylistsReportsErrorOnBadStatusAndOnFailure() throws IOException {
        client.fetchPlaylists(D, "bad-signature", "device-1", playlists);
        awaitCalls(1);
        AppConfig.panelUrl = deadPanel();
        // The same call to a port with no server must also reach onPlaylistsError.
        client.fetchPlaylists(D, sc(), "device-1", playlists);
        awaitCalls(2);
        assertEquals(List.of("error", "error"), got);
    }

    @Test
    public void registerDeviceSucceedsOnceThenReportsThePanelsMessage() {
        client.registerDevice(D, sc(), "device-2", register);
        awaitCalls(1);
        client.registerDevice(D, sc(), "device-2", register);
        awaitCalls(2);
        client.fetchPlaylists(D, sc(), "device-2", playlists);
        awaitCalls(3);
        // The repeat registration yields the panel's own message. The fetch that follows lists
        // device-2 with no playlists, so only the result word follows loaded.
        assertEquals(List.of("registered Device registered", "error Device already registered", "loaded success"), got);
    }

    @Test
    public void registerDeviceFallsBackToItsOwnMessageOnBadStatusAndOnFailure() throws IOException {
        client.registerDevice(D, "bad-signature", "device-3", register);
        awaitCalls(1);
        AppConfig.panelUrl = deadPanel();
        client.registerDevice(D, sc(), "device-3", register);
        awaitCalls(2);
        // Both a rejected signature and a connection failure produce the client's fixed message,
        // never one from the panel.
        String error = "error The device could not be registered.";
        assertEquals(List.of(error, error), got);
    }

    private String stored() {
        // Joins the three update keys from sharedPrefDB with "|", and a missing key prints as
        // null.
        SharedPreferences prefs = context.getSharedPreferences("sharedPrefDB", 0);
        return prefs.getString("updateVersionCode", null) + "|" + prefs.getString("updateUrl", null)
                + "|" + prefs.getString("updateVersionName", null);
    }

    @Test
    public void checkForUpdateOffersANewerVersionAndStoresIt() {
        new UpdateChecker(update, context).checkForUpdate();
        awaitCalls(1);
        assertEquals("available http://localhost:8080/app.apk", got.get(0));
        // A newer version stores its code, download url and name.
        assertEquals("103|http://localhost:8080/app.apk|5.0.3", stored());
    }

    @Test
    public void checkForUpdateReportsNoUpdateForSameVersionMissingVersionAndFailure() throws IOException {
        UpdateChecker checker = new UpdateChecker(update, context);
        // The panel now reports version 102. The stored line below shows the code and name are
        // still saved, but the url is left empty.
        data.getAsJsonObject("version").addProperty("version_code", "102");
        checker.checkForUpdate();
        awaitCalls(1);
        assertEquals("102||5.0.2", stored());

        // Without a version object, all three values are stored as empty strings rather than
        // removed, since a removed key would print null.
        data.remove("version");
        checker.checkForUpdate();
        awaitCalls(2);
        assertEquals("||", stored());

        AppConfig.panelUrl = deadPanel();
        checker.checkForUpdate();
        awaitCalls(3);
        assertEquals(List.of("unavailable", "unavailable", "unavailable"), got);
    }
}
