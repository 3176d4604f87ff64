package vpn;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.VpnProfile;

/**
 * Stores the VPN profiles in preferences, so they survive a restart. Profiles that came from the
 * panel (source "sbp") are replaced on each config fetch; ones added another way stay.
 */
public class ConnectionHelper {
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public ConnectionHelper(Context context) {
        prefs = context.getSharedPreferences("vpnProfiles", Context.MODE_PRIVATE);
    }

    public ArrayList<VpnProfile> getAllProfiles() {
        ArrayList<VpnProfile> profiles = gson.fromJson(prefs.getString("profiles", "[]"), new TypeToken<ArrayList<VpnProfile>>() {}.getType());
        return profiles != null ? profiles : new ArrayList<>();
    }

    private void store(List<VpnProfile> profiles) {
        prefs.edit().putString("profiles", gson.toJson(profiles)).commit();
    }

    /** Removes the panel's profiles. */
    public void clearProfiles() {
        ArrayList<VpnProfile> profiles = getAllProfiles();
        Iterator<VpnProfile> iterator = profiles.iterator();
        while (iterator.hasNext()) {
            if ("sbp".equals(iterator.next().getSource())) iterator.remove();
        }
        store(profiles);
    }

    /** True when a stored profile has this file name, this name or this config file. */
    public boolean isDuplicateProfile(String fileName, String name, String path) {
        for (VpnProfile profile : getAllProfiles()) {
            if (profile.getFileName().equals(fileName) || profile.getDisplayName().equals(name) || profile.getFilePath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    public void saveProfiles(List<VpnProfile> newProfiles) {
        ArrayList<VpnProfile> profiles = getAllProfiles();
        profiles.addAll(newProfiles);
        store(profiles);
    }

    /** Replaces the stored profile with the same file name, or adds it. */
    public void saveProfile(VpnProfile profile) {
        ArrayList<VpnProfile> profiles = getAllProfiles();
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getFileName().equals(profile.getFileName())) {
                profiles.set(i, profile);
                store(profiles);
                return;
            }
        }
        profiles.add(profile);
        store(profiles);
    }
}
