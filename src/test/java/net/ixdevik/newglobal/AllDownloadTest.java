package net.ixdevik.newglobal;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Environment;

import java.io.File;

import net.ixdevik.newglobal.comm.AllDownload;
import net.ixdevik.newglobal.comm.QAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class AllDownloadTest extends TestSupport {
	private Main main;

	@Before
	public void openMainWithSpace() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		app().getSharedPreferences("cur_lang", 0).edit().putInt("num", 2).commit();
		main = openMain();
	}

	/** Confirms Main's download-all dialog for the quality with button and runs AllDownload. */
	private AllDownload downloadAll(int quality, int button) throws Exception {
		main.GoAllDown(quality);
		press(button);
		AllDownload all = start(nextStarted());
		waitFor(all::isFinishing);
		return all;
	}

	@Test
	public void allFetchesEveryVideoOfTheLanguage() throws Exception {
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
		QAdapter.set_down_mov("English_2.mp4", "high");
		downloadAll(1, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(1500, new File(QAdapter.getDataDir(), "English_1.mp4").length());
		assertFalse(new File(QAdapter.getDataDir(), "English_2.mp4").exists());
		assertEquals("0", query("SELECT COUNT(*) FROM T_UCCFILE WHERE LANG_IDX = 2 AND DOWN_YN = 'N'"));

		downloadAll(1, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(app().getString(R.string.msg_no_downloading), ShadowToast.getTextOfLatestToast());
	}
}
