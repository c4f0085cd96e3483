/*
 * Tests playback and thumbnail fetching. MovView plays a file from QAdapter's data folder;
 * RealView streams from the content server by language folder and quality; ImgDown fetches list
 * images into the img folder under home().
 */
package net.ixdevik.newglobal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import net.ixdevik.newglobal.comm.Common;
import net.ixdevik.newglobal.comm.ImgDown;
import net.ixdevik.newglobal.comm.QAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class PlaybackTest extends TestSupport {
	private static View thumbnail(Main main, int position) {
		ListView list = (ListView) main.findViewById(R.id.listview);
		return list.getAdapter().getView(position, null, list).findViewById(R.id.thumbnail);
	}

	@Test
	public void movViewPlaysADownloadedFile() throws Exception {
		Main main = openMain();
		// Korean_1 is flagged as downloaded and given a file, and Main is paused and resumed
		// before the thumbnail at position 1 is clicked.
		QAdapter.set_down_mov("Korean_1.mp4", "high");
		File video = new File(QAdapter.getDataDir(), "Korean_1.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), new byte[10]);
		controller.pause().resume();
		thumbnail(main, 1).performClick();
		MovView player = start(nextStarted());
		ShadowVideoView shadow = shadowOf((VideoView) player.findViewById(R.id.videoHolder));
		assertEquals(Uri.fromFile(video).toString(), shadow.getVideoURIString());
		// The player holds the file's URI and has been started.
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	@Test
	public void movViewToastsForAMissingFile() throws Exception {
		openMain();
		// Only create runs: a file missing from the data folder toasts err_video and finishes the
		// player at once.
		MovView player = Robolectric.buildActivity(MovView.class, new Intent(app(), MovView.class).putExtra("file_nm", "Korean_9.mp4")).create().get();
		assertEquals(app().getString(R.string.err_video), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void realViewStreamsByLanguageFolderAndQuality() throws Exception {
		Main main = openMain();
		// Dialog items 2 and 3 stream the same video from the ucc_binder and mweb folders, and
		// each URL must answer 200 from the server.
		String[] expected = { "~videos/ucc_binder/Korean/Korean_1.mp4", "~videos/mweb/Korean/Korean_1.mp4" };
		for (int i = 0; i < 2; i++) {
			thumbnail(main, 1).performClick();
			shadowOf(dialog()).clickOnItem(2 + i);
			RealView player = start(nextStarted());
			String uri = shadowOf((VideoView) player.findViewById(R.id.videoHolder)).getVideoURIString();
			assertEquals(server.url() + expected[i], uri);
			assertEquals(200, ((HttpURLConnection) new URL(uri).openConnection()).getResponseCode());
		}
	}

	@Test
	public void imgDownFetchesAMissingThumbnail() throws Exception {
		Main main = openMain();
		File image = new File(home(), "img/list_103.png");
		// settle lets the first image fetches end before the file is removed; building row 4's
		// view again has to fetch it anew.
		settle();
		image.delete();
		thumbnail(main, 4);
		// Done once the file's length equals the server sample's length.
		waitFor(() -> image.length() == new File("stubs/contentserver/sample/up/list_103.png").length());
	}

	@Test
	public void imgDownMakesItsFolderKeepsNoErrorPageAndTakesAnImageWithoutALength() throws Exception {
		// Three fetches: a plain one, one for a name the server lacks, and one through the chunked
		// prefix, which sends no length. settle lets all of them end.
		new ImgDown(app()).execute("list_101.png");
		new ImgDown(app()).execute("list_999.png");
		Common.IMG_DOWN_URL = server.url() + "chunked/up/";
		new ImgDown(app()).execute("list_102.png");
		settle();
		for (String name : new String[] { "list_101.png", "list_102.png" }) {
			assertEquals(new File("stubs/contentserver/sample/up/" + name).length(), new File(home(), "img/" + name).length());
		}
		// The missing name leaves no file, so the error response is not saved as an image.
		assertFalse(new File(home(), "img/list_999.png").exists());
	}
}
