/*
 * Robolectric tests that drive LoginManager from MultiUserActivity against stub login and panel
 * servers on free local ports. Each helper that starts a server adds its stop action to stops, and
 * tearDown runs those actions and puts back the static AppConfig and DeviceInfo values the tests
 * change. Results are read from the shared preference files the manager writes, from the next
 * started activity and from the latest toast.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rockettv.rockettvbox.R;
import com.rockettv.rockettvbox.model.LiveStreamsDBModel;
import com.rockettv.rockettvbox.model.database.DatabaseHandler;
import com.rockettv.rockettvbox.model.database.LiveStreamDBHandler;
import com.rockettv.rockettvbox.model.database.MultiUserDBHandler;
import com.rockettv.rockettvbox.model.database.RecentWatchDBHandler;
import com.rockettv.rockettvbox.model.database.SeriesRecentWatchDatabase;
import com.rockettv.rockettvbox.model.database.SharepreferenceDBHandler;
import com.rockettv.rockettvbox.view.activity.MultiUserActivity;
import com.rockettv.rockettvbox.view.activity.NewDashboardActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import device.DeviceInfo;
import stubs.LoginServer;
import stubs.PanelServer;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    /**
     * Toast expected when every listed server refuses the account.
     */
    private static final String INVALID = "Your Account is invalid or has expired !";
    private final List<Runnable> stops = new ArrayList<>();
    private MultiUserActivity screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(MultiUserActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails. That way servers are stopped, and the statics below,
        // which outlive the test instance, are put back before the next test.
        stops.forEach(Runnable::run);
        AppConfig.panelUrl = "http://localhost:8080/";
        AppConfig.directLogin = false;
        AppConfig.multiDnsLogin = true;
        AppConfig.loggedInProfileName = "";
        DeviceInfo.requestId = "";
    }

    private String loginServer(boolean withAccounts) throws IOException {
        // Port 0 lets the OS pick a free port. Without accounts the server has an empty account
        // list and refuses every login, so the tests use it as the refusing server.
        LoginServer s = LoginServer.start(0, withAccounts
                ? new JsonParser().parse(new FileReader("stubs/data/accounts.json")).getAsJsonArray() : new JsonArray());
        stops.add(s::stop);
        return s.url();
    }

    /** Starts the panel with stubs/data/panel.json, its server list replaced by dns. */
    private void panel(String... dns) {
        JsonObject data = PanelServer.readData(new File("stubs/data/panel.json"));
        JsonArray list = new JsonArray();
        for (String url : dns) list.add(url);
        // Replaces the file's dns array, so the panel offers exactly the given servers in the
        // given order. Calling it with no arguments gives an empty list.
        data.add("dns", list);
        PanelServer p = PanelServer.start(0, data, null);
        stops.add(p::stop);
        AppConfig.panelUrl = p.url();
    }

    private static String deadUrl() throws IOException {
        // Binds a free loopback port and frees it when the try block ends. The URL then names a
        // port with nothing listening, and a request to it is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    private SharedPreferences prefs(String name) {
        return screen.getSharedPreferences(name, 0);
    }

    private String savedServer() {
        return prefs("loginPrefsserverurl").getString(AppConfig.serverUrlKey, null);
    }

    private void saveServer(String url) {
        prefs("loginPrefsserverurl").edit().putString(AppConfig.serverUrlKey, url).commit();
    }

    private LoginManager manager(String user, String typed) {
        LoginManager m = new LoginManager(screen, screen, "api");
        // User name and password are the same string, for example demo and demo, and typed is the
        // server typed on the account screen. The two false flags are the ones the edit test sets
        // to true.
        m.setLoginInfo("Me", user, user, typed, false, false);
        return m;
    }

    private void runUntilDone(LoginManager m) {
        m.start();
        // The progress dialog closes when the attempt ends, whether or not it succeeded, so this
        // serves as the common end point.
        Wait.until(() -> !m.progressDialog.isShowing());
    }

    private void assertDashboardOpened() {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewDashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("Logged in.", ShadowToast.getTextOfLatestToast());
    }

    private void assertStaysOnAccountScreen(String toast) {
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    // The account screen's button logs in through the panel's list.
    @Test
    public void accountScreenButtonLogsInAndOpensDashboard() throws IOException {
        // The panel lists only this login server, which is also the one typed into the form.
        String login = loginServer(true);
        panel(login);
        ((EditText) screen.findViewById(R.id.profile_name)).setText("Home");
        ((EditText) screen.findViewById(R.id.username)).setText("demo");
        ((EditText) screen.findViewById(R.id.password)).setText("demo");
        ((EditText) screen.findViewById(R.id.server_url)).setText(login);

        screen.findViewById(R.id.login_button).performClick();
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertDashboardOpened();
        assertEquals(login, savedServer());
        SharedPreferences loginPrefs = prefs("loginPrefs");
        assertEquals("demo", loginPrefs.getString("username", ""));
        assertEquals("demo", loginPrefs.getString("password", ""));
        assertEquals("Home", prefs("loginprefsmultiuser").getString("name", ""));
        assertEquals("Home", AppConfig.loggedInProfileName);
    }

    // Typed server first, then a refused login, a dead server and a good one.
    @Test
    public void panelListPutsTypedServerFirstAndFailsOverUntilALoginIsAccepted() throws IOException {
        // The panel order is dead, good, refusing, but the typed refusing server is tried first.
        // Then dead is tried and its connection is refused, then good, which accepts.
        String refusing = loginServer(false), dead = deadUrl(), good = loginServer(true);
        panel(dead, good, refusing);

        runUntilDone(manager("demo", refusing));

        // The stored list is the typed URL followed by the panel's other entries in panel order,
        // without repeating the typed one. For example, typed R with panel D,G,R gives R,D,G.
        assertEquals(refusing + "," + dead + "," + good, prefs("dnsList").getString("dnsList", ""));
        // The accepted server, not the typed one, becomes the saved server.
        assertEquals(good, savedServer());
        assertEquals("demo", prefs("loginPrefs").getString("username", ""));
        assertDashboardOpened();
    }

    @Test
    public void panelListEndsOnTheAccountScreenWhenNoServerAcceptsOrListIsEmpty() throws IOException {
        String refusing = loginServer(false);
        panel(refusing);
        runUntilDone(manager("demo", refusing));
        assertStaysOnAccountScreen(INVALID);

        // A new panel with an empty list replaces the URL: the toast changes, and still no login
        // preference has been written.
        panel();
        runUntilDone(manager("demo", refusing));
        assertStaysOnAccountScreen("Could not load the server list.");
        assertEquals(0, prefs("loginPrefs").getAll().size());
    }

    @Test
    public void panelAnswerSignedForAnotherRequestIsRejected() throws IOException {
        String good = loginServer(true);
        panel(good);
        // A marker value: if the panel answer were accepted, this saved server would change.
        saveServer("http://typed.example");
        LoginManager m = manager("demo", good);
        m.start();
        // Set after the request went out, so the reply no longer matches the current request id.
        // It is dropped with no toast, no screen change and no saved server.
        DeviceInfo.requestId = "1"; // another signed request took a new code meanwhile
        Wait.until(() -> !m.progressDialog.isShowing());

        assertEquals("http://typed.example", savedServer());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void panelRequestIsRetriedAfter2And4And8SecondsThenFails() throws IOException {
        // Counts every panel request; the server answers each one with status 500 and no body,
        // since length -1 sends none.
        AtomicInteger hits = new AtomicInteger();
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", e -> {
            hits.incrementAndGet();
            e.sendResponseHeaders(500, -1);
            e.close();
        });
        broken.start();
        stops.add(() -> broken.stop(0));
        AppConfig.panelUrl = "http://127.0.0.1:" + broken.getAddress().getPort() + "/";
        AtomicInteger failures = new AtomicInteger();
        LoginManager m = new LoginManager(screen, screen, "api") {
            @Override
            public void onAddDnsFailure() {
                failures.incrementAndGet();
                super.onAddDnsFailure();
            }
        };
        m.setLoginInfo("Me", "demo", "demo", "", false, false);

        m.start();
        // The first request is sent at once on start, so one hit is expected before any delay.
        int expectedHits = 1;
        for (int seconds : new int[]{2, 4, 8}) {
            // Waits until the next retry sits on the main looper, due at least this many seconds
            // ahead, so the idling below is measured from when it was scheduled.
            Wait.until(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + seconds * 1000);
            // Idles just short of the delay: the retry must not have run yet, and no failure may
            // have been reported.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 - 100));
            assertEquals(expectedHits, hits.get());
            assertEquals(0, failures.get());
            // The final 100 ms reaches the scheduled time, so the retry runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A lambda may only capture effectively final locals, so the new count is copied into
            // want before waiting for that hit.
            int want = ++expectedHits;
            Wait.until(() -> hits.get() == want);
        }
        Wait.until(() -> failures.get() == 1);
        // Hits are 1 at start, then 2, 3 and 4 after waits of 2, 4 and 8 seconds. The failed
        // fourth request ends the retries with exactly one onAddDnsFailure.
        assertEquals(4, hits.get());
        assertFalse(m.progressDialog.isShowing());
    }

    // A direct login follows a 302 to the server it names.
    @Test
    public void directLoginFollowsRedirectAndOpensDashboard() throws IOException {
        AppConfig.directLogin = true;
        String good = loginServer(true);
        // Answers the login with a 302 to good; the saved server becomes good once the login
        // follows it.
        LoginServer redirecting = LoginServer.redirecting(0, good);
        stops.add(redirecting::stop);
        saveServer(redirecting.url());

        runUntilDone(manager("demo", redirecting.url()));

        assertEquals(good, savedServer());
        assertEquals("demo", prefs("loginPrefs").getString("username", ""));
        assertDashboardOpened();
    }

    @Test
    public void directLoginReportsNotFoundFailureAndMissingServer() throws IOException {
        AppConfig.directLogin = true;
        List<String> errors = new ArrayList<>();
        LoginManager m = new LoginManager(screen, screen, "api") {
            @Override
            public void onLoginError(String message) {
                errors.add(message);
                super.onLoginError(message);
            }
        };
        m.setLoginInfo("Me", "demo", "demo", "", false, false);

        // An unknown path on a working login server yields a 404, and the dead URL then yields a
        // request failure. The same manager is reused for all three runs.
        saveServer(loginServer(true) + "/missing");
        runUntilDone(m);
        saveServer(deadUrl());
        runUntilDone(m);
        assertEquals(List.of("The login server was not found (404).", "The login request failed. Please try again."), errors);

        saveServer("");
        runUntilDone(m);
        assertStaysOnAccountScreen("No server URL is set. Please enter a valid server URL.");
    }

    @Test
    public void directLoginOfExpiredAccountShowsItsStatus() throws IOException {
        AppConfig.directLogin = true;
        saveServer(loginServer(true));
        // The expired user from accounts.json gets a toast with that status, and no login
        // preference is written.
        runUntilDone(manager("expired", ""));
        assertStaysOnAccountScreen("Account status: Expired");
        assertEquals(0, prefs("loginPrefs").getAll().size());
    }

    // Switching server saves it and logs in; an error runs the action once.
    @Test
    public void switchServerStoresUrlAndRunsPendingActionOnceOnError() throws IOException {
        String dead = deadUrl();
        AtomicInteger runs = new AtomicInteger();
        LoginManager m = manager("demo", "");

        // The dead server makes the login fail, which runs the pending action once; the URL is
        // saved even though the login failed.
        m.switchServer(dead, runs::incrementAndGet);
        Wait.until(() -> runs.get() == 1);
        assertEquals(dead, savedServer());

        // Showing the dialog first lets the wait below see it close. A second login must not run
        // the action again, so the first error used it up.
        m.progressDialog.show();
        m.requestLogin();
        Wait.until(() -> !m.progressDialog.isShowing());
        assertEquals(1, runs.get());
    }

    /**
     * Inserts one row for userId. columnValues alternate column name and value, so an odd count
     * throws when the last name has no value.
     */
    private static void put(SQLiteOpenHelper db, String table, int userId, String... columnValues) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        for (int i = 0; i < columnValues.length; i += 2) values.put(columnValues[i], columnValues[i + 1]);
        db.getWritableDatabase().insert(table, null, values);
    }

    private static int rows(SQLiteOpenHelper db, String table) {
        return (int) DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table);
    }

    // An edited user's row is updated and their stored data cleared.
    @Test
    public void editModeWithClearDataUpdatesRowAndClearsThatUsersData() throws IOException {
        String good = loginServer(true);
        panel(good);
        saveServer(good);
        // Stores a user Old, looks up its auto id and makes it the current user, so the edit
        // applies to that row.
        MultiUserDBHandler users = new MultiUserDBHandler(screen);
        users.addmultiusers("Old", "old", "old", good, "old-host", "api");
        int id = users.getAutoIdLoggedInUser("Old", "old", "old", good, "api", "old-host", "");
        SharepreferenceDBHandler.setUserID(id, screen);
        DatabaseHandler favourites = new DatabaseHandler(screen);
        favourites.addToFavourite(new LiveStreamsDBModel("1", "", "A", "u", "c"), "vod", id);
        favourites.addToFavourite(new LiveStreamsDBModel("2", "", "B", "u", "c"), "vod", id + 1);
        RecentWatchDBHandler recent = new RecentWatchDBHandler(screen);
        put(recent, "recent_watch", id, "stream_id", "1");
        SeriesRecentWatchDatabase series = new SeriesRecentWatchDatabase(screen);
        put(series, "series_recent_watch", id, "episode_id", "1");
        LiveStreamDBHandler live = new LiveStreamDBHandler(screen);
        for (String table : new String[]{"parental_password", "import_status", "epg_sources", "epg"}) {
            put(live, table, id, "app_type", "api");
        }
        put(live, "live_recent", id, "stream_id", "1");

        LoginManager m = new LoginManager(screen, screen, "api");
        // With both flags true, the login edits the current user's row, keeping its id, and clears
        // that user's stored data. A favourite under id + 1 belongs to another user and must
        // survive.
        m.setLoginInfo("New", "demo", "demo", good, true, true);
        runUntilDone(m);

        assertDashboardOpened();
        // The same id now carries the new name, the credentials and the host 127.0.0.1.
        assertEquals(id, users.getAutoIdLoggedInUser("New", "demo", "demo", good, "api", "127.0.0.1", ""));
        assertEquals(1, favourites.getFavouriteCount("vod", id + 1));
        assertEquals(0, favourites.getFavouriteCount("vod", id));
        assertEquals(0, rows(recent, "recent_watch"));
        assertEquals(0, rows(series, "series_recent_watch"));
        for (String table : new String[]{"parental_password", "import_status", "epg_sources", "epg", "live_recent"}) {
            assertEquals(table, 0, rows(live, table));
        }
    }
}
