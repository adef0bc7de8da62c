/*
 * Collects a username and, before opening the lobby, requires the hotspot configuration read at
 * startup to hold a pre-shared key. onCreate binds the views, fills the name field from
 * nameHist.txt and keeps one WifiApManager and its configuration in fields. onClick serves the
 * start button and also both buttons of a password dialog that it builds only when needed. The
 * dialog's views are bound only when that dialog is built, so the bPwdSet and bPwdCancel cases
 * depend on that branch having run first.
 */
package belneza.pondycrane.hotspotchat;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {

	Button bStartChat;
	EditText etUserName;
	EditText etPassWord;
	TextView tvNotifier;
	TextView tvWelcome;
	Dialog d;
	String usedname;
	WifiApManager oriwifiapmanager ;
	WifiConfiguration oriconfig ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initiateVariables();

		// Newlines are stripped so the refilled field holds a single-line name.
		usedname = HandyTools.readFromFile(this, "nameHist.txt",tvWelcome).replace("\n", "");
		etUserName.setText(usedname);
		
		
		oriwifiapmanager = new WifiApManager(this);
		oriconfig= oriwifiapmanager.getWifiApConfiguration();
			
		bStartChat.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bStartChat:
			String check = etUserName.getText().toString();
			if (check.contentEquals("")) {
				tvWelcome.setText("Username Can't be empty! ");
			}else if(check.contentEquals("check")){
				Toast.makeText(getBaseContext(), oriconfig.preSharedKey, Toast.LENGTH_LONG).show();	
			}else if(check.contentEquals("wipePassword")){
				oriconfig.preSharedKey="";
				oriwifiapmanager.setWifiApConfiguration(oriconfig) ;
				
			}else if(oriconfig.preSharedKey == null || oriconfig.preSharedKey.equals("")){
				
				// An empty or absent key stops the user here and opens the password dialog instead
				// of the lobby.
				Toast.makeText(getBaseContext(), "It appears that you don't have Wifi password. For your security, "
						+ "please set a password to proceed. ", Toast.LENGTH_LONG).show();
				
				d = new Dialog(this);
				d.setTitle("Security password");
				d.setContentView(R.layout.setpwd);

				Button b1 = (Button) d.findViewById(R.id.bPwdCancel);
				Button b2 = (Button) d.findViewById(R.id.bPwdSet);
				tvNotifier = (TextView) d.findViewById(R.id.tvNotifier);
				etPassWord = (EditText) d.findViewById(R.id.etPassWord);

				// Both dialog buttons route back into this onClick, where each is handled by its
				// own case below.
				b2.setOnClickListener(this);
				b1.setOnClickListener(this);
				d.show();
				
			} else if (!(check.contentEquals("") )) {
				// Reached with a non-empty name and a key already set; the name is saved before
				// the lobby starts, so the next launch refills it.
				Intent openStartingPoint = new Intent(
						"belneza.pondycrane.hotspotchat.LOBBY");
				openStartingPoint.putExtra("username", check);

				HandyTools.writeFile(this, "nameHist.txt", check, false);
				startActivity(openStartingPoint);

			}
			
			break;
			
		case R.id.bPwdSet:
			String check1 = etPassWord.getText().toString();
			// Keys under six characters are refused and the dialog stays open; for example,
			// "abc12" has length 5 and only shows the notice.
			if(check1.length()<6){
				tvNotifier.setText("password too short"); break;}
			// The configuration object fetched in onCreate is updated and written back, so the
			// next start press finds the key set.
			oriconfig.preSharedKey=check1;
			oriwifiapmanager.setWifiApConfiguration(oriconfig) ;
			d.dismiss(); break;
			
		case R.id.bPwdCancel:
			d.dismiss(); break;
		}

	}

	/**
	 * Binds only views from the main layout; etPassWord and tvNotifier come from the dialog later.
	 */
	private void initiateVariables() {
		bStartChat = (Button) findViewById(R.id.bStartChat);
		etUserName = (EditText) findViewById(R.id.etUserName);
		tvWelcome = (TextView) findViewById(R.id.tvWelcome);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
