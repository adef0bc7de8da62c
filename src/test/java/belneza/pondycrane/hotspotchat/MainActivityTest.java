/*
 * Tests the start screen. It remembers the last name, rejects an empty one, asks for a hotspot
 * password when the phone's config has none, and opens the room with the name as the "username"
 * extra. The start and enterName helpers set up the phone's hotspot config and launch the app as
 * the launcher does; LobbyTest and StartExample reuse them. Two names act as commands on the
 * password.
 */
package belneza.pondycrane.hotspotchat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	Application app = RuntimeEnvironment.getApplication();
	WifiManager wifi = app.getSystemService(WifiManager.class);

	// the phone's hotspot config, then the app as the launcher starts it
	static MainActivity start(String password) {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = app.getSystemService(WifiManager.class);
		// The phone's hotspot config is named home and has the given password, where null means
		// none.
		WifiConfiguration hotspot = new WifiConfiguration();
		hotspot.SSID = "home";
		hotspot.preSharedKey = password;
		wifi.setWifiApConfiguration(hotspot);
		// Resolving the launcher intent checks that the manifest makes MainActivity the first
		// screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/**
	 * Types the name and presses Start chat; what follows depends on the name and on the stored
	 * password.
	 */
	static void enterName(MainActivity main, String name) {
		((EditText) main.findViewById(R.id.etUserName)).setText(name);
		main.findViewById(R.id.bStartChat).performClick();
	}

	@Test
	public void opensWithLastNameAndSettingsMenu() {
		// Entering alice once stores the name, so a fresh start fills it in.
		enterName(start("secret1"), "alice");
		MainActivity again = start("secret1");
		assertEquals("alice", ((EditText) again.findViewById(R.id.etUserName)).getText().toString());
		Menu menu = new MenuBuilder(again);
		again.onCreateOptionsMenu(menu);
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
	}

	@Test
	public void startChatAsksForNameAndPasswordThenOpensLobby() {
		// With no password, a valid name must bring up the password dialog.
		MainActivity main = start(null);
		enterName(main, "");
		// An empty name only shows an error in the welcome text and starts nothing.
		assertEquals("Username Can't be empty! ", ((TextView) main.findViewById(R.id.tvWelcome)).getText().toString());
		assertNull(shadowOf(main).getNextStartedActivity());

		enterName(main, "alice");
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.bPwdCancel).performClick();
		assertFalse(d.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		enterName(main, "alice");
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etPassWord)).setText("abc");
		d.findViewById(R.id.bPwdSet).performClick();
		// Three characters are rejected and the dialog stays open; the longer one is saved as the
		// hotspot's preSharedKey.
		assertEquals("password too short", ((TextView) d.findViewById(R.id.tvNotifier)).getText().toString());
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.etPassWord)).setText("secret1");
		d.findViewById(R.id.bPwdSet).performClick();
		assertFalse(d.isShowing());
		assertEquals("secret1", wifi.getWifiApConfiguration().preSharedKey);

		// With a password now set, the name opens the room directly and is appended to
		// nameHist.txt.
		enterName(main, "alice");
		Intent lobby = shadowOf(main).getNextStartedActivity();
		assertEquals("alice", lobby.getStringExtra("username"));
		assertEquals(Lobby.class.getName(), app.getPackageManager().resolveActivity(lobby, 0).activityInfo.name);
		assertEquals("alice\n", HandyTools.readFromFile(app, "nameHist.txt", null));
	}

	@Test
	public void checkShowsAndWipePasswordClearsThePassword() {
		MainActivity main = start("secret1");
		// The name check shows the stored password in a toast, and wipePassword clears the key to
		// the empty string.
		enterName(main, "check");
		assertEquals("secret1", ShadowToast.getTextOfLatestToast());
		enterName(main, "wipePassword");
		assertEquals("", wifi.getWifiApConfiguration().preSharedKey);
	}
}
