package net.ixdevik.newglobal;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		print(screen, dialog);
		press(AlertDialog.BUTTON_POSITIVE);
		while (!(screen instanceof Main)) {
			screen = start(nextStarted());
			print(screen, ShadowAlertDialog.getLatestAlertDialog());
		}
		ListView list = (ListView) screen.findViewById(R.id.listview);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Object item = rows.getItem(i);
			if (item instanceof View) {
				View header = (View) item;
				System.out.println("  == " + text(header, R.id.ctg_name) + " (" + text(header, R.id.ctg_name_sub) + ")");
			} else {
				Map<?, ?> row = (Map<?, ?>) item;
				System.out.println("     " + row.get("main_title") + " | " + row.get("sub_title") + " | " + row.get("play_time"));
			}
		}
	}

	private static void print(Activity screen, AlertDialog dialog) {
		System.out.println("[" + screen.getClass().getSimpleName() + "]");
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog: " + ((ShadowDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle()
				+ ": " + ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getMessage());
		}
		TextView title = (TextView) screen.findViewById(R.id.lang_txt);
		if (title != null) System.out.println("  title: " + title.getText());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
