/*
 * Covers Intro's launch paths. With no database it asks before downloading, unzips, and starts
 * itself again before Main. With a database it applies the server's change log or goes straight to
 * Main. Offline, it toasts on a first launch and falls through to Main once a database exists.
 * Assertions read the files under home(), the cur_ver preferences and the database.
 */
package net.ixdevik.newglobal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.ListView;

import java.io.File;

import net.ixdevik.newglobal.comm.Common;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends TestSupport {
	/**
	 * cur_ver holds the long "update", which the tests compare against, and the t_category_apply
	 * flag.
	 */
	private SharedPreferences version() {
		return app().getSharedPreferences("cur_ver", 0);
	}

	@Test
	public void firstLaunchOfflineToastsAndFinishes() throws Exception {
		offline();
		Intro intro = start(new Intent(app(), Intro.class));
		assertEquals(app().getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void firstLaunchDownloadsUnzipsStartsIntroAgainThenMain() throws Exception {
		Intro intro = start(new Intent(app(), Intro.class));
		// The controller is kept before the next start so that this first Intro can be destroyed
		// further down.
		ActivityController<?> first = controller;
		AlertDialog notice = dialog();
		assertEquals(app().getString(R.string.msg_start), shadowOf(notice).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);

		Intent again = nextStarted();
		assertEquals(Intro.class.getName(), again.getComponent().getClassName());
		assertTrue(intro.isFinishing());
		// By the time Intro is started again, the zip has been unpacked to the database path and
		// deleted.
		assertTrue(new File(home(), Common.DB_FILE_PATH).exists());
		assertFalse(new File(home(), Common.ZIP_FILE_NAME).exists());
		first.destroy();
		// Destroying the first Intro must leave no receiver registered for connectivity changes.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());

		start(again);
		Main main = start(nextStarted());
		assertTrue(((ListView) main.findViewById(R.id.listview)).getAdapter().getCount() > 0);
	}

	@Test
	public void firstDownloadWithoutALengthEndsAndUnzips() throws Exception {
		// The chunked prefix serves the zip without a length; the download must still end, unzip,
		// and start Intro again.
		Common.ZIP_FILE_URL = server.url() + "chunked/zip/";
		start(new Intent(app(), Intro.class));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intro.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(new File(home(), Common.DB_FILE_PATH).exists());
	}

	@Test
	public void launchWithUpdateAppliesChangeLogThenMain() throws Exception {
		// installDatabase puts the database in place, so Intro takes the launch-with-database path
		// and applies the server's change log.
		installDatabase();
		start(new Intent(app(), Intro.class));
		assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());

		assertEquals("YES", version().getString("t_category_apply", "NO"));
		assertEquals("9", query("SELECT SORT_SEQ FROM T_CATEGORY WHERE CATEGORY_GB = 'A'"));
		assertEquals("1", query("SELECT COUNT(*) FROM sqlite_master WHERE name = 'T_PRIVATE'"));
		assertEquals("A Night of Stars", query("SELECT TITLE_ENG FROM T_UCCLIST WHERE UCC_IDX = 104"));
		// Row 12 arrives as not downloaded, with download version 0 and the high-quality flag N;
		// row 2's version becomes 2 and row 9 is deleted.
		assertEquals("N|0|N", query("SELECT DOWN_YN || '|' || DOWN_VERSION || '|' || HIGHQTY_YN FROM T_UCCFILE WHERE _id = 12"));
		assertEquals("2", query("SELECT VERSION FROM T_UCCFILE WHERE _id = 2"));
		assertNull(query("SELECT _id FROM T_UCCFILE WHERE _id = 9"));
		// The stored update value becomes the one that launchWithNothingNewGoesStraightToMain
		// presets, so a later launch finds nothing new.
		assertEquals(1400000200L, version().getLong("update", 0));
	}

	@Test
	public void launchWithNothingNewGoesStraightToMain() throws Exception {
		installDatabase();
		// With update already at this value, no change log is applied and UCC_IDX 104 never
		// appears.
		version().edit().putLong("update", 1400000200L).commit();
		start(new Intent(app(), Intro.class));
		assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(query("SELECT _id FROM T_UCCLIST WHERE UCC_IDX = 104"));
	}

	@Test
	public void launchWithDatabaseOfflineGoesToMain() throws Exception {
		installDatabase();
		// Offline with a database, Intro still finishes into Main; T_PRIVATE is present, but the
		// change log row for 104 is not.
		offline();
		Intro intro = start(new Intent(app(), Intro.class));
		assertTrue(intro.isFinishing());
		assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("1", query("SELECT COUNT(*) FROM sqlite_master WHERE name = 'T_PRIVATE'"));
		assertNull(query("SELECT _id FROM T_UCCLIST WHERE UCC_IDX = 104"));
	}
}
