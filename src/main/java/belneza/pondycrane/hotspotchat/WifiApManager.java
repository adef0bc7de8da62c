package belneza.pondycrane.hotspotchat;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

// The hotspot calls are hidden from apps: they are reached by reflection on mWifiManager.
public class WifiApManager {

	public final WifiManager mWifiManager;

	public WifiApManager(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	// a call that the platform lacks is logged and gives null
	private Object invoke(String name, Class<?>[] types, Object... args) {
		try {
			return mWifiManager.getClass().getMethod(name, types).invoke(mWifiManager, args);
		} catch (Exception e) {
			Log.e("WifiApManager", name + " failed", e);
			return null;
		}
	}

	public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		// the hotspot and Wi-Fi can't be on together
		if (enabled)
			mWifiManager.setWifiEnabled(false);
		return Boolean.TRUE.equals(invoke("setWifiApEnabled", new Class<?>[] { WifiConfiguration.class, boolean.class }, config, enabled));
	}

	public boolean isWifiApEnabled() {
		// the platform's states are 10 to 14, in WIFI_AP_STATE's order
		Object state = invoke("getWifiApState", new Class<?>[0]);
		return state != null && WIFI_AP_STATE.values()[(Integer) state % 10] == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
	}

	public WifiConfiguration getWifiApConfiguration() {
		return (WifiConfiguration) invoke("getWifiApConfiguration", new Class<?>[0]);
	}

	public boolean setWifiApConfiguration(WifiConfiguration config) {
		return Boolean.TRUE.equals(invoke("setWifiApConfiguration", new Class<?>[] { WifiConfiguration.class }, config));
	}
}
