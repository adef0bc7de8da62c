package belneza.pondycrane.hotspotchat;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

public class HandyTools {

	// Returns the text of an app file, each line ending in "\n"; "" when it doesn't exist yet
	public static String readFromFile(Context context, String fileName, TextView tv) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null)
				sb.append(line).append("\n");
			br.close();
		} catch (FileNotFoundException e) {
			// first start: nothing written yet
		} catch (IOException e) {
			tv.setText("Can't read " + fileName + "\n");
		}
		return sb.toString();
	}

	public static void writeFile(Context context, String fileName, String text, boolean append) {
		try {
			OutputStreamWriter osw = new OutputStreamWriter(
					context.openFileOutput(fileName, append ? Context.MODE_APPEND : Context.MODE_PRIVATE), "UTF-8");
			osw.write(text);
			osw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void appendColoredText(TextView tv, String text, int color) {
		SpannableString s = new SpannableString(text);
		s.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);
		tv.append(s);
	}

	// The history holds an "r" (sent) or "b" (received) line before the lines of each message
	public static void printColorHistory(TextView tv, String history) {
		int color = Color.BLACK;
		for (String line : history.split("\n")) {
			if (line.equals("r"))
				color = Color.RED;
			else if (line.equals("b"))
				color = Color.BLUE;
			else if (!line.equals(""))
				appendColoredText(tv, line + "\n", color);
		}
	}

	public static void scrollToBottom(final ScrollView sv) {
		sv.post(new Runnable() {
			public void run() {
				sv.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	// Adds the names of the chat members (an SSID's part before "%") to the messages
	public static void viewCurrentUsers(TextView tv, HashMap<String, String> users, HashMap<String, String> monitor) {
		HashMap<String, String> members = new HashMap<String, String>(monitor);
		members.putAll(users);
		tv.append("Current users:\n");
		for (String ssid : members.values()) {
			if (ssid.contains("%"))
				tv.append(ssid.split("%", 2)[0] + "\n");
		}
	}
}
