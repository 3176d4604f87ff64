/*
 * Launcher screen. It creates a VpnConfigManager with itself as listener and requests the VPN
 * config at once. The manager calls back onConfigsReady when profiles can be listed, and
 * onDisconnected when the VPN is off so login can go ahead. Both callbacks reset ApiFactory's
 * shared state first. A tapped row's position goes to the manager, so the list must keep the order
 * loadProfiles returned.
 */
package com.rockettv.rockettvbox.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rockettv.rockettvbox.R;

import java.util.ArrayList;

import account.ApiFactory;
import account.VpnConfigManager;
import model.VpnProfile;
import settings.SettingsStore;

/**
 * The launcher: fetches the VPN config, lists the imported profiles to connect with, and goes on
 * to the login when the VPN is off.
 */
public class VpnActivity extends Activity implements VpnConfigManager.VpnStateListener {
    public VpnConfigManager vpnConfigManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn);
        vpnConfigManager = new VpnConfigManager(this, this);
        ListView list = findViewById(R.id.profile_list);
        list.setOnItemClickListener((parent, view, position, id) ->
                vpnConfigManager.onProfileSelected(position, new SettingsStore(this).getDeviceType()));
        vpnConfigManager.requestVpnConfig();
    }

    @Override
    public void onConfigsReady() {
        ApiFactory.resetState();
        ArrayList<String> names = new ArrayList<>();
        // Each element is cast to VpnProfile; any other type would throw ClassCastException here.
        for (Object profile : vpnConfigManager.loadProfiles()) {
            names.add(((VpnProfile) profile).getDisplayName());
        }
        ListView list = findViewById(R.id.profile_list);
        // A new adapter replaces the previous list each time configs become ready.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onDisconnected() {
        ApiFactory.resetState();
        // Hands control to the manager's login check only after the shared state is reset.
        vpnConfigManager.checkLogin();
    }
}
