package net.ixdevik.newglobal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import net.ixdevik.newglobal.comm.Common;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app as Android would: the stand-in server behind Common's URLs, the main looper run
 * until the background work is done, and each activity that the app starts started in turn.
 */
class TestSupport {
	static ContentServer server;

	/** One server serves every test, so that no background fetch ever finds it gone. */
	static ContentServer startServer() throws Exception {
		if (server == null) server = new ContentServer();
		String url = server.url();
		Common.TASK_CHK_UPDATE_URL = url + "check";
		Common.UPDATE_FILE_CHK_URL = url + "update";
		Common.ZIP_FILE_URL = url + "zip/";
		Common.MEDIA_SERVER_URL = url;
		Common.IMG_DOWN_URL = url + "up/";
		return server;
	}

	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next activity that the app starts. */
	static Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}
}
