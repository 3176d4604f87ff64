/*
 * Robolectric tests of the VPN config flow. A stub panel serves stubs/data/panel.json and the
 * .ovpn files of a folder, and VpnActivity, or a VpnConfigManager on a plain activity, fetches or
 * imports them. The tests read the outcome back through ConnectionHelper, started intents, popups,
 * toasts and the loader dialog. Helpers start servers into fields that tearDown stops, and
 * tearDown also puts back panelUrl, showMovies and ApiFactory state so each test starts from the
 * same statics. Tests that build a VpnConfigManager directly pass an Events to see which outcome
 * callback ran.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rockettv.rockettvbox.R;
import com.rockettv.rockettvbox.model.database.MultiUserDBHandler;
import com.rockettv.rockettvbox.model.database.SharepreferenceDBHandler;
import com.rockettv.rockettvbox.view.activity.MultiUserActivity;
import com.rockettv.rockettvbox.view.activity.NewDashboardActivity;
import com.rockettv.rockettvbox.view.activity.VpnActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.blinkt.openvpn.LaunchVPN;
import model.VpnProfile;
import stubs.LoginServer;
import stubs.PanelServer;
import testutil.Wait;
import vpn.ConnectionHelper;

@RunWith(RobolectricTestRunner.class)
public class VpnConfigManagerTest {
    /**
     * Holds home.ovpn and office.ovpn, the two profiles the panel tests expect to see listed.
     */
    private static final File VPN_FOLDER = new File("stubs/data/vpn");
    /**
     * Read when the instance is built, before a test changes the static, so tearDown can restore
     * it.
     */
    private final String panelUrl = AppConfig.panelUrl;
    private final Context app = RuntimeEnvironment.getApplication();
    private PanelServer panel;
    private LoginServer login;

    @After
    public void tearDown() {
        if (panel != null) panel.stop();
        if (login != null) login.stop();
        AppConfig.panelUrl = panelUrl;
        AppConfig.showMovies = false;
        ApiFactory.resetState();
    }

    /**
     * Panel data with vpn.status set, to "on" or "off" in these tests.
     */
    private static JsonObject data(String status) {
        JsonObject data = PanelServer.readData(new File("stubs/data/panel.json"));
        data.getAsJsonObject("vpn").addProperty("status", status);
        return data;
    }

    private void startPanel(JsonObject data, File vpnFolder) {
        // vpnFolder is the folder whose config files the panel offers; a test may change its
        // contents between fetches.
        panel = PanelServer.start(0, data, vpnFolder);
        AppConfig.panelUrl = panel.url();
    }

    private static JsonArray accounts() throws Exception {
        return new JsonParser().parse(new String(Files.readAllBytes(new File("stubs/data/accounts.json").toPath()))).getAsJsonArray();
    }

    private int rows() {
        // Both the helper and the cursor are closed when the try block ends.
        try (MultiUserDBHandler db = new MultiUserDBHandler(app);
             Cursor cursor = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM multi_user", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** Non-TV devices import a single file from files/VPNSBPIPTV. */
    private static File homeInImportFolder(Activity activity) throws Exception {
        File copy = new File(activity.getFilesDir(), "VPNSBPIPTV/home.ovpn");
        copy.getParentFile().mkdirs();
        Files.copy(new File(VPN_FOLDER, "home.ovpn").toPath(), copy.toPath());
        return copy;
    }

    /**
     * The list gets its adapter only once the profiles are listed, so a non-null adapter marks the
     * end of the fetch.
     */
    private static VpnActivity launchUntilListed() {
        VpnActivity activity = Robolectric.buildActivity(VpnActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.profile_list);
        Wait.until(() -> list.getAdapter() != null);
        return activity;
    }

    private static void tap(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.profile_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks every item equal to name, passing i as both position and id.
            if (name.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
    }

    private static VpnProfile stored(String name) {
        // A new ConnectionHelper reads the preferences afresh, so this sees whatever was last
        // committed.
        for (VpnProfile profile : new ConnectionHelper(RuntimeEnvironment.getApplication()).getAllProfiles()) {
            if (name.equals(profile.getDisplayName())) return profile;
        }
        return null;
    }

    private static Intent started(Activity activity, Class<?> type) {
        // getNextStartedActivity removes the intent from the queue, unlike
        // peekNextStartedActivity, which the waits use.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The loader was shown and is hidden again. */
    private static boolean loaderHidden() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // False both when no dialog was ever shown and when the latest dialog is some other kind.
        return dialog instanceof ProgressDialog && !dialog.isShowing();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    private static void type(PopupWindow popup, String username, String password) {
        ((EditText) popup.getContentView().findViewById(R.id.username_input)).setText(username);
        ((EditText) popup.getContentView().findViewById(R.id.password_input)).setText(password);
    }

    /** Records the listener calls of a manager that runs on a plain activity. */
    private static class Events implements VpnConfigManager.VpnStateListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onDisconnected() {
            calls.add("disconnected");
        }

        @Override
        public void onConfigsReady() {
            calls.add("ready");
        }
    }

    @Test
    public void launcherListsTheImportedProfilesAndATapConnectsOne() {
        startPanel(data("on"), VPN_FOLDER);
        VpnActivity activity = launchUntilListed();
        ListView list = activity.findViewById(R.id.profile_list);
        // VPN_FOLDER holds two configs, so two rows are listed.
        assertEquals(2, list.getAdapter().getCount());

        tap(activity, "office");
        Intent intent = started(activity, LaunchVPN.class);
        assertEquals("office", ((VpnProfile) intent.getSerializableExtra("vpnProfile")).getDisplayName());
        // "mobile" is the value SettingsStore.getDeviceType gives when the UI mode is not
        // television.
        assertEquals("mobile", intent.getStringExtra("screenType"));
    }

    // The panel's access key differs in case from the file name.
    @Test
    public void configFetchDownloadsAndImportsTheProfiles() throws Exception {
        JsonObject data = data("on");
        JsonObject access = data.getAsJsonObject("vpn").getAsJsonObject("access");
        // Renames the access key from home to HOME; the profile still gets its credentials below.
        access.add("HOME", access.remove("home"));
        startPanel(data, VPN_FOLDER);
        VpnActivity activity = launchUntilListed(); // the panel answers only a signed request
        assertTrue(loaderHidden());

        VpnProfile home = stored("home"); // read back through a new ConnectionHelper
        // "1": home needs credentials, which come from the panel's access entry.
        assertEquals("1", home.getAuthUserPass());
        assertEquals("vpnuser", home.getUsername());
        assertEquals("vpnpass", home.getPassword());
        assertEquals("sbp", home.getSource());
        VpnProfile office = stored("office");
        // office keeps the default "0" and an empty user name.
        assertEquals("0", office.getAuthUserPass());
        assertEquals("", office.getUsername());
        File config = new File(activity.getFilesDir(), "VPNSBPIPTV/home.ovpn");
        // The stored path points at the config written under files/VPNSBPIPTV.
        assertEquals(config.getPath(), home.getFilePath());
        String text = new String(Files.readAllBytes(config.toPath()));
        assertTrue(text.contains("cipher AES-256-CBC\nverb 3\n"));
    }

    @Test
    public void importingOneOvpnFileStoresItsProfile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File copy = homeInImportFolder(activity);
        Events events = new Events();
        // The copy in the import folder is imported directly, with no panel involved; success
        // reports ready.
        new VpnConfigManager(activity, events).importConfigs(copy.getPath(), ".ovpn");

        assertEquals(List.of("ready"), events.calls);
        VpnProfile home = stored("home");
        assertEquals("1", home.getAuthUserPass());
        assertEquals("home.ovpn", home.getFileName());
        // The imported file holds no keysize text afterwards.
        assertFalse(new String(Files.readAllBytes(copy.toPath())).contains("keysize"));
    }

    // The panel gives no credentials, so "home" asks for them once.
    @Test
    public void selectingAProfileConnectsItAndAsksForMissingCredentials() {
        JsonObject data = data("on");
        // Without access entries, the panel supplies no credentials.
        data.getAsJsonObject("vpn").remove("access");
        startPanel(data, VPN_FOLDER);
        VpnActivity activity = launchUntilListed();

        tap(activity, "home");
        // Nothing connects yet, because the credentials popup comes first.
        assertNull(shadowOf(activity).getNextStartedActivity());
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        type(popup, "alice", "secret");
        click(popup, R.id.confirm_button);
        assertFalse(popup.isShowing());
        // The typed credentials are saved on the stored profile before it connects.
        assertEquals("alice", stored("home").getUsername());
        assertEquals("secret", stored("home").getPassword());
        assertEquals("alice", ((VpnProfile) started(activity, LaunchVPN.class).getSerializableExtra("vpnProfile")).getUsername());

        // A second tap connects at once, since the credentials are now stored.
        tap(activity, "home");
        assertEquals("home", ((VpnProfile) started(activity, LaunchVPN.class).getSerializableExtra("vpnProfile")).getDisplayName());
        // Tapping home stores no auto-connect position; tapping office below stores office's list
        // position.
        assertEquals(-1, activity.getSharedPreferences("VPN_AUTOCONNECT_POS", 0).getInt("fetchposition", -1));

        tap(activity, "office");
        assertEquals("office", ((VpnProfile) started(activity, LaunchVPN.class).getSerializableExtra("vpnProfile")).getDisplayName());
        ListView list = activity.findViewById(R.id.profile_list);
        assertEquals("office", list.getAdapter().getItem(activity.getSharedPreferences("VPN_AUTOCONNECT_POS", 0).getInt("fetchposition", -1)));
    }

    // VPN off, a login is stored; the panel lists the login server.
    @Test
    public void storedLoginRunsTheVpnModeLoginASecondLater() throws Exception {
        login = LoginServer.start(0, accounts());
        JsonObject data = data("off");
        JsonArray dns = new JsonArray();
        dns.add(login.url());
        data.add("dns", dns);
        startPanel(data, VPN_FOLDER);
        // VPN is off and a login is already stored in loginPrefs and loginprefsmultiuser, so the
        // activity goes on to a login.
        app.getSharedPreferences("loginPrefs", 0).edit().putString("username", "demo").putString("password", "demo").commit();
        app.getSharedPreferences("loginprefsmultiuser", 0).edit().putString("name", "Home").commit();
        VpnActivity activity = Robolectric.buildActivity(VpnActivity.class).setup().get();
        // The stored user name reaching the manager marks that the fetch has been handled.
        Wait.until(() -> "demo".equals(activity.vpnConfigManager.username));
        // Nothing starts until the main looper passes one second.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // Advancing the clock by that one second lets the login run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        started(activity, NewDashboardActivity.class);
        assertTrue(activity.isFinishing());
        // The login URL is stored lower-cased.
        String loginUrl = login.url().toLowerCase();
        assertEquals("api", SharepreferenceDBHandler.getCurrentAPPType(app));
        assertEquals(loginUrl, SharepreferenceDBHandler.getLoginUrl(app));
        int id = new MultiUserDBHandler(app).getAutoIdLoggedInUser("Home", "demo", "demo", loginUrl, "api", URI.create(login.url()).getHost(), "");
        assertEquals(id, SharepreferenceDBHandler.getUserID(app));
        // Exactly one multi_user row exists after the login.
        assertEquals(1, rows());

        // Connecting again reaches a started activity without adding a user row.
        activity.vpnConfigManager.connectVpn();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(1, rows());
    }

    private static void store(String name, String source) {
        VpnProfile profile = new VpnProfile();
        profile.setProfileName(name);
        profile.setFileName(name + ".ovpn");
        profile.setSource(source);
        new ConnectionHelper(RuntimeEnvironment.getApplication()).saveProfile(profile);
    }

    @Test
    public void failedRequestKeepsProfilesAndVpnOffClearsThePanelOnesThenTheAccountScreenOpens() {
        // One panel profile and one added another way; only their source differs.
        store("old", "sbp");
        store("mine", "user");
        JsonObject data = data("off");
        // A different app_id makes the fetch fail. Both profiles stay, and the account screen
        // still opens.
        data.addProperty("app_id", "another-app");
        startPanel(data, VPN_FOLDER);
        VpnActivity failed = Robolectric.buildActivity(VpnActivity.class).setup().get();
        Wait.until(() -> shadowOf(failed).peekNextStartedActivity() != null);
        started(failed, MultiUserActivity.class);
        assertEquals(2, new ConnectionHelper(app).getAllProfiles().size());

        // A fresh panel with VPN off clears the sbp profile and keeps the user one.
        panel.stop();
        startPanel(data("off"), VPN_FOLDER);
        VpnActivity off = Robolectric.buildActivity(VpnActivity.class).setup().get();
        Wait.until(() -> shadowOf(off).peekNextStartedActivity() != null);
        started(off, MultiUserActivity.class);
        assertNull(stored("old"));
        assertEquals("user", stored("mine").getSource());
        assertTrue(loaderHidden());
    }

    @Test
    public void aProfileThePanelDropsIsGoneAfterTheNextFetch() throws Exception {
        File folder = Files.createTempDirectory("vpn").toFile();
        for (String name : new String[]{"home.ovpn", "office.ovpn"}) {
            Files.copy(new File(VPN_FOLDER, name).toPath(), new File(folder, name).toPath());
        }
        startPanel(data("on"), folder);
        launchUntilListed();
        // Deleted after the first fetch, so the next fetch no longer offers office.
        assertTrue(new File(folder, "office.ovpn").delete());

        ListView list = launchUntilListed().findViewById(R.id.profile_list);
        assertEquals(1, list.getAdapter().getCount());
        // The stored profile is removed as well, not only the list row.
        assertNull(stored("office"));
    }

    @Test
    public void emptyLinkClearsTheProfilesAndHidesTheLoader() throws Exception {
        store("old", "sbp");
        // The served folder is empty: the panel profile is cleared, no activity starts and the
        // list gets no adapter.
        startPanel(data("on"), Files.createTempDirectory("novpn").toFile());
        VpnActivity activity = Robolectric.buildActivity(VpnActivity.class).setup().get();
        // Waits for the stored profile to disappear, since no started activity or adapter marks
        // the end here.
        Wait.until(() -> stored("old") == null);
        assertTrue(loaderHidden());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(((ListView) activity.findViewById(R.id.profile_list)).getAdapter());
    }

    @Test
    public void failedDownloadOrEmptyArchiveToastsAndHidesTheLoader() throws Exception {
        startPanel(data("on"), Files.createTempDirectory("novpn").toFile());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Events events = new Events();
        VpnConfigManager manager = new VpnConfigManager(activity, events);
        // Each pair is a link path on the panel and the toast expected for it: first a missing
        // file, then an archive holding no configs.
        for (String[] link : new String[][]{{"missing.zip", activity.getString(R.string.err_vpn_api_fetch_downloadfailed)},
                {"vpn/configs.zip", "The VPN config archive is empty."}}) {
            ShadowToast.reset();
            // Shows the loader first so the test can see the error path hide it.
            ApiFactory.showLoader(activity);
            // Feeds a panel answer straight to the manager instead of fetching it.
            manager.onVpnConfigResponse(new JsonParser().parse(
                    "{\"result\": \"success\", \"vpnstatus\": \"on\", \"link\": \"" + panel.url() + link[0] + "\"}"));
            Wait.until(() -> ShadowToast.getLatestToast() != null);
            assertEquals(link[1], ShadowToast.getTextOfLatestToast());
            assertTrue(loaderHidden());
        }
        // Neither error reaches the listener.
        assertTrue(events.calls.isEmpty());
    }

    @Test
    public void aProfileStoredAnotherWayIsNotImportedAgain() throws Exception {
        // store gives it the file name home.ovpn, the same name the imported file has.
        store("home", "user");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File copy = homeInImportFolder(activity);
        Events events = new Events();
        new VpnConfigManager(activity, events).importConfigs(copy.getPath(), ".ovpn");

        // The clash ends in disconnected, not ready, and the stored profile keeps source user.
        assertEquals(List.of("disconnected"), events.calls);
        assertEquals(1, new ConnectionHelper(app).getAllProfiles().size());
        assertEquals("user", stored("home").getSource());
    }

    @Test
    public void credentialsPopupWantsBothFieldsAndCanBeClosed() {
        JsonObject data = data("on");
        data.getAsJsonObject("vpn").remove("access");
        startPanel(data, VPN_FOLDER);
        VpnActivity activity = launchUntilListed();
        tap(activity, "home");
        PopupWindow popup = popup();
        // Confirming with both fields empty asks for the user name first; with a name but no
        // password, the blank password is reported and the popup stays open.
        click(popup, R.id.confirm_button);
        assertEquals(activity.getString(R.string.enter_username), ShadowToast.getTextOfLatestToast());
        type(popup, "alice", "");
        click(popup, R.id.confirm_button);
        assertEquals(activity.getString(R.string.err_blank_pass), ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        // Cancel closes the popup; the next tap shows it again, and the close icon closes it too.
        click(popup, R.id.cancel_button);
        assertFalse(popup.isShowing());

        tap(activity, "home");
        PopupWindow again = popup();
        assertTrue(again.isShowing());
        click(again, R.id.close_icon);
        assertFalse(again.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Closing without confirming stores no credentials and starts no connection.
        assertEquals("", stored("home").getUsername());
    }
}
