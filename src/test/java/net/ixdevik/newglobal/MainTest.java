/*
 * Tests Main's screen: the notice dialog and its stored flag, the list of category headers and
 * video rows, the language picker, the back key, and each sub-menu action reached through
 * all_download or the options menu. Those actions are deleting the database, syncing, moving
 * storage, downloading all, and updating content. A ContextImpl shadow can add a second external
 * files folder, so the storage test sees a memory card.
 */
package net.ixdevik.newglobal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ixdevik.newglobal.comm.AllDownload;
import net.ixdevik.newglobal.comm.Common;
import net.ixdevik.newglobal.comm.QAdapter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends TestSupport {
	/** Each row as "== header" or its main title. */
	static List<String> rows(Activity screen) {
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.listview)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Header rows are views added to the merged adapter, so getItem returns the View;
			// video rows are maps keyed by main_title.
			rows.add(item instanceof View ? "== " + ((TextView) ((View) item).findViewById(R.id.ctg_name)).getText()
				: (String) ((Map<?, ?>) item).get("main_title"));
		}
		return rows;
	}

	private static String title(Activity main) {
		return ((TextView) main.findViewById(R.id.lang_txt)).getText().toString();
	}

	/** Opens the sub menu and picks item which. */
	private static void subMenu(Main main, int which) {
		main.findViewById(R.id.all_download).performClick();
		// The tests use these sub-menu indexes: 0 deletes the database, 1 syncs, 2 picks storage,
		// 3 downloads all, and 4 updates content.
		shadowOf(dialog()).clickOnItem(which);
	}

	@Test
	public void noticeShowsUntilClosed() throws Exception {
		openMain();
		AlertDialog notice = dialog();
		assertEquals(app().getString(R.string.msg_app_notice), shadowOf(notice).getMessage());
		// A second Main opened while the notice is unconfirmed shows a new notice dialog of its
		// own.
		start(new Intent(app(), Main.class));
		AlertDialog again = dialog();
		assertNotSame(notice, again);
		press(AlertDialog.BUTTON_POSITIVE);
		// Confirming stores notice Y in cur_lang; after that a new Main shows no dialog, so
		// dialog() still returns the last one.
		assertEquals("Y", app().getSharedPreferences("cur_lang", 0).getString("notice", "N"));
		start(new Intent(app(), Main.class));
		assertSame(again, dialog());
	}

	@Test
	public void listsEachCategoryWithItsVideos() throws Exception {
		Main main = openMain();
		// Main opens in Korean. Each header is followed by that category's titles in the current
		// language, and position 1 is the first video map, with its English subtitle and play
		// time.
		assertEquals(app().getString(R.string.tt_ko), title(main));
		assertEquals(List.of("== Music", "바다의 노래", "산 위의 마을", "== History", "오래된 지도", "== Science", "별을 보는 밤"), rows(main));
		Map<?, ?> row = (Map<?, ?>) ((ListView) main.findViewById(R.id.listview)).getAdapter().getItem(1);
		assertEquals("Songs of the Sea", row.get("sub_title"));
		assertEquals("03:10", row.get("play_time"));
	}

	@Test
	public void languageChoiceIsStoredAndFollowedOnResume() throws Exception {
		Main main = openMain();
		ActivityController<?> mainController = controller;
		// Clearing LANG_ETC for language 2 leaves its row in the picker with an empty txt_select,
		// while row 2 shows both the English and the native name.
		execSQL("UPDATE T_LANG SET LANG_ETC = NULL WHERE _id = 2");
		main.findViewById(R.id.lang_txt).performClick();
		Language language = start(nextStarted());
		ListView list = (ListView) language.findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_select)).getText().toString());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Spanish", ((TextView) row.findViewById(R.id.txt_device)).getText().toString());
		assertEquals("Español", ((TextView) row.findViewById(R.id.txt_select)).getText().toString());
		// Clicking position 2 stores language 3 as cur_lang num and closes the picker.
		list.performItemClick(row, 2, 2);
		assertEquals(3, app().getSharedPreferences("cur_lang", 0).getInt("num", 1));
		assertTrue(language.isFinishing());

		// Main follows cur_lang on resume: the title joins the English and native names, and the
		// Spanish list has no History header.
		mainController.pause().resume();
		assertEquals("Spanish Español", title(main));
		assertEquals(List.of("== Music", "Cancion del mar", "Pueblo en la colina", "== Science", "Una noche de estrellas"), rows(main));
	}

	@Test
	public void backOnceShowsExitAndStays() throws Exception {
		Main main = openMain();
		// A single back press only toasts msg_exit; Main stays open.
		main.onBackPressed();
		assertEquals(app().getString(R.string.msg_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void deleteDatabaseResetsUpdateAndStartsIntro() throws Exception {
		Main main = openMain();
		subMenu(main, 0);
		// Confirming the delete removes the database file, resets update in cur_ver to 0, starts
		// Intro and finishes Main.
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(home(), Common.DB_FILE_PATH).exists());
		assertEquals(0, app().getSharedPreferences("cur_ver", 0).getLong("update", -1));
		assertEquals(Intro.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void dataSyncMarksFilesTheServerHolds() throws Exception {
		Main main = openMain();
		File dir = new File(QAdapter.getDataDir());
		dir.mkdirs();
		// English_1 gets the server's own bytes and Korean_2 gets 10 bytes. Sync marks only the
		// matching file as downloaded and high quality, and leaves Korean_2 at N.
		Files.copy(new File("stubs/contentserver/sample/media/ucc_binder/English/English_1.mp4").toPath(), new File(dir, "English_1.mp4").toPath());
		Files.write(new File(dir, "Korean_2.mp4").toPath(), new byte[10]);
		subMenu(main, 1);
		press(AlertDialog.BUTTON_POSITIVE);
		AlertDialog progress = dialog();
		// Sync runs behind a progress dialog, and that dialog closing marks the end.
		waitFor(() -> !progress.isShowing());
		assertEquals("Y|Y", query("SELECT DOWN_YN || '|' || HIGHQTY_YN FROM T_UCCFILE WHERE FILE_NAME = 'English_1.mp4'"));
		assertEquals("N", query("SELECT DOWN_YN FROM T_UCCFILE WHERE FILE_NAME = 'Korean_2.mp4'"));
	}

	/** A device with a memory card: the app's folder on it is the second external files folder. */
	@Implements(className = "android.app.ContextImpl")
	public static class ShadowCardContext extends ShadowContextImpl {
		/**
		 * Null means no card, and the shadow then returns the normal folders unchanged.
		 */
		static File card;

		@Implementation
		protected File[] getExternalFilesDirs(String type) {
			File[] dirs = super.getExternalFilesDirs(type);
			// With a card, the result is the first normal folder followed by the card, so the card
			// is always the second external files folder.
			return (card == null) ? dirs : new File[] { dirs[0], card };
		}
	}

	private static void moveToCard(Main main) {
		subMenu(main, 2);
		// Item 1 of the storage dialog chooses the card, and the press confirms the move.
		shadowOf(dialog()).clickOnItem(1);
		press(AlertDialog.BUTTON_POSITIVE);
		AlertDialog progress = dialog();
		waitFor(() -> !progress.isShowing());
	}

	@Test
	@Config(shadows = ShadowCardContext.class)
	public void storageMovesVideosToTheCard() throws Exception {
		// The field is static and outlives each test, so it is reset before use.
		ShadowCardContext.card = null;
		Main main = openMain();
		subMenu(main, 2);
		shadowOf(dialog()).clickOnItem(1);
		// Without a second folder, choosing the card only toasts err_storage.
		assertEquals(app().getString(R.string.err_storage), ShadowToast.getTextOfLatestToast());

		File cardFiles = ShadowCardContext.card = Files.createTempDirectory("card").toFile();
		// Blocks are registered for the card folder so that a StatFs query on it reports space.
		ShadowStatFs.registerStats(cardFiles, 500000, 400000, 400000);
		String internal = QAdapter.getDataDir();
		File video = new File(internal, "English_2.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), new byte[100]);
		File blocked = new File(cardFiles, "English_2.mp4");
		// A directory with the video's name on the card blocks the copy. That move leaves the
		// 100-byte video in place, getDataDir on internal storage, and getDataIO at 0.
		blocked.mkdir();
		moveToCard(main);
		assertEquals(100, video.length());
		assertEquals(internal, QAdapter.getDataDir());
		assertEquals(0, QAdapter.getDataIO());

		// With the block removed, the move goes through: the video leaves internal storage,
		// getDataDir becomes the card path with a trailing slash, and getDataIO becomes 1.
		blocked.delete();
		moveToCard(main);
		assertFalse(video.exists());
		assertEquals(100, new File(cardFiles, "English_2.mp4").length());
		assertEquals(cardFiles.getAbsolutePath() + "/", QAdapter.getDataDir());
		assertEquals(1, QAdapter.getDataIO());
	}

	@Test
	public void downloadAllPicksQualityThenAllOrPart() throws Exception {
		Main main = openMain();
		subMenu(main, 3);
		// Quality index 0 sends f_qlty high and index 1 sends low; the positive button sends
		// down_mov all and the neutral button sends part. f_lang is 1, the language Main starts
		// with here.
		shadowOf(dialog()).clickOnItem(0);
		press(AlertDialog.BUTTON_POSITIVE);
		Intent all = nextStarted();
		assertEquals(AllDownload.class.getName(), all.getComponent().getClassName());
		assertEquals("all", all.getStringExtra("down_mov"));
		assertEquals("high", all.getStringExtra("f_qlty"));
		assertEquals(1, all.getIntExtra("f_lang", 0));

		subMenu(main, 3);
		shadowOf(dialog()).clickOnItem(1);
		press(AlertDialog.BUTTON_NEUTRAL);
		Intent part = nextStarted();
		assertEquals("part", part.getStringExtra("down_mov"));
		assertEquals("low", part.getStringExtra("f_qlty"));
	}

	@Test
	public void contentUpdateAppliesChangeLogThenMain() throws Exception {
		// update is preset to the value a full update leaves, so opening Main applies nothing and
		// UCC_IDX 104 is absent.
		app().getSharedPreferences("cur_ver", 0).edit().putLong("update", 1400000200L).commit();
		Main main = openMain();
		assertNull(query("SELECT _id FROM T_UCCLIST WHERE UCC_IDX = 104"));
		subMenu(main, 4);
		// Confirming the msg_uccvideoupate_re question finishes Main. The screen it starts applies
		// the change log before starting Main, and update keeps the same value.
		assertEquals(app().getString(R.string.msg_uccvideoupate_re), shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		start(nextStarted());
		assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("A Night of Stars", query("SELECT TITLE_ENG FROM T_UCCLIST WHERE UCC_IDX = 104"));
		assertEquals(1400000200L, app().getSharedPreferences("cur_ver", 0).getLong("update", 0));
	}

	@Test
	public void optionsMenuOpensTheSameActions() throws Exception {
		Main main = openMain();
		// Each options menu id must open the same dialog as its sub-menu item. This is checked by
		// the title resource and, where a message name is given, by the start of the message.
		int[] items = { Main.MENU_DB_DELETE, Main.MENU_SYNC, Main.MENU_STORAGE, Main.MENU_DOWNLOAD_ALL, Main.MENU_UCC_UPDATE };
		String[] titles = { "tt_notice", "tt_notice", "menu_storage", "txt_all_download", "tt_notice" };
		String[] messages = { "msg_del_q", "msg_sync_q", null, null, "msg_uccvideoupate_re" };
		for (int i = 0; i < items.length; i++) {
			shadowOf(main).clickMenuItem(items[i]);
			assertEquals(string(titles[i]), shadowOf(dialog()).getTitle().toString());
			if (messages[i] != null) assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(string(messages[i])));
		}
	}

	private static String string(String name) {
		// Looks a string resource up by its name, so that the tables above can list names instead
		// of ids.
		return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
	}
}
