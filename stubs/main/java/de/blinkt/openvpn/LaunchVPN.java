// Stand-in for the outside VPN app's LaunchVPN activity. A VPN connection needs a device, so this
// only shows which profile and screen type it was given.
package de.blinkt.openvpn;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import model.VpnProfile;

public class LaunchVPN extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnProfile profile = (VpnProfile) getIntent().getSerializableExtra("vpnProfile");
        TextView text = new TextView(this);
        text.setText("VPN profile: " + (profile != null ? profile.getDisplayName() : "none")
                + "\nScreen type: " + getIntent().getStringExtra("screenType"));
        setContentView(text);
    }
}
