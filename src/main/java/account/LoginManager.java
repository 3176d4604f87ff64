/*
 * Runs the account login flow and turns the server's verdict into saved session state and
 * navigation. start() shows a spinner. It then either validates the credentials at once or first
 * asks a panel for a server list, signed with a monthly MD5 key. If the reply's signature matches,
 * it saves an ordered comma-separated list and validates on one server or on each in turn.
 * ApiClient is built with this object as its listener, so every result comes back through the
 * LoginResultListener callbacks. Those callbacks share the entered credentials, the current-server
 * preference and a one-shot pendingAction. setLoginInfo must be called before start() because
 * every request and callback reads the fields it sets.
 */
package account;

import app.net.ApiClient;
import app.res.StringRes;
import common.ActivityPrefs;
import device.DeviceInfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.rockettv.rockettvbox.miscelleneious.MyApplication;
import com.rockettv.rockettvbox.model.SbpCombinedResponse.ClientBaseDnsRequest;
import com.rockettv.rockettvbox.model.callback.LoginCallback;
import com.rockettv.rockettvbox.model.database.DatabaseHandler;
import com.rockettv.rockettvbox.model.database.LiveStreamDBHandler;
import com.rockettv.rockettvbox.model.database.MultiUserDBHandler;
import com.rockettv.rockettvbox.model.database.RecentWatchDBHandler;
import com.rockettv.rockettvbox.model.database.SeriesRecentWatchDatabase;
import com.rockettv.rockettvbox.model.database.SharepreferenceDBHandler;
import com.rockettv.rockettvbox.view.activity.MultiUserActivity;
import com.rockettv.rockettvbox.view.activity.NewDashboardActivity;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import listener.LoginResultListener;

/**
 * Receives all of ApiClient's results, because the constructor passes this instance to ApiClient.
 * The success paths cast context to Activity and finish it, so context must be an Activity.
 */
public class LoginManager implements LoginResultListener {
    /**
     * Entered profile and credentials from setLoginInfo; the callbacks compare them with the
     * previously saved profile, while the server's returned values are kept in same-named locals.
     */
    public String profileName, username, password, serverUrl;
    /**
     * editMode makes a successful login overwrite the stored multi-user entry; clearDataOnLogin is
     * read only when editMode is set and the profile differs from the last one saved.
     */
    public boolean editMode, clearDataOnLogin;

    public Context context;
    public Activity activity;

    public ApiClient apiClient;
    public LiveStreamDBHandler liveStreamDb;
    public RecentWatchDBHandler recentWatchDb;
    /**
     * serverUrlPrefs holds the server currently being tried under AppConfig.serverUrlKey; the
     * multi-server paths rewrite it before each attempt.
     */
    public SharedPreferences serverUrlPrefs, epgPrefs;
    public SharedPreferences.Editor serverUrlEditor, epgEditor;
    public MultiUserDBHandler multiUserDb;
    public ProgressDialog progressDialog;
    /**
     * Last value from generateRandomCode, also copied into DeviceInfo.requestId for the hash
     * strings.
     */
    public int randomCode;
    public String appType;

    /**
     * One-shot callback set by switchServer and consumed by runPendingAction on the rejection and
     * error paths; no success path runs it.
     */
    public Runnable pendingAction;

    @Override
    public void onAddDnsFailure() {
        // A DNS-add failure only closes the spinner; it neither runs pendingAction nor navigates
        // anywhere.
        onFailure();
        Log.d("devlog", "addDnsFailure56: 1");
    }

    /**
     * Builds every helper up front, so any callback can use the database handlers and preference
     * editors without null checks on the fields.
     */
    public LoginManager(Context context, Activity activity, String appType) {
        this.context = context;
        this.activity = activity;
        this.appType = appType;
        apiClient = new ApiClient(this, context);
        liveStreamDb = new LiveStreamDBHandler(context);
        recentWatchDb = new RecentWatchDBHandler(context);
        // Both editors are created once and reused, so each later put on them goes to the same
        // preference file.
        serverUrlPrefs = context.getSharedPreferences("loginPrefsserverurl", Context.MODE_PRIVATE);
        serverUrlEditor = serverUrlPrefs.edit();
        epgPrefs = context.getSharedPreferences("epgchannelupdate", Context.MODE_PRIVATE);
        epgEditor = epgPrefs.edit();
        multiUserDb = new MultiUserDBHandler(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(StringRes.progress_message));
        progressDialog.setCanceledOnTouchOutside(false);
        // With both cancel options off the user cannot dismiss the spinner, so only hideProgress
        // closes it; every terminal path must reach hideProgress.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Only stores values and starts no request. switchServer later replaces serverUrl but keeps
     * the username and password set here.
     */
    public void setLoginInfo(String profileName, String username, String password, String serverUrl, boolean editMode, boolean clearDataOnLogin) {
        this.editMode = editMode;
        this.profileName = profileName;
        this.username = username;
        this.password = password;
        this.serverUrl = serverUrl;
        this.clearDataOnLogin = clearDataOnLogin;
    }

    private void showProgress() {
        // show() can throw when the window is no longer valid; the exception is printed so the
        // login flow continues without the dialog.
        try {
            if (progressDialog != null) progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        // The dismiss is guarded the same way, since several paths call it more than once
        // (onLoginResponse's null branch and then onLoginError).
        try {
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        showProgress();
        // With AppConfig.directLogin set, the panel step is skipped and the stored credentials go
        // straight to single-server validation.
        if (AppConfig.directLogin) requestLogin();
        else sendHashedRequest();
    }

    /**
     * The new URL is saved to the current-server key before the request starts, so a failed
     * attempt leaves the new URL stored. onSuccess is stored as pendingAction, which the shown
     * code runs from the rejection and error callbacks only.
     */
    public void switchServer(String newUrl, Runnable onSuccess) {
        pendingAction = onSuccess;
        serverUrl = newUrl;

        serverUrlEditor.putString(AppConfig.serverUrlKey, newUrl);
        serverUrlEditor.apply();
        showProgress();
        requestLogin();
    }

    public final void runPendingAction() {
        // The field is cleared before the action runs, so the action runs at most once even if it
        // calls switchServer and sets a new one.
        Runnable action = pendingAction;
        pendingAction = null;
        if (action != null) action.run();
    }

    // -----------------------------------------------------------------------
    // HASHED REQUEST FLOW
    // -----------------------------------------------------------------------

    private void sendHashedRequest() {
        // The month string has the form four-digit year, dash, two-digit month, so the validation
        // key stays stable within one calendar month.
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        String format = sdf.format(dt);
        // Must come before the hash string is built, because it sets DeviceInfo.requestId, which
        // is embedded in the string.
        generateRandomCode();

        // The string is the signing secret, the request salt literal, the request id, "*" and the
        // month. With request id 12345 its tail is "12345*" followed by the month.
        String hashedString = AppConfig.signingSecret + "*YOUR_DNS_REQUEST_SALT*" + DeviceInfo.requestId + "*" + format;
        String validationKey =md5(hashedString);

        // The month and the key go to the panel; the reply arrives in onDnsResponse.
        apiClient.fetchDnsFromPanel(format, validationKey);
    }

    @Override
    public void onDnsResponse(ClientBaseDnsRequest body) {
        try {
            // Anything other than a "success" result (compared case-insensitively) ends in
            // onFailure plus a toast.
            if (body.getResult().equalsIgnoreCase("success")) {

                List<String> serverList = body.getDns();
                StringBuilder commaSeparated = new StringBuilder();

                // A missing or empty list stops here, because tryServers needs at least one entry.
                if (serverList == null || serverList.size() <= 0) {
                    onFailure();
                    Toast.makeText(activity, context.getResources().getString(StringRes.dns_fetch_failed), Toast.LENGTH_SHORT).show();
                    return;
                }

                // build list: current URL first, then others
                if (serverList.contains(serverUrl)) commaSeparated.append(serverUrl);
                for (String server : serverList) {
                    if (!server.equalsIgnoreCase(serverUrl)) {
                        if (commaSeparated.length() > 0) commaSeparated.append(",");
                        commaSeparated.append(server);
                    }
                }

                // The list is saved before the signature check, so it is stored even if the check
                // later fails.
                ActivityPrefs.saveDnsList(activity, String.valueOf(commaSeparated));

                Date dt = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                String format = sdf.format(dt);
                // Uses a different salt literal but the same request id and month. The reply only
                // matches if the panel saw the id generated in sendHashedRequest.
                String hashedString = AppConfig.signingSecret + "*YOUR_DNS_RESPONSE_SALT*" + DeviceInfo.requestId + "*" + format;
                String validationKey = md5(hashedString);

                MyApplication.log(hashedString);
                MyApplication.log(validationKey);
                MyApplication.log(body.getSc());

                // Only a reply whose sc field equals the locally computed key (ignoring case)
                // continues; any other value just closes the spinner.
                if (body.getSc().equalsIgnoreCase(validationKey)) {

                    // commit() writes synchronously, so the selected server is on disk before the
                    // validation request below is sent.
                    serverUrlEditor.putString(AppConfig.serverUrlKey, ActivityPrefs.getSelectedServer(activity));
                    serverUrlEditor.commit();

                    // Multi-DNS mode walks the whole ordered list; otherwise only the credentials
                    // are validated, with no list handed along.
                    if (AppConfig.multiDnsLogin) {
                        tryServers(String.valueOf(commaSeparated));
                    } else {
                        apiClient.validateLogin2(username, password);
                    }

                } else {
                    onFailure();
                    Log.d("devlog", "adddnsss: 1");
                }
            } else {
                onFailure();
                Toast.makeText(activity, context.getResources().getString(StringRes.dns_fetch_failed), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception in parsing or storing is logged and the method returns.
            MyApplication.log("exception add dns" + e.getMessage());
        }
    }

    /**
     * Stores the first entry (trimmed) as the current server, removes it, and passes the rest to
     * validateLoginMultiDns. For "a,b,c" that stores a and passes [b, c]; the same list object
     * then comes back through the callbacks, which pop one entry per attempt.
     */
    private void tryServers(String message) {
        // This local shadows the serverUrl field inside this method.
        ArrayList<String> serverUrl = null;
        // A null or empty message leaves the list null, so neither branch below runs.
        if (message != null && !message.equals("") && !message.isEmpty()) {
            // Copies the list into an ArrayList because Arrays.asList is fixed-size and remove(0)
            // on it would throw.
            serverUrl = new ArrayList<>(Arrays.asList(message.split(",")));
        }

        if (serverUrl != null && serverUrl.size() >= 1) {

            try {
                serverUrlEditor.putString(AppConfig.serverUrlKey, serverUrl.get(0).trim());
                serverUrlEditor.commit();
                serverUrl.remove(0);
                apiClient.validateLoginMultiDns(username, password, serverUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (serverUrl != null && serverUrl.size() == 0) {
            onFailure();
            Log.d("devlog", "trace: 1");
            goToAccountScreen();
        }
    }

    @Override
    public void onUrlListFailure(ArrayList<String> serverUrl, String message) {
        // Pops the next server from the shared remaining list and retries. With [c] left, it
        // stores c and retries with []; when the list comes back empty, the else branch ends the
        // attempt.
        if (serverUrl != null && serverUrl.size() > 0) {
            try {
                serverUrlEditor.putString(AppConfig.serverUrlKey, serverUrl.get(0).trim());
                serverUrlEditor.apply();
                serverUrl.remove(0);
                apiClient.validateLoginMultiDns(username, password, serverUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            onFailure();
            // Once every server has failed, direct-login mode shows a toast and stays put; the
            // panel flow goes to the account screen instead.
            if (AppConfig.directLogin) {
                Toast.makeText(context, context.getResources().getString(StringRes.login_failed), Toast.LENGTH_SHORT).show();
            } else {
                Log.d("devlog", "trace: 7");
                goToAccountScreen();
            }
        }
    }

    @Override
    public void onDnsListFailure(ArrayList<String> serverUrl, String message) {
        // Same rotation as onUrlListFailure: store the next server, drop it from the list, retry
        // with the rest, and end only when none remain.
        if (serverUrl != null && serverUrl.size() > 0) {
            try {
                serverUrlEditor.putString(AppConfig.serverUrlKey, serverUrl.get(0).trim());
                serverUrlEditor.apply();
                serverUrl.remove(0);
                apiClient.validateLoginMultiDns(username, password, serverUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            onFailure();
            if (AppConfig.directLogin) {
                Toast.makeText(context, context.getResources().getString(StringRes.login_failed), Toast.LENGTH_SHORT).show();
            } else {
                Log.d("devlog", "trace: 8");
                goToAccountScreen();
            }
        }
    }

    // -----------------------------------------------------------------------
    // LOGIN RESPONSE
    // -----------------------------------------------------------------------

    @Override
    public void onLoginResponse(LoginCallback loginCallback, String url) {

        if (context != null) {
            if (loginCallback != null && loginCallback.getUserLoginInfo() != null) {

                // Requires both auth == 1 and a status exactly equal to "Active" (case-sensitive);
                // each other case has its own toast below.
                if (loginCallback.getUserLoginInfo().getAuth() == 1) {

                    String status = loginCallback.getUserLoginInfo().getStatus();
                    if (status.equals("Active")) {

                        // These locals shadow the fields and hold the server's returned values,
                        // while this.username and this.password still hold the values the user
                        // entered.
                        String username = loginCallback.getUserLoginInfo().getUsername();
                        String password = loginCallback.getUserLoginInfo().getPassword();
                        String port = loginCallback.getServerInfo().getPort();
                        String server_url = loginCallback.getServerInfo().getUrl();
                        String exp_date = loginCallback.getUserLoginInfo().getExpDate();
                        String isTrial = loginCallback.getUserLoginInfo().getIsTrial();
                        String activeCons = loginCallback.getUserLoginInfo().getActiveCons();
                        String createdAt = loginCallback.getUserLoginInfo().getCreatedAt();
                        String maxConnection = loginCallback.getUserLoginInfo().getMaxConnections();
                        String protocol = loginCallback.getServerInfo().getServerProtocal();
                        String httpsPort = loginCallback.getServerInfo().getHttpsPort();
                        String rtp_port = loginCallback.getServerInfo().getRtmpPort();
                        String time_zone = loginCallback.getServerInfo().getTimezone();

                        // "loginPrefs" receives the session details from the response;
                        // "loginprefsmultiuser" tracks which profile is currently logged in.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        SharedPreferences sharedMultiuser = context.getSharedPreferences("loginprefsmultiuser", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorMultiUser = sharedMultiuser.edit();

                        // The previous profile is read before anything is overwritten, because the
                        // comparison further down needs the old values.
                        String prev_profile_name = sharedMultiuser.getString("name", "");
                        String prev_user_name = sharedMultiuser.getString("username", "");
                        String prev_password = sharedMultiuser.getString("password", "");
                        String prev_server_url = sharedMultiuser.getString(AppConfig.serverUrlKey, "");

                        editorMultiUser.putString("name", profileName);
                        editorMultiUser.putString("username", username);
                        editorMultiUser.putString("password", password);
                        editorMultiUser.putString(AppConfig.serverUrlKey, server_url);

                        MultiUserDBHandler multiUserDBHandler = new MultiUserDBHandler(context);
                        // Records the returned server URL on the current user's row; edit mode
                        // also rewrites that row with the entered credentials.
                        int userID = SharepreferenceDBHandler.getUserID(context);
                        multiUserDBHandler.updateMultiUser(userID, server_url);

                        if (editMode) {
                            multiUserDBHandler.updateEditMultiUserdetails(userID, profileName, this.username, this.password, AppConfig.editedUserAppType, server_url);
                        }

                        editor.putString("username", username);
                        editor.putString("password", password);
                        editor.putString("serverPort", port);
                        editor.putString("serverUrl", server_url);
                        editor.putString("expDate", exp_date);
                        editor.putString("isTrial", isTrial);
                        editor.putString("activeCons", activeCons);
                        editor.putString("createdAt", createdAt);
                        editor.putString("maxConnections", maxConnection);
                        editor.putString(AppConfig.serverUrlKey, server_url);
                        editor.putString("serverProtocol", protocol);
                        editor.putString("serverPortHttps", httpsPort);
                        editor.putString("serverPortRtmp", rtp_port);
                        editor.putString("serverTimeZone", time_zone);

                        // Both editors use apply(), so the writes finish in the background while
                        // the dashboard starts.
                        editor.apply();
                        editorMultiUser.apply();


                        SharedPreferences sharedPreferencesGlobal = context.getSharedPreferences("allowedFormat", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorGlobal = sharedPreferencesGlobal.edit();

                        SharedPreferences sharedPreferencesTimeFormat = context.getSharedPreferences("timeFormat", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorTimeFormat = sharedPreferencesTimeFormat.edit();

                        String streamFormat = sharedPreferencesGlobal.getString("allowedFormat", "");

                        // A stream format is written only when none is stored, so a user's chosen
                        // format survives every re-login.
                        if (streamFormat != null && streamFormat.equals("")) {
                            editorGlobal.putString("allowedFormat", "ts");
                            editorGlobal.apply();
                        }

                        // Because the default is AppConfig.timeFormat, this rewrite happens only
                        // if an empty string was stored or AppConfig.timeFormat itself is empty.
                        String tmpTimeFormat = sharedPreferencesTimeFormat.getString("timeFormat", AppConfig.timeFormat);
                        if (tmpTimeFormat != null && tmpTimeFormat.equals("")) {
                            editorTimeFormat.putString("timeFormat", AppConfig.timeFormat);
                            editorTimeFormat.apply();
                        }

                        SharedPreferences sharedPreferencesRememberme = context.getSharedPreferences("sharedprefremberme", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorsharedPreferencesRememberme = sharedPreferencesRememberme.edit();
                        // Marks the login as remembered on every successful login.
                        editorsharedPreferencesRememberme.putBoolean("savelogin", true);
                        editorsharedPreferencesRememberme.apply();

                        hideProgress();
                        // The toast is wrapped for BadTokenException, so a lost window cannot stop
                        // the navigation that follows.
                        try {
                            Toast.makeText(context, context.getResources().getString(StringRes.login_success), Toast.LENGTH_SHORT).show();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                        // Same profile name, entered credentials and server as the saved profile
                        // means a plain re-login, so it goes to the dashboard without touching
                        // stored data.
                        if (context != null && profileName.equals(prev_profile_name) && this.username.equals(prev_user_name) && this.password.equals(prev_password) && server_url.equals(prev_server_url)) {
                            editorMultiUser.putString("name", profileName);
                            editorMultiUser.apply();
                            AppConfig.loggedInProfileName = profileName;
                            Intent intent = new Intent(context, NewDashboardActivity.class);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        } else {
                            if (context != null) {
                                // Stores the entered or switched URL (the field), not the URL
                                // returned by the server.
                                SharepreferenceDBHandler.setLoginUrl(context, serverUrl);
                                if (editMode) {
                                    // In edit mode a non-empty EPG table is emptied, and its
                                    // status is set to "2" with an empty field and the current
                                    // time.
                                    if (liveStreamDb.getEPGCount() > 0 && liveStreamDb != null) {
                                        String currentTime = CommonUtils.getCurrentTime();
                                        liveStreamDb.makeEmptyEPG();

                                        liveStreamDb.updateDBStatusAndDate("EPG", "2", "", currentTime);
                                    }

                                    // User data is wiped only when editing an existing profile
                                    // with the flag set; a new profile keeps its data.
                                    if (clearDataOnLogin) {
                                        clearUserData(userID);
                                    }
                                    editorMultiUser.putString("name", profileName);
                                    editorMultiUser.apply();
                                    AppConfig.loggedInProfileName = profileName;
                                    Intent intent = new Intent(context, NewDashboardActivity.class);
                                    context.startActivity(intent);
                                    ((Activity) context).finish();
                                } else {
                                    editorMultiUser.putString("name", profileName);
                                    editorMultiUser.apply();
                                    AppConfig.loggedInProfileName = profileName;
                                    Intent intent = new Intent(context, NewDashboardActivity.class);
                                    context.startActivity(intent);
                                    ((Activity) context).finish();
                                }
                            }
                        }
                    } else {
                        hideProgress();
                        // The server's status text is appended to the prefix, so the user sees the
                        // actual account state.
                        Toast.makeText(context, context.getResources().getString(StringRes.account_status_prefix) + status, Toast.LENGTH_SHORT).show();
                        // Rejection paths hand control back through pendingAction, so a caller of
                        // switchServer can react to the failure.
                        runPendingAction();
                    }
                } else {
                    hideProgress();
                    Toast.makeText(context, context.getResources().getString(StringRes.auth_failed), Toast.LENGTH_SHORT).show();
                    runPendingAction();
                }
            } else {
                hideProgress();
                // A null response or missing user info goes through onLoginError, which also runs
                // pendingAction.
                onLoginError(context.getResources().getString(StringRes.login_error));
            }
        }
    }

    @Override
    public void onLoginSuccess(LoginCallback loginCallback, String server_url, ArrayList<String> serverUrl) {
        // Unlike onLoginResponse, this also requires server info, and a missing block counts as a
        // rejection that tries the next server.
        if (loginCallback != null && loginCallback.getUserLoginInfo() != null && loginCallback.getServerInfo() != null) {

            if (loginCallback.getUserLoginInfo() != null) {

                if (loginCallback.getUserLoginInfo().getAuth() == 1) {

                    String status = loginCallback.getUserLoginInfo().getStatus();
                    if (status.equals("Active")) {

                        String username = loginCallback.getUserLoginInfo().getUsername();
                        String password = loginCallback.getUserLoginInfo().getPassword();
                        String port = loginCallback.getServerInfo().getPort();
                        String server_url1 = loginCallback.getServerInfo().getUrl();
                        String exp_date = loginCallback.getUserLoginInfo().getExpDate();
                        String isTrial = loginCallback.getUserLoginInfo().getIsTrial();
                        String activeCons = loginCallback.getUserLoginInfo().getActiveCons();
                        String createdAt = loginCallback.getUserLoginInfo().getCreatedAt();
                        String maxConnection = loginCallback.getUserLoginInfo().getMaxConnections();
                        String protocol = loginCallback.getServerInfo().getServerProtocal();
                        String httpsPort = loginCallback.getServerInfo().getHttpsPort();
                        String rtp_port = loginCallback.getServerInfo().getRtmpPort();
                        String time_zone = loginCallback.getServerInfo().getTimezone();

                        SharedPreferences sharedPreferences = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        SharedPreferences sharedMultiuser = context.getSharedPreferences("loginprefsmultiuser", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorMultiUser = sharedMultiuser.edit();
                        // The server this attempt used, read from the current-server key and
                        // lowercased. It becomes the registration key and the stored login URL.
                        String serverurl_login = context.getSharedPreferences("loginPrefsserverurl", Context.MODE_PRIVATE).getString(AppConfig.serverUrlKey, "").toLowerCase();

                        String prev_profile_name = sharedMultiuser.getString("name", "");
                        String prev_user_name = sharedMultiuser.getString("username", "");
                        String prev_password = sharedMultiuser.getString("password", "");
                        String prev_server_url = sharedMultiuser.getString(AppConfig.serverUrlKey, "");

                        // Same preference layout as onLoginResponse, but built from server_url1,
                        // the URL reported by the server.
                        editorMultiUser.putString("name", profileName);
                        editorMultiUser.putString("username", username);
                        editorMultiUser.putString("password", password);
                        editorMultiUser.putString(AppConfig.serverUrlKey, server_url1);

                        MultiUserDBHandler multiUserDBHandler = new MultiUserDBHandler(context);
                        int userID = SharepreferenceDBHandler.getUserID(context);
                        multiUserDBHandler.updateMultiUser(userID, server_url1);

                        if (editMode) {
                            multiUserDBHandler.updateEditMultiUserdetails(userID, profileName, this.username, this.password, AppConfig.editedUserAppType, server_url1);
                        }

                        editor.putString("username", username);
                        editor.putString("password", password);
                        editor.putString("serverPort", port);
                        editor.putString("serverUrl", server_url1);
                        editor.putString("expDate", exp_date);
                        editor.putString("isTrial", isTrial);
                        editor.putString("activeCons", activeCons);
                        editor.putString("createdAt", createdAt);
                        editor.putString("maxConnections", maxConnection);
                        editor.putString(AppConfig.serverUrlKey, server_url1);
                        editor.putString("serverProtocol", protocol);
                        editor.putString("serverPortHttps", httpsPort);
                        editor.putString("serverPortRtmp", rtp_port);
                        editor.putString("serverTimeZone", time_zone);

                        editor.apply();
                        editorMultiUser.apply();

                        SharedPreferences sharedPreferencesGlobal = context.getSharedPreferences("allowedFormat", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorGlobal = sharedPreferencesGlobal.edit();

                        SharedPreferences sharedPreferencesTimeFormat = context.getSharedPreferences("timeFormat", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorTimeFormat = sharedPreferencesTimeFormat.edit();

                        String streamFormat = sharedPreferencesGlobal.getString("allowedFormat", "");

                        if (streamFormat != null && streamFormat.equals("")) {
                            editorGlobal.putString("allowedFormat", "ts");
                            editorGlobal.apply();
                        }

                        String tmpTimeFormat = sharedPreferencesTimeFormat.getString("timeFormat", AppConfig.timeFormat);
                        if (tmpTimeFormat != null && tmpTimeFormat.equals("")) {
                            editorTimeFormat.putString("timeFormat", AppConfig.timeFormat);
                            editorTimeFormat.apply();
                        }

                        SharedPreferences sharedPreferencesRememberme = context.getSharedPreferences("sharedprefremberme", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorsharedPreferencesRememberme = sharedPreferencesRememberme.edit();
                        editorsharedPreferencesRememberme.putBoolean("savelogin", true);
                        editorsharedPreferencesRememberme.apply();
                        // The "vpn" app type registers the profile in the multi-user database and
                        // opens the dashboard directly, with no success toast and no comparison
                        // with the previous profile.
                        if (appType.equalsIgnoreCase("vpn")) {
                            // Sets the EPG channel selection to "all" only when nothing was chosen
                            // before.
                            String getEpgs = epgPrefs.getString("epgchannelupdate", "");
                            if (getEpgs.equals("")) {
                                epgEditor.putString("epgchannelupdate", "all");
                                epgEditor.apply();
                            }

                            AppConfig.showMovies = true;
                            SharepreferenceDBHandler.setCurrentAPPType("api", context);
                            // The user is added only when no matching row exists, so repeated
                            // logins do not create duplicates.
                            if (!multiUserDb.checkregistration(profileName, username, password, serverurl_login, "api", server_url1, "")) {
                                multiUserDb.addmultiusers(profileName, username, password, serverurl_login, server_url1, "api");
                                Toast.makeText(context, context.getResources().getString(StringRes.user_added), Toast.LENGTH_SHORT).show();
                            }

                            editorMultiUser.putString("name", profileName);
                            editorMultiUser.putString("username", username);
                            editorMultiUser.putString("password", password);
                            editorMultiUser.putString(AppConfig.serverUrlKey, server_url1);

                            editorMultiUser.apply();

                            if (context != null) {
                                multiUserDb = new MultiUserDBHandler(context);
                                // The row id for these credentials becomes the current user id, so
                                // the import-status check below uses this profile.
                                int auto_Id = multiUserDb.getAutoIdLoggedInUser(profileName, username, password, serverurl_login, "api", server_url1, "");
                                SharepreferenceDBHandler.setUserID(auto_Id,context);
                            }
                            // Must run before setLoginUrl on the next line: it compares the new
                            // server with the previous login URL. If they differ and a user id is
                            // set, that user's import status is deleted.
                            if (!serverurl_login.equalsIgnoreCase(SharepreferenceDBHandler.getLoginUrl(context))) {
                                if (SharepreferenceDBHandler.getUserID(context) != -1) {
                                    if (liveStreamDb != null) {
                                        liveStreamDb.deleteImportStatusForUser(SharepreferenceDBHandler.getUserID(context), SharepreferenceDBHandler.getCurrentAPPType(context));
                                    }
                                }
                            }
                            SharepreferenceDBHandler.setLoginUrl(context, serverurl_login);
                            hideProgress();
                            Intent intent = new Intent(context, NewDashboardActivity.class);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        } else {
                            hideProgress();
                            try {
                                Toast.makeText(context, context.getResources().getString(StringRes.login_success), Toast.LENGTH_SHORT).show();
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            }
                            if (context != null && profileName.equals(prev_profile_name) && this.username.equals(prev_user_name) && this.password.equals(prev_password) && server_url1.equals(prev_server_url)) {
                                editorMultiUser.putString("name", profileName);
                                editorMultiUser.apply();
                                AppConfig.loggedInProfileName = profileName;
                                Intent intent = new Intent(context, NewDashboardActivity.class);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                            } else {
                                if (context != null) {
                                    // As in onLoginResponse, the stored login URL is the entered
                                    // or switched one, not serverurl_login.
                                    SharepreferenceDBHandler.setLoginUrl(context, this.serverUrl);
                                    if (editMode) {
                                        if (clearDataOnLogin) {
                                            clearUserData(userID);
                                        }
                                        editorMultiUser.putString("name", profileName);
                                        editorMultiUser.apply();
                                        AppConfig.loggedInProfileName = profileName;
                                        Intent intent = new Intent(context, NewDashboardActivity.class);
                                        context.startActivity(intent);
                                        ((Activity) context).finish();
                                    } else {
                                        editorMultiUser.putString("name", profileName);
                                        editorMultiUser.apply();
                                        AppConfig.loggedInProfileName = profileName;
                                        Intent intent = new Intent(context, NewDashboardActivity.class);
                                        context.startActivity(intent);
                                        ((Activity) context).finish();
                                    }
                                }
                            }

                        }

                    } else {
                        // A non-Active account on this server is treated like a failed attempt:
                        // store the next server, shrink the list and retry.
                        if (serverUrl != null && serverUrl.size() > 0) {
                            try {
                                serverUrlEditor.putString(AppConfig.serverUrlKey, serverUrl.get(0).trim());
                                serverUrlEditor.apply();
                                serverUrl.remove(0);
                                apiClient.validateLoginMultiDns(username, password, serverUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // With no servers left, the spinner closes and the flow ends on the
                            // account screen (or a toast for non-vpn types).
                            hideProgress();
                            Log.d("devlog", "trace: 4");
                            goToAccountScreen();
                        }
                    }
                } else {
                    // Authentication refused on this server: the same rotation applies.
                    if (serverUrl != null && serverUrl.size() > 0) {

                        try {
                            serverUrlEditor.putString(AppConfig.serverUrlKey, serverUrl.get(0).trim());
                            serverUrlEditor.apply();
                            serverUrl.remove(0);
                            apiClient.validateLoginMultiDns(username, password, serverUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        hideProgress();
                        Log.d("devlog", "trace: 5");
                        goToAccountScreen();
                    }
                }
            } else {
                if (serverUrl != null && serverUrl.size() > 0) {
                    try {
                        serverUrlEditor.putString(AppConfig.serverUrlKey, serverUrl.get(0).trim());
                        serverUrlEditor.apply();
                        serverUrl.remove(0);
                        apiClient.validateLoginMultiDns(username, password, serverUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    hideProgress();
                    Log.d("devlog", "trace: 6");
                    goToAccountScreen();
                }
            }
        } else {
            // A null callback or missing user or server info also advances to the next server.
            if (serverUrl != null && serverUrl.size() > 0) {
                try {
                    serverUrlEditor.putString(AppConfig.serverUrlKey, serverUrl.get(0).trim());
                    serverUrlEditor.apply();
                    serverUrl.remove(0);
                    apiClient.validateLoginMultiDns(username, password, serverUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                hideProgress();
                Log.d("devlog", "trace: 3");
                goToAccountScreen();
            }
        }
    }

    /**
     * Single-server validation with the stored credentials, used by start() in direct mode and by
     * switchServer; exceptions while issuing the request are printed.
     */
    public final void requestLogin() {
        try {
            apiClient.validateLogin2(username, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {
        hideProgress();
    }

    @Override
    public void onLoginError(String message) {
        hideProgress();
        runPendingAction();
    }

    @Override
    public void onMessage(String msg) {
        hideProgress();

        // When a switchServer caller is waiting, a non-empty message is shown and control returns
        // to it, skipping the account-screen fallback below.
        if (pendingAction != null) {
            if (msg != null && !msg.equals("")) {
                CommonUtils.showMessage(context, msg);
            }
            runPendingAction();
            return;
        }

        // Without a pending action, a non-empty message is shown as is. An empty one means a
        // generic failure: a toast in direct mode, otherwise the account screen.
        if (!msg.equals("")) {
            CommonUtils.showMessage(context, msg);
        } else {
            if (AppConfig.directLogin) {
                Toast.makeText(context, context.getResources().getString(StringRes.login_failed), Toast.LENGTH_SHORT).show();
            } else {
                Log.d("devlog", "trace: 2");
                goToAccountScreen();
            }
        }
    }

    @Override
    public void onNetworkError(String message) {
        // Network errors close the spinner and hand control to any pending action, without
        // navigating.
        hideProgress();
        runPendingAction();
    }

    /**
     * Deletes the user's catalog, recent-watch, password, import-status and EPG data. The series
     * and live recently-watched deletions take no user id. An exception in any step skips the
     * deletions after it.
     */
    public final void clearUserData(int userId) {
        try {
            new DatabaseHandler(context).deleteDataForUser(userId);
            new RecentWatchDBHandler(context).deletRecentWatchForThisUser(userId);
            new SeriesRecentWatchDatabase(context).deleteALLSeriesRecentwatch();
            LiveStreamDBHandler db = new LiveStreamDBHandler(context);

            db.deletePasswordDataForUser(userId, "api");
            db.deleteImportStatusForUser(userId, "api");
            db.deleteExtraLiveRecentlyWatched();
            db.deleteALLLiveRecentlyWatched();
            db.deleteAllEPGSources(userId, "api");
            db.makeEmptyEPGWithSourceRef(userId, "api");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -----------------------------------------------------------------------
    // UTILITY
    // -----------------------------------------------------------------------

    // Random session code that is mixed into the request and response hashes
    public void generateRandomCode() {
        SecureRandom random = new SecureRandom();
        // nextInt(8378600) yields 0 to 8378599, so the code lies between 10000 and 8388599 and
        // always has five to seven digits.
        randomCode = random.nextInt(8378600) + 10000;
        // Stored as a decimal string, so both hash strings in this class embed the same id for one
        // request.
        DeviceInfo.requestId = String.valueOf(randomCode);
    }

    public static String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            digest.update(string.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The 0xFF mask drops sign extension: byte -1 would otherwise become "ffffffff"
                // instead of "ff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads to two digits, so byte 0x0A gives "0a" and the result is always 32
                // lowercase hex characters.
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returned only when MD5 is unavailable; an empty key cannot match a real 32-character
        // signature.
        return "";
    }

    /**
     * Does nothing without a context. The "vpn" app type replaces the current screen with the
     * profile list; other types only show a toast and stay.
     */
    public final void goToAccountScreen() {
        if (context != null) {
            if (appType.equalsIgnoreCase("vpn")) {

                Intent intent = new Intent(context, MultiUserActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            } else {
                Toast.makeText(context, "Your Account is invalid or has expired !", Toast.LENGTH_SHORT).show();

            }
        }
    }


}
