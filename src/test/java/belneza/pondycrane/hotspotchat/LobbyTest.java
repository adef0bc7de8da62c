/*
 * Drives the chat room under Robolectric, with PhoneWifiManager standing in for the phone's
 * hotspot. The room is opened through the start screen. Other members appear as scan results whose
 * SSID is a name, "%" and an encrypted line, and the room's own sends are read back from the
 * hotspot config's SSID. The tests cover the coloured history and the scan at start, sending,
 * receiving with join and sign-off notices, the options menu, and giving the phone's own hotspot
 * config back while paused.
 */
package belneza.pondycrane.hotspotchat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

	/**
	 * The room's history file; tests write and read it directly with HandyTools to set it up or
	 * check what the room stored.
	 */
	static final String HIST = "hotspotChatHist.txt";
	Application app = RuntimeEnvironment.getApplication();
	WifiManager wifi = app.getSystemService(WifiManager.class);
	/**
	 * Gives the same text the room puts after "%" in its SSID (see
	 * leavingPutsTheOriginalHotspotConfigBack), so it both builds members' SSIDs and decodes the
	 * room's own.
	 */
	CustomEncrypt ce = new CustomEncrypt(3);

	// the room as the start screen opens it; the phone's hotspot is named "home"
	ActivityController<Lobby> open(String name) {
		// With a password already set, entering a name goes straight to the room without the
		// password dialog, and the intent started carries that name.
		MainActivity main = MainActivityTest.start("secret1");
		MainActivityTest.enterName(main, name);
		return Robolectric.buildActivity(Lobby.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	static ScanResult ap(String bssid, String ssid) {
		// An open network ("[ESS]"); the SSID is set both as the string field and as WifiSsid
		// bytes, so either way of reading it gives the same name.
		ScanResult r = new ScanResult();
		r.BSSID = bssid;
		r.SSID = ssid;
		r.capabilities = "[ESS]";
		r.setWifiSsid(WifiSsid.fromBytes(ssid.getBytes(UTF_8)));
		return r;
	}

	/**
	 * Publishes the results, sends the broadcast the room reacts to, and idles the main looper so
	 * the room handles it before the asserts.
	 */
	void scan(ScanResult... results) {
		shadowOf(wifi).setScanResults(Arrays.asList(results));
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void send(Lobby lobby, String line) {
		lobby.etToSend.setText(line);
		lobby.bSend.performClick();
	}

	static String text(TextView tv) {
		return tv.getText().toString();
	}

	/**
	 * Takes the first span over the first occurrence of line, so lines looked up this way must
	 * appear only once in the view.
	 */
	static int colorOf(TextView tv, String line) {
		Spanned s = (Spanned) tv.getText();
		int at = s.toString().indexOf(line);
		ForegroundColorSpan[] spans = s.getSpans(at, at + line.length(), ForegroundColorSpan.class);
		return spans[0].getForegroundColor();
	}

	/**
	 * PhoneWifiManager returns a copy on each read, so this shows only what the room last set.
	 */
	String ssid() {
		return wifi.getWifiApConfiguration().SSID;
	}

	@Test
	public void opensWithColouredHistoryWifiOnAndAScan() throws Exception {
		StringBuilder hist = new StringBuilder();
		// Eighty messages alternate between the sent (r, red) and received (b, blue) markers,
		// enough text that scrolling to the bottom moves the view.
		for (int i = 0; i < 40; i++)
			hist.append("r\nalice: hi " + i + "\nb\nbob: yo " + i + "\n");
		HandyTools.writeFile(app, HIST, hist.toString(), false);
		// Wi-Fi starts off and a result is preset before the room opens, so the asserts show the
		// room turning Wi-Fi on and reading a scan at start.
		wifi.setWifiEnabled(false);
		shadowOf(wifi).setScanResults(Arrays.asList(ap("b1", "bob%" + ce.encrypt("hey"))));
		Lobby lobby = open("alice").get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(text(lobby.tvUsers).startsWith("alice\n"));
		assertEquals(Color.RED, colorOf(lobby.tvMessages, "alice: hi 0\n"));
		assertEquals(Color.BLUE, colorOf(lobby.tvMessages, "bob: yo 39\n"));
		assertTrue(lobby.svMessages.getScrollY() > 0);
		// oriconfig holds the phone's own hotspot config, named home by MainActivityTest.start.
		assertEquals("home", lobby.oriconfig.SSID);
		assertTrue(wifi.isWifiEnabled());
		assertTrue(text(lobby.tvMessages).endsWith("bob just logged in\nbob: hey\n"));
	}

	@Test
	public void sendPutsTheCutLineIntoTheHotspotName() throws Exception {
		Lobby lobby = open("zoë").get();
		lobby.sec = 0;
		// An empty line must change neither the SSID nor show a toast.
		send(lobby, "");
		assertEquals("home", ssid());
		assertNull(ShadowToast.getLatestToast());

		// The line has 35 characters. "zoë%" is 4 characters but 5 UTF-8 bytes, and the test
		// expects only the first 27 characters to come back from an SSID of at most 32 bytes.
		String line = "hello there, how are you all today?";
		send(lobby, line);
		assertTrue(ssid().getBytes(UTF_8).length <= 32);
		assertTrue(ssid().startsWith("zoë%"));
		assertEquals(line.substring(0, 27), ce.decrypt(ssid().substring(4)));
		assertEquals(Color.RED, colorOf(lobby.tvMessages, "zoë: " + line + "\n"));
		// The sent line is stored after an r marker; readFromFile only uses its TextView on a read
		// error, so null is passed.
		assertEquals("r\nzoë: " + line + "\n", HandyTools.readFromFile(app, HIST, null));

		PhoneWifiManager phone = Shadow.extract(wifi);
		// 13 is the platform's hotspot-enabled code, so the room sees the last send still on the
		// air; it must refuse and keep the typed text.
		phone.apState = 13;
		send(lobby, "again");
		assertEquals("Last transmission hasn't completed yet", ShadowToast.getTextOfLatestToast());
		assertEquals("again", text(lobby.etToSend));
	}

	@Test
	public void receivesLinesFromTheMembersHotspotNames() throws Exception {
		Lobby lobby = open("alice").get();
		// HomeNet and "50%" are mixed in among the members' SSIDs; the checks below look only at
		// the members' lines.
		scan(ap("b1", "bob%" + ce.encrypt("hi all")), ap("b2", "carol%" + ce.encrypt("举 hey")), ap("b9", "HomeNet"),
				ap("b4", "eve%" + ce.encrypt("say \"hi\"")), ap("b5", "50%"));
		assertTrue(text(lobby.tvMessages).contains("bob just logged in\n"));
		assertEquals(Color.BLUE, colorOf(lobby.tvMessages, "eve: say \"hi\"\n"));
		assertEquals(Color.BLUE, colorOf(lobby.tvMessages, "bob: hi all\n"));
		assertEquals(Color.BLUE, colorOf(lobby.tvMessages, "carol: 举 hey\n"));

		// In the second scan bob has a new line and dave is new, so only dave gets a join notice.
		scan(ap("b1", "bob%" + ce.encrypt("new line")), ap("b3", "dave%" + ce.encrypt("yo")));
		assertEquals(Color.BLUE, colorOf(lobby.tvMessages, "bob: new line\n"));
		assertTrue(text(lobby.tvMessages).contains("dave just logged in\n"));
		assertEquals(Color.BLUE, colorOf(lobby.tvMessages, "dave: yo\n"));
		// The user list starts with the user's own name and a blank line before the members.
		assertTrue(text(lobby.tvUsers).startsWith("alice\n\n"));
		assertTrue(text(lobby.tvUsers).contains("\nbob\n"));
		assertTrue(text(lobby.tvUsers).contains("\ncarol\n"));
		String hist = HandyTools.readFromFile(app, HIST, null);
		// Each received line is stored after a b marker.
		for (String l : new String[] { "bob: hi all", "carol: 举 hey", "bob: new line", "dave: yo" })
			assertTrue(hist.contains("b\n" + l + "\n"));

		// Carol is missing from 501 scans in a row and must be signed off, while bob, seen in
		// every one, must not.
		for (int i = 0; i < 501; i++)
			scan(ap("b1", "bob%" + ce.encrypt("new line")), ap("b3", "dave%" + ce.encrypt("yo")));
		assertTrue(text(lobby.tvMessages).contains("carol just signed off\n"));
		assertFalse(text(lobby.tvMessages).contains("bob just signed off"));
	}

	@Test
	public void menuEntriesWork() throws Exception {
		Lobby lobby = open("alice").get();
		ShadowActivity menu = shadowOf(lobby);
		// Menu item 0 starts a scan, which reads these preset results once the looper idles.
		shadowOf(wifi).setScanResults(Arrays.asList(ap("b1", "bob%" + ce.encrypt("hi"))));
		menu.clickMenuItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(lobby.tvMessages).contains("bob: hi\n"));
		menu.clickMenuItem(2);
		assertTrue(text(lobby.tvMessages).endsWith("Current users:\nbob\n"));

		menu.clickMenuItem(1);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.bMsCancel).performClick();
		assertFalse(d.isShowing());
		// Cancel leaves the history alone; the join notice was only shown and never stored.
		assertEquals("b\nbob: hi\n", HandyTools.readFromFile(app, HIST, null));
		menu.clickMenuItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.bMsConfirm).performClick();
		assertEquals("", HandyTools.readFromFile(app, HIST, null));
		assertEquals("Messages cleared\n", text(lobby.tvMessages));

		menu.clickMenuItem(3);
		d = ShadowDialog.getLatestDialog();
		NumberPicker np = d.findViewById(R.id.numberPicker1);
		// The broadcast duration picker runs from 5 to 60 seconds and starts at 15.
		assertEquals(5, np.getMinValue());
		assertEquals(60, np.getMaxValue());
		assertEquals(15, np.getValue());
		np.setValue(30);
		d.findViewById(R.id.bSet).performClick();
		assertEquals("Broadcast duration is now 30 seconds", ShadowToast.getTextOfLatestToast());
		assertEquals(30, lobby.sec);
		menu.clickMenuItem(3);
		d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.numberPicker1)).setValue(40);
		// Cancel keeps the duration set before, 30.
		d.findViewById(R.id.bCancel).performClick();
		assertFalse(d.isShowing());
		assertEquals(30, lobby.sec);

		menu.clickMenuItem(4);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("About", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void leavingPutsTheOriginalHotspotConfigBack() throws Exception {
		ActivityController<Lobby> room = open("alice");
		room.get().sec = 0;
		send(room.get(), "hi");
		String chat = ssid();
		assertEquals("alice%" + ce.encrypt("hi"), chat);
		// Pausing puts the phone's home config back and resuming applies the chat SSID again;
		// stopping and restarting behave the same way.
		room.pause();
		assertEquals("home", ssid());
		room.resume();
		assertEquals(chat, ssid());
		room.pause().stop();
		assertEquals("home", ssid());
		room.restart().start().resume();
		assertEquals(chat, ssid());
	}
}
