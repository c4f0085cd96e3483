/*
 * Launches Intro the way the launcher does, confirms its first dialog, and then follows each
 * started intent until Main appears. At that point it prints every list row: headers by their
 * category name and subtitle, and videos by title, subtitle and play time.
 */
package net.ixdevik.newglobal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric against the stand-in content server, as Android's launcher
 * would, and prints what each screen shows: mvn -q test -Dtest=AppStart
 */
public class AppStart extends TestSupport {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setClassName(RuntimeEnvironment.getApplication(), Intro.class.getName());
		Activity screen = start(launch);
		print(screen);
		// On a fresh install this confirms the download notice; every later screen is reached only
		// through the intent that the previous screen started.
		press(AlertDialog.BUTTON_POSITIVE);
		while (!(screen instanceof Main)) {
			screen = start(nextStarted());
			print(screen);
		}
		ListView list = (ListView) screen.findViewById(R.id.listview);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Object item = rows.getItem(i);
			// The list mixes header views, for which getItem returns the View itself, with map
			// rows that come from adapters.
			if (item instanceof View) {
				View header = (View) item;
				System.out.println("  == " + text(header, R.id.ctg_name) + " (" + text(header, R.id.ctg_name_sub) + ")");
			} else {
				Map<?, ?> row = (Map<?, ?>) item;
				System.out.println("     " + row.get("main_title") + " | " + row.get("sub_title") + " | " + row.get("play_time"));
			}
		}
	}

	/** The screen's name, its open dialog and its title. */
	private static void print(Activity screen) {
		System.out.println("[" + screen.getClass().getSimpleName() + "]");
		AlertDialog shown = dialog();
		// dialog() can be null or an already dismissed dialog, so only a dialog that is still
		// showing is printed.
		if (shown != null && shown.isShowing()) {
			System.out.println("  dialog: " + shadowOf(shown).getTitle() + ": " + shadowOf(shown).getMessage());
		}
		TextView title = (TextView) screen.findViewById(R.id.lang_txt);
		// Screens without lang_txt skip the title line.
		if (title != null) System.out.println("  title: " + title.getText());
	}
}
