package belneza.pondycrane.hotspotchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app under Robolectric as the launcher does, enters the name given with -Dname,
// presses Start chat, opens the screen that the app's intent names and prints what each screen shows.
// Run: mvn -q test -Dtest=StartExample -Dname=alice
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	static void print(View v) {
		if (v instanceof TextView && v.isShown())
			System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}

	@Test
	public void start() throws Exception {
		// the phone's part: a hotspot config with a password
		MainActivity main = MainActivityTest.start("secret1");
		System.out.println("Start screen:");
		print(main.getWindow().getDecorView());

		MainActivityTest.enterName(main, System.getProperty("name", "alice"));
		Intent intent = shadowOf(main).getNextStartedActivity();
		String screen = main.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Activity next = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), intent).setup().get();
		System.out.println("Chat room (" + screen + "):");
		print(next.getWindow().getDecorView());
	}
}
