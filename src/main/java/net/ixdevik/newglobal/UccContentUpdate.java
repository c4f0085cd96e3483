/*
 * Acts as a splash screen that checks whether newer content exists and fetches it before opening
 * Main. onCreate reads the last update stamp from the "cur_ver" preferences and passes it to
 * TaskCheckUpdate. An answer of "Y" starts XmlDownload; any other answer goes straight to goMain.
 * XmlDownload posts the stamp to the update-check URL, writes the reply to a file on external
 * storage, and then either hands over to UpdateAsync or falls back to goMain. LAST_UPDATE is
 * shared by onCreate and XmlDownload.
 */
package net.ixdevik.newglobal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.ixdevik.newglobal.comm.Common;
import net.ixdevik.newglobal.comm.UpdateAsync;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint("HandlerLeak")
public class UccContentUpdate extends Activity {
	
	private static String TAG = "UccContentUpdate";

	private SharedPreferences PREF;
	/**
	 * Holds the stored stamp after any millisecond normalisation below; XmlDownload reads it again
	 * when it builds the request.
	 */
	private Long LAST_UPDATE;

	private String DIR_HOME = "/data/net.ixdevik/";
	private int DEFAULT_TIMEOUT = 30000;                  // default connect timeout - 30sec.
	/**
	 * Sent as "UD" when no stamp has been stored yet.
	 */
	private String DEFAULT_VERSION = "1371698135";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash);
		
		PREF = getSharedPreferences("cur_ver", MODE_PRIVATE);
		// Defaults to 0 when nothing has been stored, which makes XmlDownload send
		// DEFAULT_VERSION.
		LAST_UPDATE = PREF.getLong("update", 0);
		
		// A stored value in milliseconds is replaced by a fixed time in seconds.
		if (LAST_UPDATE > 1000000000000L) LAST_UPDATE = 1401062400L;
		
		String updateLastUtcTickTime = Long.toString(LAST_UPDATE);
		
		// Only the exact string "Y" starts the download; null or any other answer opens Main at
		// once.
		TaskCheckUpdate task = new TaskCheckUpdate() {
			protected void onPostExecute(String chk_YN) {
				if (chk_YN != null && chk_YN.equals("Y")) {
					new XmlDownload().execute(100);
				} else {
					goMain();
				}
			}
		};
		// Both fields must be set before execute(), because the task reads them off the UI thread.
		task.mContext = this;
		task.UD = updateLastUtcTickTime;
		task.execute();
	}

	private void goMain() {

		// The splash is finished before Main starts, so it does not stay beneath Main in the back
		// stack.
		finish();
		Intent intent = new Intent(this, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}


	public void onDestroy() {

		super.onDestroy();
		Common.DebugLog.log(TAG, "*** onDestroy  ***");
	}


	private class XmlDownload extends AsyncTask<Integer, Integer, Integer> {
		
		/**
		 * The path joins the external storage root, DIR_HOME and Common.UPDATE_FILE_NM. If the
		 * folder is missing, FileWriter throws, and the catch below treats that as no update.
		 */
		File ff = new File(Environment.getExternalStorageDirectory() + DIR_HOME + Common.UPDATE_FILE_NM);

		ArrayList <NameValuePair> nameValuePairs = new ArrayList <NameValuePair> ();
		HttpClient httpclient = new DefaultHttpClient();
		String update_num;

		InputStream is = null;
		BufferedReader reader;
		/**
		 * true means there is nothing to apply and Main should open; false means the reply was
		 * saved and UpdateAsync should run.
		 */
		boolean UPDATE_YN = false;
		
		protected Integer doInBackground(Integer... params) {
			
			final HttpParams httpParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_TIMEOUT);
			
			HttpPost httppost = new HttpPost(Common.UPDATE_FILE_CHK_URL);

			// For example, a stored 0 sends DEFAULT_VERSION, while a stored 1401062400 sends
			// "1401062400".
			if (LAST_UPDATE <= 0) {
				update_num = DEFAULT_VERSION;
			} else {
				update_num = Long.toString(LAST_UPDATE);
			}
			
			nameValuePairs.add(new BasicNameValuePair("UD", update_num));
			
			Common.DebugLog.log(TAG, update_num);
			
			try {
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				httppost.setEntity(entityRequest);
				
				HttpResponse responsePOST = httpclient.execute(httppost);
				
				HttpEntity entityResponse = responsePOST.getEntity();
				
				// getContentLength returns -1 when the server gives no length. A reply of unknown
				// length, or of 167 bytes or fewer, is therefore treated as no update.
				if (entityResponse.getContentLength() > 167) {
					
					is = entityResponse.getContent();
					reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 50);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Lines are joined again with "\n", so any "\r\n" endings become "\n" and
						// the saved text always ends with a newline.
						sb.append(line).append("\n");
					}
					is.close();
					try (FileWriter fw = new FileWriter(ff)) {
						fw.write(sb.toString());
					}
				} else {
					UPDATE_YN = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Without a fresh update file there is nothing to apply.
				UPDATE_YN = true;
			} finally {
				// Runs on every path, including after an IOException, so the client's connections
				// are released before onPostExecute.
				httpclient.getConnectionManager().shutdown();
			}

			return 0;
		}
		
		protected void onPostExecute(Integer result) {
			
			Common.DebugLog.log(TAG, "*** onPostExecute  ***");
			
			if (!UPDATE_YN) {
				// Applying the saved file is left to UpdateAsync, which receives this activity and
				// the log tag.
				new UpdateAsync(UccContentUpdate.this).execute(TAG);
			} else {
				goMain();
			}
		}

		@Override
		protected void onCancelled() {

			Common.DebugLog.log(TAG, "*** onCancelled ***");
			
			// A cancelled download must still leave the splash, otherwise the user would be stuck
			// on it.
			goMain();
		}
	}
}
