package belneza.pondycrane.hotspotchat;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

// The phone's part of Wi-Fi that Robolectric leaves out: a fresh copy of the hotspot config
// on each read, and a hotspot state (WIFI_AP_STATE's codes, 10 to 14) that a test sets.
@Implements(WifiManager.class)
public class PhoneWifiManager extends ShadowWifiManager {

	int apState = 11;

	@Implementation
	protected WifiConfiguration getWifiApConfiguration() {
		WifiConfiguration c = super.getWifiApConfiguration();
		return c == null ? null : new WifiConfiguration(c);
	}

	@Implementation
	protected int getWifiApState() {
		return apState;
	}
}
