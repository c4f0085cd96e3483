/*
 * Tests the Sub screen, reached by tapping a row of Main's list, through Robolectric: its detail
 * and language rows, the favourite toggle as Favorite sees it, downloads in two qualities and
 * their deletion, failed downloads, and an update offer. The helpers openSub and row share the
 * field main, so a test can open Main once and then reach Sub from several of its rows. The
 * download helper walks the quality dialog, starts Download for result code 1, waits for it to
 * finish and hands its result back to Sub. TestSupport.start overwrites the shared controller
 * field, so each test copies it right after the start it needs.
 */
package net.ixdevik.newglobal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.ixdevik.newglobal.comm.Common;
import net.ixdevik.newglobal.comm.Download;
import net.ixdevik.newglobal.comm.QAdapter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class SubTest extends TestSupport {
	/**
	 * JUnit makes a new instance for each test, so this starts null in every test; a test that
	 * sets it first makes openSub tap that Main.
	 */
	private Main main;

	/** Opens Main, unless it is open, and taps the list row at position. */
	private Sub openSub(int position) throws Exception {
		if (main == null) main = openMain();
		ListView list = (ListView) main.findViewById(R.id.listview);
		// The row view comes straight from the adapter with no convertView, and the activity that
		// its click starts is then awaited and started.
		list.getAdapter().getView(position, null, list).performClick();
		return start(nextStarted());
	}

	private static View row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// Each call builds a new row view from the adapter.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void showsDetailAndOtherLanguages() throws Exception {
		main = openMain();
		QAdapter.set_down_mov("Spanish_1.mp4", "high");
		Sub sub = openSub(1);
		View detail = row(sub, 0);
		assertEquals("바다의 노래", text(detail, R.id.txt_title));
		assertEquals("Songs of the Sea", text(detail, R.id.txt_sub));
		assertEquals("03:10", text(detail, R.id.txt_time));
		// The detail row plus one row for each of the two other languages.
		assertEquals(3, ((ListView) sub.findViewById(R.id.listview)).getAdapter().getCount());
		View english = row(sub, 1);
		assertEquals("English", text(english, R.id.txt_device));
		assertEquals("Español", text(row(sub, 2), R.id.txt_select));

		english.performClick();
		// The second item of the quality list, which the intent below carries as "low".
		shadowOf(dialog()).clickOnItem(1);
		press(AlertDialog.BUTTON_POSITIVE);
		Intent download = nextStarted();
		assertEquals(Download.class.getName(), download.getComponent().getClassName());
		assertEquals("2", download.getStringExtra("f_lang"));
		assertEquals("English_1.mp4", download.getStringExtra("f_name"));
		assertEquals("low", download.getStringExtra("f_qlty"));

		row(sub, 2).performClick();
		Intent play = nextStarted();
		assertEquals(MovView.class.getName(), play.getComponent().getClassName());
		assertEquals("Spanish_1.mp4", play.getStringExtra("file_nm"));
	}

	@Test
	public void favouriteTogglesOnEveryTapInSubListedInFavorite() throws Exception {
		Sub sub = openSub(1);
		TextView fav = (TextView) row(sub, 0).findViewById(R.id.btn_fav);
		fav.performClick();
		assertEquals("Y", QAdapter.get_fav_exist(101));

		main.findViewById(R.id.btn_fav).performClick();
		Favorite favorite = start(nextStarted());
		// Later starts overwrite controller, so Favorite's is kept here to pause and resume it
		// after each toggle in Sub.
		ActivityController<?> favoriteController = controller;
		assertEquals(List.of("Songs of the Sea"), MainTest.rows(favorite));

		// The same button, taken before Favorite opened, flips the state on every tap.
		fav.performClick();
		assertEquals("N", QAdapter.get_fav_exist(101));
		// Pause and resume make Favorite show the change; with its only favourite gone, the empty
		// area replaces the list.
		favoriteController.pause().resume();
		assertEquals(View.VISIBLE, favorite.findViewById(R.id.empty_area).getVisibility());
		assertEquals(View.GONE, favorite.findViewById(R.id.listview).getVisibility());

		fav.performClick();
		assertEquals("Y", QAdapter.get_fav_exist(101));
		favoriteController.pause().resume();
		assertEquals(View.VISIBLE, favorite.findViewById(R.id.listview).getVisibility());
		assertEquals(View.GONE, favorite.findViewById(R.id.empty_area).getVisibility());
	}

	/** Downloads the detail's video in the quality at index which and hands the result to Sub. */
	private Download download(Sub sub, ActivityController<?> subController, int which) throws Exception {
		row(sub, 0).findViewById(R.id.btn_du).performClick();
		shadowOf(dialog()).clickOnItem(which);
		press(AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult request = shadowOf(sub).getNextStartedActivityForResult();
		// The result has to come back under request code 1 for Sub to handle it.
		assertEquals(1, request.requestCode);
		Download download = start(request.intent);
		waitFor(download::isFinishing);
		// Pausing and resuming Sub around the result lets it redraw with the new download state.
		subController.pause();
		shadowOf(sub).receiveResult(request.intent, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
		subController.resume();
		return download;
	}

	@Test
	public void downloadHighAndLowThenDelete() throws Exception {
		// Gives external storage 100000 blocks in each StatFs count, so a read of its free space
		// sees room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Sub sub = openSub(1);
		ActivityController<?> subController = controller;
		File video = new File(QAdapter.getDataDir(), "Korean_1.mp4");

		// Quality 0 yields the 5000-byte file and HIGHQTY_YN 'Y'; quality 1 later yields 1500
		// bytes and 'N'.
		assertEquals(Activity.RESULT_OK, shadowOf(download(sub, subController, 0)).getResultCode());
		assertEquals(5000, video.length());
		assertEquals("Y|Y", query("SELECT DOWN_YN || '|' || HIGHQTY_YN FROM T_UCCFILE WHERE _id = 1"));
		View detail = row(sub, 0);
		assertEquals(app().getString(R.string.btn_del_video), text(detail, R.id.btn_du));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_guide_del).getVisibility());

		detail.findViewById(R.id.btn_du).performClick();
		// Confirming the delete removes the file and resets DOWN_YN to 'N' and DOWN_VERSION to 0.
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(video.exists());
		assertEquals("N|0", query("SELECT DOWN_YN || '|' || DOWN_VERSION FROM T_UCCFILE WHERE _id = 1"));
		assertEquals(app().getString(R.string.txt_download), text(detail, R.id.btn_du));

		download(sub, subController, 1);
		assertEquals(1500, video.length());
		assertEquals("Y|N", query("SELECT DOWN_YN || '|' || HIGHQTY_YN FROM T_UCCFILE WHERE _id = 1"));
	}

	@Test
	public void downloadEndsOnAMissingFileOrLanguageAndTakesAFileWithoutALength() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		main = openMain();
		ActivityController<?> mainController = controller;
		// ContentServer answers 404 for a name it has no file for, so this download fails with
		// RESULT_CANCELED and the err_video toast.
		execSQL("UPDATE T_UCCFILE SET FILE_NAME = 'Korean_9.mp4' WHERE _id = 1");
		mainController.pause().resume();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(download(openSub(1), controller, 1)).getResultCode());
		assertEquals(app().getString(R.string.err_video), ShadowToast.getTextOfLatestToast());
		assertEquals("N", query("SELECT DOWN_YN FROM T_UCCFILE WHERE _id = 1"));

		// A language value that must make Download finish at once and write no file.
		Download none = start(new Intent(app(), Download.class).putExtra("f_kind", "mov").putExtra("f_name", "Korean_3.mp4")
			.putExtra("f_lang", "9").putExtra("f_qlty", "low").putExtra("f_parent", "SUB"));
		assertTrue(none.isFinishing());
		assertFalse(new File(QAdapter.getDataDir(), "Korean_3.mp4").exists());

		// The /chunked/ prefix makes the server send no Content-Length; the whole 1500 bytes must
		// still arrive. useServer resets this URL before the next test.
		Common.MEDIA_SERVER_URL = server.url() + "chunked/";
		// Main's third row; the asserts below find its video as Korean_2.mp4 and its record as _id
		// 4.
		download(openSub(2), controller, 1);
		assertEquals(1500, new File(QAdapter.getDataDir(), "Korean_2.mp4").length());
		assertEquals("Y", query("SELECT DOWN_YN FROM T_UCCFILE WHERE _id = 4"));
	}

	@Test
	public void newerVersionOffersUpdate() throws Exception {
		// Stored before Main opens, so the whole run sees this setting.
		app().getSharedPreferences("cur_lang", 0).edit().putInt("num", 2).commit();
		main = openMain();
		ActivityController<?> mainController = controller;
		// Row _id 2 is marked downloaded at version 1, which the asserts expect to count as
		// outdated: a thumb icon in Main and txt_update in Sub.
		execSQL("UPDATE T_UCCFILE SET DOWN_YN = 'Y', DOWN_VERSION = 1 WHERE _id = 2");
		mainController.pause().resume();
		assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.thumb_icon).getVisibility());
		Sub sub = openSub(1);
		View detail = row(sub, 0);
		assertEquals(app().getString(R.string.txt_update), text(detail, R.id.btn_du));
		detail.findViewById(R.id.btn_du).performClick();
		// The update button opens the same quality chooser as a first download.
		assertEquals(app().getString(R.string.tt_sel_down), shadowOf(dialog()).getTitle().toString());
	}
}
