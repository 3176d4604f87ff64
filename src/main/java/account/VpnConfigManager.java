/*
 * Fetches a VPN configuration from a remote service, downloads the certificate archive it points
 * to, and turns the OpenVPN config files it holds into stored profiles that can be launched.
 * requestVpnConfig signs a request and hands it to the presenter. onVpnConfigResponse fills
 * vpnCredentials from the reply and starts downloadCertificate, which hands the file to
 * CertificateImporter with this manager as the VpnCallback; onZipReady then runs importConfigs,
 * and onError ends the flow. importConfigs rewrites each config file, builds profiles through
 * addProfile, saves them through connectionHelper and reports the result to the VpnStateListener.
 * onProfileSelected launches a stored profile, asking for credentials in a popup when it needs
 * them, while checkLogin and connectVpn run a separate login from saved preferences.
 */
package account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.rockettv.rockettvbox.model.database.SharepreferenceDBHandler;
import com.rockettv.rockettvbox.model.pojo.VPNCredentialsPojo;
import com.rockettv.rockettvbox.sbpfunction.pushnotificationcallBack.AdsLastUpdateResponseCallback;
import com.rockettv.rockettvbox.sbpfunction.pushnotificationcallBack.getAnnouncementsFirebaseCallback;
import com.rockettv.rockettvbox.sbpfunction.pushnotificationcallBack.readAnnouncementFirebaseCallback;
import com.rockettv.rockettvbox.sbpfunction.pushnotificationinterface.FirebaseInterface;
import com.rockettv.rockettvbox.sbpfunction.pushnotificationpresenter.FirebasePresenter;
import com.rockettv.rockettvbox.view.activity.MultiUserActivity;

import de.blinkt.openvpn.LaunchVPN;

import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringRes;
import device.DeviceInfo;
import settings.SettingsStore;
import vpn.ConnectionHelper;
import model.VpnProfile;
import download.CertificateDownloader;
import download.CertificateImporter;
import callback.VpnCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the FirebaseInterface callbacks, only onVpnConfigResponse does any work here; the
 * announcement and ads callbacks are left empty.
 */
public class VpnConfigManager implements  FirebaseInterface,
        VpnCallback {

    public Activity activity;
    public VpnStateListener listener;
    /**
     * profileList holds the VpnProfile objects last read from connectionHelper, while
     * pendingProfiles collects the profiles built during a single importConfigs run and is
     * recreated at its start, as is fileProfiles.
     */
    public ArrayList profileList, pendingProfiles, fileProfiles;
    public List directProfiles;
    public SettingsStore settingsStore;
    public String deviceType;
    /**
     * Kept as a field so the cancel, close and confirm listeners can dismiss it; each
     * showCredentialsDialog call replaces it with a new popup.
     */
    public PopupWindow popupWindow;
    /**
     * Set from the "link" key of an "on" response and passed to the downloader by
     * downloadCertificate.
     */
    public String vpnLink = "";
    public ConnectionHelper connectionHelper;
    public FirebasePresenter presenter;
    /**
     * profileName, username and password are filled by checkLogin and read by connectVpn about one
     * second later.
     */
    public String profileName;
    public String username;
    // Stored login details
    public String password;
    public SharedPreferences loginPrefs;
    /**
     * Holds the last code made by generateRandomCode, which also copies it into
     * DeviceInfo.randomCode.
     */
    public int randomCode;
    /**
     * Maps each key of the response's "access" object to its credentials. It is rebuilt on every
     * response, and addProfile matches its keys, ignoring case, against config file names without
     * ".ovpn".
     */
    public HashMap vpnCredentials;

    public VpnConfigManager(Activity context,VpnStateListener listener) {
        this.listener = listener;
        this.activity = context;

        profileList = new ArrayList();
        fileProfiles = new ArrayList();
        directProfiles = new ArrayList();
        pendingProfiles = new ArrayList();

        settingsStore = new SettingsStore(activity);
        // The device type is read once, so later changes in the store are not seen by
        // importConfigs.
        deviceType = settingsStore.getDeviceType();

        connectionHelper = new ConnectionHelper(activity);
        // The presenter gets this manager as its FirebaseInterface listener, so its results come
        // back through the overridden callbacks below.
        presenter = new FirebasePresenter(activity, this);
        loginPrefs = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
    }
    /**
     * onDisconnected is used for the off, empty-profile and failed-import paths, and
     * onConfigsReady only when an import saved at least one profile.
     */
    public interface VpnStateListener {

        void onDisconnected();

        void onConfigsReady();
    }

    @Override
    public void onVpnOffState() {
        if (listener != null) {
            Log.e("VpnDebug","=======offstate==1========");
            listener.onDisconnected();
        }
    }

    /**
     * Announcement and ads callbacks are not used by this manager and do nothing.
     */
    @Override
    public void onReadAnnouncement(readAnnouncementFirebaseCallback readAnnouncementFirebaseCallback) {

    }

    @Override
    public void onGetAnnouncements(getAnnouncementsFirebaseCallback getAnnouncementsFirebaseCallback) {

    }

    @Override
    public void onAdsLastUpdate(AdsLastUpdateResponseCallback adsLastUpdateResponseCallback) {

    }

    /**
     * Expects a JSON object with "result" and "vpnstatus", plus "link" and an optional "access"
     * object when the status is "on". A missing required key throws JSONException, which is only
     * printed, so the listener is not called. Example:
     * {"result":"x","vpnstatus":"on","link":"L","access":{"home":{"username":"u","password":"p"}}}
     * leaves vpnCredentials as {"home" -> (u, p)} and starts the download of L.
     */
    @Override
    public void onVpnConfigResponse(JsonElement s) {
        try {
            // The map is replaced before parsing, so credentials from an earlier response never
            // carry over, even when this one fails partway.
            vpnCredentials = new HashMap();
            JSONObject jsonObject = new JSONObject(s.toString());
            // The value is not used later, but getString still makes "result" a required key.
            String loginuser = jsonObject.getString("result");
            String vpnstatus = jsonObject.getString("vpnstatus");
            // The comparison is exact and case-sensitive, so "On" or "ON" takes the off branch.
            if (vpnstatus.equals("on")) {
                vpnLink = jsonObject.getString("link");
                if (!vpnLink.isEmpty() && !vpnLink.equals("")) {
                    if (jsonObject.has("access")) {
                        JSONObject jsonAccess = jsonObject.getJSONObject("access");
                        Iterator keys = jsonAccess.keys();
                        while (keys.hasNext()) {
                            String currentDynamicKey = (String) keys.next();
                            Object objectValue = jsonAccess.get(currentDynamicKey);
                            // Non-object values are skipped, but an object that lacks "username"
                            // or "password" throws and aborts the rest of the response.
                            if (objectValue instanceof JSONObject) {
                                String username = ((JSONObject) objectValue).getString("username");
                                String password = ((JSONObject) objectValue).getString("password");
                                VPNCredentialsPojo vpnCredentialsPojo = new VPNCredentialsPojo();
                                vpnCredentialsPojo.setUsername(username);
                                vpnCredentialsPojo.setPassword(password);
                                vpnCredentials.put(currentDynamicKey, vpnCredentialsPojo);
                            }
                        }
                    }
                    // The download starts only after vpnCredentials is complete, because
                    // addProfile reads it later in the same chain.
                    downloadCertificate();
                } else {
                    // An empty link clears stored and cached profiles and resets the last-update
                    // flag, but unlike the off branch it does not notify the listener.
                    if (connectionHelper != null) {
                        connectionHelper.clearProfiles();
                        if (profileList != null) {
                            profileList.clear();
                        }
                    }
                    if (activity != null) {
                        SharepreferenceDBHandler.setVPNLastUpdate(false, activity);
                    }
                    ApiFactory.resetState();
                }
            } else {
                Log.e("VpnDebug","=======offstate====5======");
                if (connectionHelper != null) {
                    connectionHelper.clearProfiles();
                    if (profileList != null) {
                        profileList.clear();
                    }
                }
                ApiFactory.resetState();

                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the archive path under the app's files directory on Android 6.0 and above, and under
     * the public Documents directory otherwise. An existing file is deleted first, so the
     * downloader writes a fresh copy. When the callback gets a file that exists,
     * CertificateImporter imports it with this manager as the callback; a null or missing file
     * shows an error toast and resets shared state.
     */
    public final void downloadCertificate() {
        if (activity == null) {
            return;
        }
        File path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6.0 and above - Use app's private storage directory
            path = new File(activity.getFilesDir() + "/VPNSBPIPTV/vpncertificate.zip");
        } else {
            path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "VPNSBPIPTV/vpncertificate.zip");
        }
        if (path.exists()) {
            path.delete();
        }
        CertificateDownloader certificateDownloader = new CertificateDownloader(String.valueOf(path), activity, new CertificateDownloader.DownloadCallback() {
            @Override
            public void onDownloaded(File file) {
                if (file != null && file.exists()) {
                    new CertificateImporter(activity, file, VpnConfigManager.this).importCertificate("SBP_URL");
                } else {
                    Toast.makeText(activity, activity.getResources().getString(StringRes.err_vpn_api_fetch_downloadfailed), Toast.LENGTH_SHORT).show();
                    ApiFactory.resetState();
                }
            }
        });
        // The downloader is given the link from the last "on" response, so this method assumes
        // onVpnConfigResponse ran first.
        certificateDownloader.execute(vpnLink);
    }

    /**
     * Replaces profileList with the profiles stored by connectionHelper. If that call throws, the
     * earlier list is kept and returned unchanged.
     */
    public ArrayList loadProfiles() {
        try {
            profileList = connectionHelper.getAllProfiles();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return profileList;
    }

    /**
     * Builds a signed request: a new random code is made first because combinedString reads
     * DeviceInfo.randomCode, and the secret, that code and the current month are joined and hashed
     * with md5. Any change to the order or to a separator changes finalKey. The loader is shown
     * before the fetch starts.
     */
    public void requestVpnConfig() {
        Date date = Calendar.getInstance().getTime();
        // Formats the current date as a four-digit year, a hyphen and a two-digit month, in the
        // device's default locale.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
        String strDate = dateFormat.format(date);
        String key = AppConfig.signingSecret;
        generateRandomCode();
        String combinedString = key + "*SIGNING_SALT_PLACEHOLDER*" + DeviceInfo.randomCode + "*" + strDate;
        String finalKey = LoginManager.md5(combinedString);
        if (activity != null) {
            ApiFactory.showLoader(activity);
        }
        presenter.fetchVpnConfig(key, AppConfig.charset, strDate, finalKey);
    }

    /**
     * The code is kept in two places: the field, and the static DeviceInfo.randomCode that
     * requestVpnConfig uses when it builds the signed string.
     */
    private void generateRandomCode() {
        randomCode = new SecureRandom().nextInt(8378600) + 10000;//Generate a number in the range 10000 to 8388599
        DeviceInfo.randomCode = String.valueOf(randomCode);
    }

    /**
     * Reloads stored profiles on each call, so position indexes the current stored order and must
     * be within its range. A profile whose auth flag is "1" launches only when both username and
     * password are non-empty, and otherwise opens the credentials popup. Any other profile saves
     * its position and launches. An empty list only notifies the listener.
     */
    public void onProfileSelected(int position, String screenType) {
        if (activity == null) {
            return;
        }
        profileList = loadProfiles();
        if (!profileList.isEmpty()) {
            String profileName = ((VpnProfile) profileList.get(position)).getDisplayName();
            if (((VpnProfile) profileList.get(position)).getAuthUserPass().equals("1")) {
                if (!((VpnProfile) profileList.get(position)).getUsername().isEmpty()
                        && !((VpnProfile) profileList.get(position)).getPassword().isEmpty()) {
                    Intent i = new Intent(activity, LaunchVPN.class);
                    i.putExtra("vpnProfile", (Serializable) profileList.get(position));
                    i.putExtra("screenType", screenType);
                    activity.startActivity(i);
                } else {
                    showCredentialsDialog(profileName, profileList, position);
                }
            } else {
                // The position is stored under "fetchposition" only on the no-credentials path;
                // the path that needs credentials does not write it.
                SharedPreferences connectionPref = activity.getSharedPreferences("VPN_AUTOCONNECT_POS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = connectionPref.edit();
                editor.putInt("fetchposition", position);
                editor.apply();
                Intent i = new Intent(activity, LaunchVPN.class);
                i.putExtra("vpnProfile", (Serializable) profileList.get(position));
                i.putExtra("screenType", screenType);
                activity.startActivity(i);
            }
        } else {
            if (listener != null) {
                Log.e("VpnDebug","=======offstate====4======");
                listener.onDisconnected();
            }
        }

    }

    /**
     * Shows a full-screen focusable popup, filled with the profile's current username and password
     * and titled with profileName. Any exception while building it is caught and ignored, so on
     * failure the user sees no error.
     */
    private void showCredentialsDialog(String profileName, ArrayList profileList, int position) {
        if (activity == null) {
            return;
        }
        VpnProfile vpnProfile = (VpnProfile) profileList.get(position);
        VpnProfile profiledata = new VpnProfile();
        try {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout containerLayout = activity.findViewById(ResourceIds.root_layout);

            // Inflate the popup window layout
            View popupView = layoutInflater.inflate(LayoutRes.credentials_popup, containerLayout, false);
            popupWindow = new PopupWindow(activity);
            popupWindow.setContentView(popupView);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable lets the popup take key and D-pad input away from the activity beneath it.
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

            // Find child views
            Button confirm = popupView.findViewById(ResourceIds.confirm_button);
            Button cancel = popupView.findViewById(ResourceIds.cancel_button);
            if (confirm != null) {
                confirm.setOnFocusChangeListener(new ApiFactory.FocusHighlightListener(confirm, activity));
            }
            if (cancel != null) {
                cancel.setOnFocusChangeListener(new ApiFactory.FocusHighlightListener(cancel, activity));
            }
            EditText username = popupView.findViewById(ResourceIds.username_input);
            EditText password = popupView.findViewById(ResourceIds.password_input);
            TextView textdata = popupView.findViewById(ResourceIds.credentials_title);
            ImageView ivCross = popupView.findViewById(ResourceIds.close_icon);
            username.setText(vpnProfile.getUsername());
            password.setText(vpnProfile.getPassword());
            textdata.setText(activity.getResources().getString(StringRes.ap_multi_enter_following_credential) + " " + profileName);

            // Right-align the inputs for Arabic
            SharedPreferences preferences = activity.getSharedPreferences("selected_language", Context.MODE_PRIVATE);
            String selectedLanguage = preferences.getString("selected_language", "English");
            if (selectedLanguage.equalsIgnoreCase("Arabic")) {
                username.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                password.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }

            // Variables to hold username and password input
            final String[] finalUsername = {""};
            final String[] finalPassword = {""};

            // Cancel button click listener
            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            }
            if (ivCross != null) {
                ivCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            }
            // Confirm button click listener
            if (confirm != null) {
                confirm.setOnClickListener(new View.OnClickListener() {

                    // Reads both fields and rejects an empty username first, then an empty
                    // password, with a toast for each. String.valueOf never returns null here, so
                    // only emptiness decides the result; whitespace-only input passes.
                    final boolean isInputValid() {
                        finalUsername[0] = String.valueOf(username.getText());
                        finalPassword[0] = String.valueOf(password.getText());

                        if (finalUsername[0] != null && finalUsername[0].equals("")) {
                            Toast.makeText(activity, activity.getResources().getString(StringRes.enter_username), Toast.LENGTH_LONG).show();
                            return false;
                        } else if (finalPassword[0] != null && finalPassword[0].equals("")) {
                            Toast.makeText(activity, activity.getResources().getString(StringRes.err_blank_pass), Toast.LENGTH_LONG).show();
                            return false;
                        } else if (finalUsername[0] == null || finalPassword[0] == null || finalUsername[0].equals("") || finalPassword[0].equals("")) {
                            return false;
                        }
                        return true;
                    }

                    // On valid input the credentials are stored on the same profile object, saved
                    // through connectionHelper, and the profile is launched. Unlike
                    // onProfileSelected, no screenType extra is added.
                    @Override
                    public void onClick(View v) {
                        if (isInputValid()) {
                            vpnProfile.setUsername(finalUsername[0]);
                            vpnProfile.setPassword(finalPassword[0]);
                            connectionHelper.saveProfile(vpnProfile);
                            popupWindow.dismiss();
                            Intent calIntent = new Intent(activity, LaunchVPN.class);
                            calIntent.putExtra("vpnProfile", vpnProfile);
                            activity.startActivity(calIntent);
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A type of ".ovpn" treats path as one config file, and any other type treats it as a
     * directory. Stored profiles are cleared before any file is read, so an import that yields
     * nothing leaves no profiles. A null or empty path only resets shared state; type must not be
     * null.
     */
    public void importConfigs(String path, String type) {
        if (activity == null) {
            return;
        }
        // The lists are recreated so that profiles from an earlier import are not saved a second
        // time.
        fileProfiles = new ArrayList();
        directProfiles = new ArrayList();
        pendingProfiles = new ArrayList();
        connectionHelper.clearProfiles();
        if (path != null && !path.isEmpty()) {

            if (type.equals(".ovpn")) {
                File file = new File(path);
                // The ".ovpn" extension is dropped; "home.ovpn" becomes "home".
                String fileName = file.getName().replace(".ovpn", "");
                StringBuilder updatedConfig = new StringBuilder();
                File targetfile = null;
                // On a non-TV device running Android 6.0 or above, the file is read from and
                // rewritten in the VPNSBPIPTV folder under the app's files directory, using the
                // same name rather than path itself. Example: path ending in "home.ovpn" reads
                // filesDir/VPNSBPIPTV/home.ovpn. On TV devices or older versions, the file at path
                // is rewritten in place.
                if (!deviceType.equals(AppConfig.deviceTypeTv)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            // Android 6.0 and above - Use app's private storage directory
                            targetfile = new File(activity.getFilesDir() + "/VPNSBPIPTV/" + file.getName());
                        } catch (Exception e) {
                        }
                    } else {
                        targetfile = file;
                    }
                } else {
                    targetfile = file;
                }
                // Read errors are swallowed, so updatedConfig can end up empty and an empty file
                // then overwrites the target.
                try (BufferedReader reader = new BufferedReader(new FileReader(targetfile))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Whole lines only: "KEYSIZE 256" is dropped, while "keysize 256 " with a
                        // trailing space is kept.
                        if (line.equalsIgnoreCase("keysize 256")) {
                            // skip unwanted line
                            continue;
                        }
                        updatedConfig.append(line).append('\n');
                    }
                } catch (IOException e) {
                    // Ignored
                }
                try {
                    OutputStream os = new FileOutputStream(targetfile);
                    os.write(updatedConfig.toString().getBytes());
                    os.flush();
                    os.close();
                    // connectionHelper judges duplicates from the full name, the name without
                    // extension and the target path; a duplicate gets no new profile.
                    if (!connectionHelper.isDuplicateProfile(file.getName(), fileName, String.valueOf(targetfile))) {
                        addProfile(file.getName(), fileName, updatedConfig.toString(), targetfile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pendingProfiles.size() > 0) {
                    connectionHelper.saveProfiles(pendingProfiles);
                }
                // The last-update flag is reset whether or not any profile was added.
                SharepreferenceDBHandler.setVPNLastUpdate(false, activity);
                if (listener != null) {
                    if (!pendingProfiles.isEmpty()) {
                        listener.onConfigsReady();
                    } else {
                        Log.e("VpnDebug","=======offstate===2=======");
                        listener.onDisconnected();
                    }
                }
            } else {
                File directory = new File(path);
                // listFiles returns null when the path is not a readable directory, which leads to
                // the "No File Found" toast with no listener call.
                File[] files = directory.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {

                        // Only names ending in ".ovpn" become profiles. Every other entry goes
                        // through the same filter and copy but is never added as a profile.
                        if (file != null && file.getName().endsWith(".ovpn")) {
                            String fileName = file.getName().replace(".ovpn", "");
                            StringBuilder updatedConfig = new StringBuilder();
                            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    if (line.equalsIgnoreCase("keysize 256")) {
                                        // skip unwanted line
                                        continue;
                                    }
                                    updatedConfig.append(line).append('\n');
                                }
                            } catch (IOException e) {
                                // Ignored
                            }
                            try {
                                File targetfile = null;
                                // Copies go to the files directory root on TV devices or before
                                // Android 6.0, and otherwise to its VPNSBPIPTV subfolder. That
                                // folder is not created here, so if it does not exist
                                // FileOutputStream throws and the file is skipped.
                                if (deviceType.equals(AppConfig.deviceTypeTv)) {
                                    targetfile = new File(activity.getFilesDir(), file.getName());
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// Android 6.0 and above - Use app's private storage directory
                                        targetfile = new File(activity.getFilesDir() + "/VPNSBPIPTV", file.getName());
                                    } else {
                                        targetfile = new File(activity.getFilesDir(), file.getName());
                                    }
                                }
                                OutputStream os = new FileOutputStream(targetfile);
                                os.write(updatedConfig.toString().getBytes());
                                os.flush();
                                os.close();
                                if (!connectionHelper.isDuplicateProfile(file.getName(), fileName, String.valueOf(targetfile))) {
                                    addProfile(file.getName(), fileName, updatedConfig.toString(), targetfile);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Errors while copying a non-config file are ignored, so a failed copy
                            // leaves no trace.
                            StringBuilder updatedConfig = new StringBuilder();
                            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    if (line.equalsIgnoreCase("keysize 256")) {
                                        // skip unwanted line
                                        continue;
                                    }
                                    updatedConfig.append(line).append('\n');
                                }
                            } catch (IOException e) {
                                // Ignored
                            }
                            try {
                                File targetfile = null;
                                if (deviceType.equals(AppConfig.deviceTypeTv)) {
                                    targetfile = new File(activity.getFilesDir(), file.getName());
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // Android 6.0 and above - Use app's private storage directory
                                        targetfile = new File(activity.getFilesDir() + "/VPNSBPIPTV", file.getName());
                                    } else {
                                        targetfile = new File(activity.getFilesDir(), file.getName());
                                    }
                                }
                                OutputStream os = new FileOutputStream(targetfile);
                                os.write(updatedConfig.toString().getBytes());
                                os.flush();
                                os.close();
                            } catch (Exception e) {

                            }
                        }
                    }
                    if (pendingProfiles.size() > 0) {
                        connectionHelper.saveProfiles(pendingProfiles);
                    }
                    SharepreferenceDBHandler.setVPNLastUpdate(false, activity);

                    if (listener != null) {
                        // Whether the listener hears onConfigsReady or onDisconnected depends only
                        // on how many profiles this import built, not on how many were saved
                        // before.
                        if (pendingProfiles.size() > 0) {
                            listener.onConfigsReady();
                        } else {
                            Log.e("VpnDebug","=======offstate===3=======");
                            listener.onDisconnected();
                        }
                    }
                } else {
                    Toast.makeText(activity, "No File Found", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            ApiFactory.resetState();

        }
    }

    /**
     * Reads the multi-user profile name from "loginprefsmultiuser" and the credentials from
     * loginPrefs. If either credential is empty, MultiUserActivity opens. Otherwise the three
     * values are stored in fields and connectVpn is posted to the main looper to run after 1000
     * ms.
     */
    public void checkLogin() {
        if (loginPrefs != null) {
            SharedPreferences loginuserprefs = activity.getSharedPreferences("loginprefsmultiuser", Context.MODE_PRIVATE);
            String multiserprofileName = loginuserprefs.getString("name", "");
            String username = loginPrefs.getString("username", "");
            String password = loginPrefs.getString("password", "");

            // Determine next screen based on login status
            if (username.isEmpty() || password.isEmpty()) {
                Log.d("LoginDebug", "123: ");
                // User not logged in -> MultiUserActivity
                Intent intent = new Intent(activity, MultiUserActivity.class);
                activity.startActivity(intent);

            } else {
                this.profileName = multiserprofileName;
                this.username = username;
                this.password = password;
                Log.d("LoginDebug", "moveToNextScreen: " + profileName + this.username);
                // User logged in -> connect after one second
                new Handler(Looper.getMainLooper()).postDelayed(() -> connectVpn(), 1000);
            }
        } else {
            Log.d("LoginDebug", "124: ");
            // No login data -> MultiUserActivity

            Intent intent = new Intent(activity, MultiUserActivity.class);
            activity.startActivity(intent);

        }
    }

    // Starts the login for the VPN screen
    public final void connectVpn() {
        // Uses the fields set by checkLogin, so calling it directly before checkLogin passes null
        // values to setLoginInfo. Exceptions are only printed.
        try {
            LoginManager loginManager = new LoginManager(activity, activity, "vpn");
            loginManager.setLoginInfo(profileName, username, password, "", false, false);
            loginManager.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * filename is the full file name and fileName is the name without ".ovpn". Example:
     * "Home.ovpn" and "Home", where a credentials key "home" matches because case is ignored. The
     * first matching key with non-null username and password wins; with no match both stay empty.
     * The profile is only queued in pendingProfiles, and saving is left to importConfigs.
     */
    public final void addProfile(String filename, String fileName, String fileData, File targetfile) {
        String getusername = "", getpassword = "";
        if (vpnCredentials != null && vpnCredentials.size() > 0) {
            for (String key : (Set<String>) vpnCredentials.keySet()) {
                if (key.equalsIgnoreCase(fileName)) {
                    VPNCredentialsPojo creds = (VPNCredentialsPojo) vpnCredentials.get(key);
                    if (creds != null && creds.getUsername() != null && creds.getPassword() != null) {
                        getusername = creds.getUsername();
                        getpassword = creds.getPassword();
                        break;
                    }
                }
            }
        }
        VpnProfile pj = new VpnProfile();
        // Any occurrence of "auth-user-pass" in the text sets the flag, including one inside a
        // comment line.
        if (fileData.contains("auth-user-pass")) {
            pj.setAuthUserPass("1");
        } else {
            pj.setAuthUserPass("0");
        }
        pj.setConfigType("0");
        pj.setUsername(getusername);
        pj.setPassword(getpassword);
        pj.setProfileName(fileName);
        pj.setFileName(filename);
        pj.setStatus("0");
        pj.setFilePath(String.valueOf(targetfile));
        pj.setSource("sbp");
        pendingProfiles.add(pj);
    }

    @Override
    public void onZipReady(String zipPath) {
        // Passing ".zip" makes importConfigs list zipPath as a directory, so the path given here
        // must be the folder that holds the imported files.
        importConfigs(zipPath, ".zip");
    }

    @Override
    public void onError(String message) {
        // Shared state is reset before the toast; a null message shows as "null".
        ApiFactory.resetState();
        if (activity != null) {
            Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
        }
    }


}
