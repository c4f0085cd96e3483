/*
 * Drives Main's download-all dialog through AllDownload with the stored language set to 2, then
 * checks the files in QAdapter's data folder and the T_UCCFILE flags. Each test picks a quality
 * index and a dialog button, follows the intent Main starts into AllDownload, and waits until that
 * activity finishes before it asserts anything.
 */
package net.ixdevik.newglobal;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import net.ixdevik.newglobal.comm.AllDownload;
import net.ixdevik.newglobal.comm.Common;
import net.ixdevik.newglobal.comm.QAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class AllDownloadTest extends TestSupport {
	private Main main;

	@Before
	public void openMainWithSpace() throws Exception {
		// Registers equal block counts for external storage, so a StatFs query there reports free
		// space; this has to happen before openMain so that Main starts with it.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Language 2 is stored before Main opens, so the dialog targets it; the assertions below
		// expect English_ file names for this language.
		app().getSharedPreferences("cur_lang", 0).edit().putInt("num", 2).commit();
		main = openMain();
	}

	/** Confirms Main's download-all dialog for the quality with button and runs AllDownload. */
	private AllDownload downloadAll(int quality, int button) throws Exception {
		main.GoAllDown(quality);
		press(button);
		// GoAllDown ends by starting AllDownload, so the next started intent is that activity; the
		// result is used only after it has finished itself.
		AllDownload all = start(nextStarted());
		waitFor(all::isFinishing);
		return all;
	}

	@Test
	public void allFetchesEveryVideoOfTheLanguage() throws Exception {
		// English_2 is already marked as downloaded in low quality, but quality index 0 with the
		// positive button still fetches all four English files at 5000 bytes each and flags every
		// row as high quality, while no Korean file is written.
		QAdapter.set_down_mov("English_2.mp4", "low");
		downloadAll(0, AlertDialog.BUTTON_POSITIVE);
		for (int n = 1; n <= 4; n++) {
			assertEquals(5000, new File(QAdapter.getDataDir(), "English_" + n + ".mp4").length());
		}
		assertFalse(new File(QAdapter.getDataDir(), "Korean_1.mp4").exists());
		assertEquals("4", query("SELECT COUNT(*) FROM T_UCCFILE WHERE LANG_IDX = 2 AND DOWN_YN = 'Y' AND HIGHQTY_YN = 'Y'"));
	}

	@Test
	public void partFetchesTheRestThenFindsNothingLeft() throws Exception {
		// English_2 is already marked high, so index 1 with the neutral button fetches only the
		// other files: English_1 arrives at 1500 bytes, English_2 is never written, and no row of
		// the language is left with DOWN_YN 'N'.
		QAdapter.set_down_mov("English_2.mp4", "high");
		downloadAll(1, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(1500, new File(QAdapter.getDataDir(), "English_1.mp4").length());
		assertFalse(new File(QAdapter.getDataDir(), "English_2.mp4").exists());
		assertEquals("0", query("SELECT COUNT(*) FROM T_UCCFILE WHERE LANG_IDX = 2 AND DOWN_YN = 'N'"));

		// A second part run has nothing left to fetch, so it only toasts msg_no_downloading.
		downloadAll(1, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(app().getString(R.string.msg_no_downloading), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMissingFileEndsItsTriesAndFilesWithoutALengthComeWhole() throws Exception {
		// Row 2 is pointed at a file the server does not have, and the chunked prefix serves files
		// without a length. The run toasts err_video for the missing file, still writes English_3
		// whole, and leaves three rows marked downloaded.
		execSQL("UPDATE T_UCCFILE SET FILE_NAME = 'English_9.mp4' WHERE _id = 2");
		Common.MEDIA_SERVER_URL = server.url() + "chunked/";
		downloadAll(1, AlertDialog.BUTTON_POSITIVE);
		assertEquals(app().getString(R.string.err_video), ShadowToast.getTextOfLatestToast());
		assertEquals(1500, new File(QAdapter.getDataDir(), "English_3.mp4").length());
		assertEquals("3", query("SELECT COUNT(*) FROM T_UCCFILE WHERE LANG_IDX = 2 AND DOWN_YN = 'Y'"));
	}

	@Test
	public void aLanguageWithoutFolderOrAnotherFileKindStartsNoWrongDownload() throws Exception {
		execSQL("DELETE FROM T_LANG WHERE _id = 3");
		// With the T_LANG row for language 3 deleted, AllDownload finishes at once and shows no
		// toast.
		AllDownload all = start(new Intent(app(), AllDownload.class).putExtra("f_kind", "mov").putExtra("f_lang", 3).putExtra("f_qlty", "low").putExtra("down_mov", "all"));
		settle();
		assertTrue(all.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());

		// An img kind for language 2 must also end; the test only checks that the activity
		// finishes.
		all = start(new Intent(app(), AllDownload.class).putExtra("f_kind", "img").putExtra("f_lang", 2).putExtra("down_mov", "all"));
		waitFor(all::isFinishing);
	}
}
