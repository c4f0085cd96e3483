package net.ixdevik.newglobal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import contentserver.ContentServer;
import net.ixdevik.newglobal.comm.Common;
import net.ixdevik.newglobal.comm.DBmanager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drives the app as Android would: the stand-in server behind Common's URLs, the main looper run
 * until the background work is done, and each activity that the app starts started in turn.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
	static ContentServer server;


	/**
	 * Lets the background work that a test started end inside that test. The tasks wait in turn
	 * behind the serial executor, out of the pool's sight, so a mark queued behind them tells when
	 * they are through.
	 */
	@After
	public void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		CountDownLatch queued = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
		waitFor(() -> queued.getCount() == 0 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/** One server serves every test, so that no background fetch ever finds it gone. */
	@Before
	public void useServer() throws Exception {
		if (server == null) server = new ContentServer();
		String url = server.url();
		Common.TASK_CHK_UPDATE_URL = url + "check";
		Common.UPDATE_FILE_CHK_URL = url + "update";
		Common.ZIP_FILE_URL = url + "zip/";
		Common.MEDIA_SERVER_URL = url;
		Common.IMG_DOWN_URL = url + "up/";
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static File home() {
		return new File(Environment.getExternalStorageDirectory() + "/data/net.ixdevik/");
	}

	static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Puts the server's database where the first download leaves it. */
	static void installDatabase() throws Exception {
		File db = new File(home(), Common.DB_FILE_PATH);
		db.getParentFile().mkdirs();
		try (ZipInputStream zin = new ZipInputStream(new URL(Common.ZIP_FILE_URL + Common.ZIP_FILE_NAME).openStream())) {
			zin.getNextEntry();
			Files.copy(zin, db.toPath());
		}
	}

	/** Launches Intro with the database in place and follows the app to Main. */
	static Main openMain() throws Exception {
		installDatabase();
		Activity screen = start(new Intent(app(), Intro.class));
		while (!(screen instanceof Main)) screen = start(nextStarted());
		return (Main) screen;
	}

	/** The first column of the first row, or null without a row. */
	static String query(String sql) {
		SQLiteDatabase db = new DBmanager(null).openDB();
		try (Cursor c = db.rawQuery(sql, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}

	static void execSQL(String sql) {
		SQLiteDatabase db = new DBmanager(null).openDB();
		db.execSQL(sql);
		db.close();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog. */
	static void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) {
		for (int i = 0; ; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (i > 2000) throw new AssertionError("timed out");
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

	/** The controller of the activity started last, for its later lifecycle steps. */
	static ActivityController<? extends Activity> controller;

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> started = Robolectric.buildActivity(c, intent);
		controller = started;
		return started.setup().get();
	}
}
