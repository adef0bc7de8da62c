/*
 * Runs a chat that carries each message in the name of a Wi-Fi hotspot. Sending writes
 * "username%encrypted text" into the hotspot SSID, turns the hotspot on, and lets a Ticker thread
 * turn it off after sec seconds. Receiving starts a Wi-Fi scan, whose results WifiReceiver parses
 * into users, keyed by BSSID. monitorUser compares users with monitor to show logins, new messages
 * and sign-offs. Sent and received lines are appended to hotspotChatHist.txt, and the original
 * hotspot configuration is put back on pause and stop.
 */
package belneza.pondycrane.hotspotchat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Lobby extends Activity implements View.OnClickListener,NumberPicker.OnValueChangeListener {

	EditText etToSend;
	Button bSend;
	TextView tvMessages,tvUsers;
	String history,username;
	List<ScanResult> wifiList;
	/**
	 * Broadcast duration in seconds; the picker dialog limits it to 5 to 60.
	 */
	int sec =15;
	Button b1,b2;
	NumberPicker np;
	Dialog d,d1;
	WifiApManager wifiapmanager;
	WifiConfiguration chatconfig,oriconfig;
	WifiReceiver receiverWifi;
	ScrollView svMessages;
	String stringToWrite;
	/**
	 * BSSID to SSID from the latest scan; WifiReceiver replaces the whole map on every scan.
	 */
	HashMap<String,String> users = new HashMap<String,String>();
	/**
	 * BSSID to the last '%' SSID already shown; kept across scans so that only changes are
	 * printed.
	 */
	HashMap<String,String> monitor = new HashMap<String,String>();
	/**
	 * Absence count per monitored BSSID; idleconsec holds 1 if that BSSID was also missing at the
	 * previous scan and 0 if it was seen.
	 */
	HashMap<String,Integer> idleuser = new HashMap<String,Integer>();
	HashMap<String,Integer> idleconsec = new HashMap<String,Integer>();
	/**
	 * Peers decode with the same shift, so both sides must use the same value.
	 */
	CustomEncrypt ce = new CustomEncrypt(3);
	/**
	 * Guards registerReceiver so the receiver is registered once, until onStop clears this flag.
	 */
	boolean receiving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lobby);
		initiateVariables();

		// receive the user name passed in the intent
		extractUserInfo();
		
		// read message history
		history = HandyTools.readFromFile(this,"hotspotChatHist.txt",tvMessages);
		HandyTools.printColorHistory(tvMessages, history);
		HandyTools.scrollToBottom(svMessages);

		//initial broadcast manager
		wifiapmanager = new WifiApManager(this);
		// oriconfig is restored on pause and stop; the hotspot starts off and is switched on only
		// while sending.
		oriconfig = wifiapmanager.getWifiApConfiguration();
		chatconfig = wifiapmanager.getWifiApConfiguration();
		wifiapmanager.setWifiApEnabled(null, false);

		makeSureWifiIsOn();
		receiverWifi = new WifiReceiver();

		collectUsers();

		bSend.setOnClickListener(this);

	}

	private void initiateVariables() {
		bSend 	  = (Button) findViewById(R.id.bSend);
		etToSend  = (EditText) findViewById(R.id.etToSend);
		tvMessages= (TextView) findViewById(R.id.tvMessages);
		tvUsers	  = (TextView) findViewById(R.id.tvUsers);
		svMessages= (ScrollView) findViewById(R.id.svMessages);
		tvMessages.setText("");
	}

	private void extractUserInfo() {
		Intent intent = getIntent();
		// The launching intent must carry extras with a "username" entry.
		this.username = intent.getExtras().getString("username");
		tvUsers.setText(username);
	}
	
	private void makeSureWifiIsOn() {
		if(!wifiapmanager.mWifiManager.isWifiEnabled()) wifiapmanager.mWifiManager.setWifiEnabled(true);
	}

	private void collectUsers() {
		if(!receiving) this.registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		receiving = true;
		// Results arrive in WifiReceiver.onReceive, which updates users and the display.
		wifiapmanager.mWifiManager.startScan();	
	}

	private void sendMessage(final String check){
		// sendMessage is called from onClick on the UI thread, so this body runs at once and
		// stringToWrite is set before the history write below.
		runOnUiThread(new Runnable() {public void run() {			

			//Save WifiConfiguration
			chatconfig = wifiapmanager.getWifiApConfiguration();

			String mestosend = null;
			try {
				// An SSID holds at most 32 bytes, so the message is cut to 32 minus the name and
				// the '%' separator; for "bob" that leaves 28 bytes. Receivers split at the first
				// '%' to divide name from message.
				mestosend = ce.encrypt(CustomEncrypt.cut(check, 32-(username.getBytes("UTF-8").length+1)));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			chatconfig.SSID = username+"%"+mestosend;

			stringToWrite = username + ": " + check + "\n";

			HandyTools.appendColoredText(tvMessages,stringToWrite,Color.RED);
			HandyTools.scrollToBottom(svMessages);
			//Set WifiConfiguration containing the current message
			wifiapmanager.setWifiApConfiguration(chatconfig);

			try {
				apProcess();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			makeSureWifiIsOn();

			collectUsers();
		}});

		// 'r' marks own lines here, and 'b' marks received ones in monitorUser, matching the red
		// and blue used on screen.
		HandyTools.writeFile(this,"hotspotChatHist.txt","r\n" + stringToWrite,true);

	}

	/**
	 * Returns straight away, and the Ticker thread turns the hotspot off later. Both this method
	 * and waitCheck lock the activity, and waitCheck holds the lock for its whole sleep.
	 */
	private synchronized void apProcess() throws InterruptedException{
		Log.i("Milo_APstate_BeforeEnable", Boolean.toString(wifiapmanager.isWifiApEnabled()));
		wifiapmanager.setWifiApEnabled(null, true);
		Log.i("Milo_APstate_AfterEnable", Boolean.toString(wifiapmanager.isWifiApEnabled()));

		new Ticker().start();
		display("Sending takes "+sec+" seconds! ");
	}

	/**
	 * Runs on the Ticker thread. Turning the hotspot off ends the isWifiApEnabled state that makes
	 * onClick refuse new sends, and turning Wi-Fi back on lets scans resume.
	 */
	private synchronized void waitCheck() throws InterruptedException{
		Log.i("Sleep", "Start the " + sec + " second sleeping");
		Thread.sleep(sec*1000);
		Log.i("Sleep", "End the " + sec + " second sleeping");
		wifiapmanager.setWifiApEnabled(null, false);
		makeSureWifiIsOn();
	}

	/**
	 * Only SSIDs containing '%' are treated as chat peers. A BSSID not yet in monitor prints a
	 * login line and its message, one whose SSID changed prints the new message, and an unchanged
	 * one prints nothing. On the first pass every peer is new.
	 */
	private void monitorUser() throws UnsupportedEncodingException {

		if(monitor.size() == 0){
			for(Map.Entry<String, String> entry : users.entrySet()){
				if(entry.getValue().contains("%")){
					monitor.put(entry.getKey(),entry.getValue());

					tvMessages.append(entry.getValue().split("%", 2)[0] + " just logged in\n");
					// Splitting with limit 2 keeps any later '%' as part of the message.
					String messReceived = ce.decrypt(entry.getValue().split("%", 2)[1]);
					HandyTools.appendColoredText(tvMessages,entry.getValue().split("%", 2)[0] + ": " + messReceived + "\n" ,Color.BLUE);
					HandyTools.scrollToBottom(svMessages);
					HandyTools.writeFile(this,"hotspotChatHist.txt","b\n" + entry.getValue().split("%", 2)[0] + ": " + messReceived + "\n",true);
				}
			}
		}else{
			for(Map.Entry<String, String> entry : users.entrySet()){
				if(entry.getValue().contains("%")){
					//if User currently doesn't exist in Monitor, add him in
					if(!monitor.containsKey(entry.getKey())){

						String messReceived = ce.decrypt(entry.getValue().split("%", 2)[1]);

						tvMessages.append(entry.getValue().split("%", 2)[0] + " just logged in\n");
						HandyTools.appendColoredText(tvMessages,entry.getValue().split("%", 2)[0] + ": " + messReceived + "\n",Color.BLUE);
						HandyTools.scrollToBottom(svMessages);
						HandyTools.writeFile(this,"hotspotChatHist.txt","b\n" + entry.getValue().split("%", 2)[0] + ": " + messReceived + "\n",true);

						monitor.put(entry.getKey(),entry.getValue());

					}else if(!monitor.get(entry.getKey()).equals(entry.getValue())){

						String messReceived = ce.decrypt(entry.getValue().split("%", 2)[1]);

						HandyTools.appendColoredText(tvMessages,entry.getValue().split("%", 2)[0] + ": " + messReceived + "\n",Color.BLUE);
						HandyTools.scrollToBottom(svMessages);
						HandyTools.writeFile(this,"hotspotChatHist.txt","b\n" + entry.getValue().split("%", 2)[0] + ": " + messReceived + "\n",true);

						monitor.put(entry.getKey(),entry.getValue());
					}
				}
			}

			// Each scan in which a monitored BSSID is missing adds 1 to idleuser, but only if it
			// was also missing at the previous scan; a miss right after a sighting just sets
			// idleconsec back to 1. The count is never reset, so a peer missed 501 times in a row
			// from the start is dropped once the count passes 500.
			Iterator<Map.Entry<String, String>> i = monitor.entrySet().iterator();
			while(i.hasNext()){
				Map.Entry<String, String> entry = i.next();
				if(entry.getValue().contains("%")){
					if(!users.containsKey(entry.getKey())){

						if (!idleuser.containsKey(entry.getKey())) {
							idleuser.put(entry.getKey(), 1);
							idleconsec.put(entry.getKey(), 1);
						}else{
							if(idleconsec.get(entry.getKey()) == 1)
								idleuser.put(entry.getKey(), idleuser.get(entry.getKey()) + 1);
							else
								idleconsec.put(entry.getKey(), 1);
						}

						if(idleuser.get(entry.getKey()) > 500){
							tvMessages.append(entry.getValue().split("%", 2)[0] + " just signed off\n");
							idleuser.remove(entry.getKey());
							idleconsec.remove(entry.getKey());
							// Removing through the iterator keeps the loop over monitor valid.
							i.remove();
						}

					}else{
						idleconsec.put(entry.getKey(), 0);
					}
				}
			}
		}
	}

	private void memberParser(String rawtext){
		// Parses ScanResult.toString(): group 1 is the SSID without surrounding quotes and group 2
		// is the BSSID. For "SSID: bob%xyz, BSSID: aa:bb:cc:dd:ee:ff, capabilities: ..." it stores
		// aa:bb:cc:dd:ee:ff mapped to bob%xyz.
		Pattern pattern = Pattern.compile("SSID: \"?(.*?)\"?, BSSID: (.*?), capabilities:");
		Matcher matcher = pattern.matcher(rawtext);  

		if (matcher.find()) {  
			users.put(matcher.group(2),matcher.group(1));
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves the send button and the buttons of both dialogs.
		switch(v.getId()){
		case (R.id.bSet):sec = np.getValue();display("Broadcast duration is now "+sec+" seconds");d.dismiss();break;
		case (R.id.bCancel):d.dismiss();break;
		case (R.id.bSend):
			String check = etToSend.getText().toString();
			etToSend.setText("");
			if(check.contentEquals("")) break;
			// While the hotspot is still on, the text is put back in the field so it can be sent
			// later.
			if(wifiapmanager.isWifiApEnabled()){
				etToSend.setText(check);

				display("Last transmission hasn't completed yet");
				break;
			}	
			sendMessage(check);
			break;			
		case (R.id.bMsConfirm):
			// Writing "" with append set to false empties the history file.
			HandyTools.writeFile(this,"hotspotChatHist.txt", "", false);
			tvMessages.setText("Messages cleared\n");
			d1.dismiss();break;
		case (R.id.bMsCancel):d1.dismiss();break;
		}
	}

	/**
	 * Keeps the sleep in waitCheck off the UI thread.
	 */
	class Ticker extends Thread{
		public void run(){
			try {
				waitCheck();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	class WifiReceiver extends BroadcastReceiver { 
		int scanCount = 0;
		public void onReceive(Context c, Intent intent) {
			scanCount++;
			wifiList = wifiapmanager.mWifiManager.getScanResults();  

			// A fresh map on each scan means a peer absent from this scan is missing from users,
			// which is what the absence count in monitorUser checks.
			users = new HashMap<String,String>();
			for(int i = 0; i < wifiList.size(); i++){  
				memberParser(wifiList.get(i).toString());
			}

			int count = 0;
			// The user list shows this device's name, a blank line, and then each monitored peer.
			// It is built before monitorUser updates monitor, so it reflects the peers known
			// before this scan.
			for (String key : monitor.keySet()) {
				if(count==0){
					tvUsers.setText(username+"\n\n" + monitor.get(key).split("%", 2)[0] + "\n");
					count++;
				}else{
					tvUsers.append(monitor.get(key).split("%", 2)[0] + "\n");
				}
			}
			try {
				monitorUser();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}} 

	@Override
	protected void onPause() {
		// The chat SSID is replaced by the original configuration while paused and reinstalled in
		// onResume.
		collectUsers();
		wifiapmanager.setWifiApConfiguration(oriconfig);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,0 ,0, "Refresh");
		menu.add(0,1, 0, "Clear history");
		menu.add(0,2, 0, "View users");
		menu.add(0,3, 0, "Set broadcast duration");
		menu.add(0,4, 0, "About");
		return super.onCreateOptionsMenu(menu);  
	}

	@Override  
	public boolean onMenuItemSelected(int featureId, MenuItem item) {  
		// Item ids 0 to 4 match those added in onCreateOptionsMenu.
		switch (item.getItemId()) {  
		case (0):collectUsers();break;
		case (1):d1 = new Dialog(this);
		d1.setTitle("Delete chat history? ");
		d1.setContentView(R.layout.make_sure);
		Button bMsCancel 	= (Button) d1.findViewById(R.id.bMsCancel);
		Button bMsConfirm	= (Button) d1.findViewById(R.id.bMsConfirm);
		bMsCancel.setOnClickListener(this);
		bMsConfirm.setOnClickListener(this);
		d1.show();
		break;
		case (2):
			HandyTools.viewCurrentUsers(tvMessages,users,monitor);
			HandyTools.scrollToBottom(svMessages);
			break;
		case (3):show();break;
		case (4):about();break;
		}  
		return super.onMenuItemSelected(featureId, item);  
	}  
	@Override
	public void onValueChange(NumberPicker view, int oldVal, int newVal) {
		Log.i("value is",""+newVal);
	}
	public void show(){
		d = new Dialog(this);
		d.setTitle("Broadcast Duration (sec)");
		d.setContentView(R.layout.broadcast_duration_picker);
		b1=(Button) d.findViewById(R.id.bCancel);
		b2=(Button) d.findViewById(R.id.bSet);
		np=(NumberPicker) d.findViewById(R.id.numberPicker1);
		// The maximum is set before the value so that sec is not clamped by the picker's default
		// range.
		np.setMaxValue(60);
		np.setValue(sec);
		np.setMinValue(5);
		np.setWrapSelectorWheel(false);
		np.setOnValueChangedListener(this);
		b2.setOnClickListener(this);
		b1.setOnClickListener(this);
		d.show();
	}

	public void about(){
		d = new Dialog(this);
		d.setTitle("About");
		d.setContentView(R.layout.about);
		d.show();
	}


	protected void onResume() {
		collectUsers();
		wifiapmanager.setWifiApConfiguration(chatconfig);
		super.onResume();
	}
	@Override
	protected void onStop() {
		wifiapmanager.setWifiApConfiguration(oriconfig);
		// Clearing receiving lets the next collectUsers register the receiver again.
		unregisterReceiver(receiverWifi);
		receiving = false;
		super.onStop();
	}
	public void display(final String msg) { 
		Toast.makeText(getBaseContext(),
				msg, 
				Toast.LENGTH_LONG).show();
	}

	public static void main(String[] args) {

	}
}
