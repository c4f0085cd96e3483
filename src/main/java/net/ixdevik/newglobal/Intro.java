/*
 * Splash screen that makes sure a local database exists on external storage before Main opens.
 * When the database is present, it applies categories once, prepares the tables and, if online,
 * asks the server whether an update exists. On "Y" it fetches an update file and runs UpdateAsync;
 * otherwise it goes straight to Main. When the database is missing, it asks the user to download
 * it, and AccumulateTask fetches and unzips an archive. During that download connReceiver watches
 * connectivity. When the connection drops, it sets stopFlag, which ends the download loop, and
 * sends the user to Main.
 */
package net.ixdevik.newglobal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.ixdevik.newglobal.comm.Common;
import net.ixdevik.newglobal.comm.QAdapter;
import net.ixdevik.newglobal.comm.UpdateAsync;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint("HandlerLeak")
public class Intro extends Activity {

	private static String TAG = Intro.class.getSimpleName();
	/**
	 * isConnected is written by onCreate and connReceiver. stopFlag and downloadSuccess are read
	 * by AccumulateTask's loop; stopFlag is set from the receiver and downloadSuccess from the
	 * loop itself.
	 */
	private boolean isConnected, stopFlag = false, downloadSuccess = false;
	/**
	 * DIR_HOME is appended to the external storage root for every file this screen reads or
	 * writes.
	 */
	private String DIR_HOME = "/data/net.ixdevik/", DEFAULT_VERSION = "1371698135";
	/**
	 * Milliseconds, used for both the connection and the socket timeout in XmlDownload.
	 */
	private int DEFAULT_TIMEOUT = 30000;
	private SharedPreferences PREF;
	/**
	 * Loaded from the "update" key of the cur_ver preferences, 0 when nothing has been stored yet.
	 */
	private Long LAST_UPDATE;
	private ProgressDialog mProgress;

	public static Context iContext;
	public static Activity introAct;
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		File dir = new File(Environment.getExternalStorageDirectory()+ DIR_HOME);
		// The directory must exist before the database check or any download writes into it. The
		// mkdirs result is not checked.
		if(!dir.exists()) dir.mkdirs();
		
		iContext = this; introAct = this;

		PREF = getSharedPreferences("cur_ver", MODE_PRIVATE);
		LAST_UPDATE = PREF.getLong("update", 0);
		File DB = new File(Environment.getExternalStorageDirectory()+ DIR_HOME + Common.DB_FILE_PATH);
		Common.DebugLog.log(TAG, DB + ", " + DB.exists() + "   .   LAST UPDATE : " + LAST_UPDATE);

		if(DB.exists()){
			// Categories are applied only while the flag reads "NO". A failed attempt stores "NO"
			// again, so the next launch retries.
			if("NO".equals(PREF.getString("t_category_apply", "NO"))){
				if(QAdapter.set_Category()) PREF.edit().putString("t_category_apply", "YES").commit();
				else	PREF.edit().putString("t_category_apply", "NO").commit();
			}

			isConnected = Common.NetworkChk(this);
			boolean setTable = QAdapter.setDBtable();
			Common.DebugLog.log(TAG, setTable + " <-");
			if(isConnected){
				// A stored value above 10^12 is replaced in the field itself with a fixed
				// constant. XmlDownload later sends that same field.
				if(LAST_UPDATE > 1000000000000L) LAST_UPDATE = 1401062400L;
				String updateLastUtcTickTime = Long.toString(LAST_UPDATE);
				// Any result other than "Y", null included, leads straight to Main. mContext and
				// UD are set before execute so the task has them when it runs.
				TaskCheckUpdate task = new TaskCheckUpdate(){
					@Override protected void onPostExecute(final String result){
						if(result != null && result.equals("Y")) new XmlDownload().execute(100);
						else	Intro.this.goMain();
					}
				};
				task.mContext = this;
				task.UD = updateLastUtcTickTime;
				task.execute();
			}else{
				goMain();
			}
		}else{
			// The first download needs the network, so without it the screen shows a toast and
			// closes.
			if(!Common.NetworkChk(this)){
				Toast.makeText(this, getResources().getString(R.string.err_network), Toast.LENGTH_LONG).show();
				finish();
			}else{
				new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.tt_notice))
				.setMessage(getResources().getString(R.string.msg_start))
				.setPositiveButton(getResources().getString(R.string.txt_download), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new AccumulateTask().execute(100);
					} 
				}).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					} 
				}).show();
				// The receiver is registered only on this path, after the dialog is shown.
				registerReceiver(connReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
		}
	}

	/**
	 * FLAG_ACTIVITY_SINGLE_TOP reuses a Main that is already at the top of the task instead of
	 * stacking a new one.
	 */
	public void goMain(){
		finish();
		Intent intent = new Intent(this, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private BroadcastReceiver connReceiver = new BroadcastReceiver(){
        // If the ConnectivityManager is null, isConnected keeps its earlier value. On loss, the
        // dialog closes before Main opens.
        public void onReceive(Context context, Intent intent){
            ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                isConnected = ni != null && ni.isAvailable() && ni.isConnected();
            }
            if(!isConnected){
        		stopFlag = true;
    			if(mProgress != null) mProgress.dismiss();
    			goMain();
    		}
        }
    };

	@Override public void onDestroy() {
		super.onDestroy();
		Common.DebugLog.log(TAG, "*** onDestroy  ***");
		try {
			unregisterReceiver(connReceiver);
		} catch (IllegalArgumentException e) {
			// Registered only on the first-download path.
		}
	}


	/**
	 * Downloads the archive into f while a non-cancelable progress dialog shows the percentage. It
	 * unzips only after a complete download.
	 */
	class AccumulateTask extends AsyncTask<Integer, Integer, Integer> {
		int mValue;
		File f = new File(Environment.getExternalStorageDirectory()+ DIR_HOME, Common.ZIP_FILE_NAME);

		protected void onPreExecute(){
			mValue = 0;
			mProgress = new ProgressDialog(Intro.this);
			mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgress.setTitle(getResources().getString(R.string.txt_download));
			mProgress.setMessage(getResources().getString(R.string.msg_downloading));
			mProgress.setCancelable(false); //외부것 클릭해도 취소 되지 않게 false
			mProgress.setProgress(0);   // 프로그레스바 값 설정       
			mProgress.show();
		}
		protected Integer doInBackground(Integer... values) {
			// Each pass restarts the whole download and overwrites the file. Passes repeat until
			// the download succeeds, mValue reaches 100, stopFlag is set, or the task is cancelled.
			while (!stopFlag && !downloadSuccess && mValue < 100 && !isCancelled()) {
				try {
					URL url = new URL(Common.ZIP_FILE_URL+Common.ZIP_FILE_NAME);
					HttpURLConnection uCon = (HttpURLConnection) url.openConnection();
					uCon.setRequestMethod("GET");
					uCon.connect();
					// getContentLength returns -1 when the server sends no length.
					int lengtotal = uCon.getContentLength();

					FileOutputStream fout = new FileOutputStream(f.getAbsoluteFile());
					InputStream in = uCon.getInputStream();
					byte[] Buffer = new byte[2048];
					int leng, lengnow = 0;

					while ((leng=in.read(Buffer)) != -1) {
						// The check runs before the bytes just read are written, so on cancel or
						// when the total is already reached those bytes are dropped.
						if(isCancelled() || lengnow == lengtotal) break;
						lengnow += leng;
						fout.write(Buffer, 0, leng);
						// Percent of the announced length: for example, 512000 of 2048000 bytes
						// gives 25. With a length of -1 the result is negative, so the loop can
						// only end through the success check.
						mValue = (int)((float)lengnow / (float) lengtotal * 100.0f);
						publishProgress(mValue);
					}
					fout.flush();
					fout.close();
					in.close();
					// Success requires the bytes read to equal the length announced by the server, or,
					// without a length (-1), the stream to have ended.
					if(lengnow == lengtotal || (lengtotal < 0 && leng == -1)) downloadSuccess = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Published after every pass, failed ones included, so the bar keeps the last
				// value.
				publishProgress(mValue);
			}
			return mValue;
		}
		protected void onProgressUpdate(Integer... progress) {
			mProgress.setProgress(progress[0]);      
		}

		protected void onPostExecute(Integer result) {
			Common.DebugLog.log(TAG, "*** onPostExecute   ***");
			try{
				mProgress.dismiss();
				mProgress = null;
			}catch (Exception e){}

			// Extraction into DIR_HOME runs only when downloadSuccess was set. Common.unzipFile
			// receives the mode "I".
			if(downloadSuccess){
				String src_path = Environment.getExternalStorageDirectory()+ DIR_HOME + Common.ZIP_FILE_NAME;
				String dest_path = Environment.getExternalStorageDirectory()+ DIR_HOME;

				Common.DebugLog.log("unzip", src_path + ", " + dest_path);
				Common.unzipFile(Intro.this, src_path, dest_path, "I");
			}
		}
		/**
		 * A cancelled download closes the dialog and the activity without opening Main.
		 */
		protected void onCancelled(){
			Common.DebugLog.log(TAG, "*** onCancelled  ***");
			try{
				mProgress.dismiss();
				mProgress = null;
			}catch (Exception e){}
			finish();
		}	
	}
	
	/**
	 * Posts the last update value as "UD" to the update check URL and saves the response body to
	 * UPDATE_FILE_NM under DIR_HOME.
	 */
	class XmlDownload extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * true means no update file was written this run, so onPostExecute opens Main instead of
		 * applying an update.
		 */
		boolean UPDATE_YN = false;
		String update_num; 
		File ff = new File(Environment.getExternalStorageDirectory()+ DIR_HOME + Common.UPDATE_FILE_NM);
		BufferedReader reader;
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		HttpClient httpclient = new DefaultHttpClient();
		InputStream is = null;

		protected Integer doInBackground(Integer... values) {
			HttpParams params = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, DEFAULT_TIMEOUT);
			HttpPost httppost = new HttpPost(Common.UPDATE_FILE_CHK_URL);
			
			// A value of zero or less, such as a first run with no stored time, sends
			// DEFAULT_VERSION.
			if(LAST_UPDATE <= 0) update_num = DEFAULT_VERSION;
			else	update_num = Long.toString(LAST_UPDATE);

			nameValuePairs.add(new BasicNameValuePair("UD", update_num));
			Common.DebugLog.log(TAG, update_num);
			
			try {
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				httppost.setEntity(entityRequest);
				HttpEntity entityResponse = httpclient.execute(httppost).getEntity();
				// The body is saved only when its length is over 167 bytes. A shorter body, or an
				// unknown length of -1, counts as no update.
				if (entityResponse.getContentLength() > 167) {
					is = entityResponse.getContent();
					reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 50);
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) sb.append(line).append("\n");
					is.close();
					try (FileWriter fw = new FileWriter(ff)) {
						fw.write(sb.toString());
					}
				}else{
					UPDATE_YN = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Without a fresh update file there is nothing to apply.
				UPDATE_YN = true;
			} finally {
				// Runs on success and on failure and releases the client's connections. The client
				// is not used again after this.
				httpclient.getConnectionManager().shutdown();
			}
			return 0;
		}

		protected void onPostExecute(Integer result) {
			Common.DebugLog.log(TAG, "*** onPostExecute  ***");
			// After an IOException UPDATE_YN is true too, so Main opens without an update.
			if(!UPDATE_YN) new UpdateAsync(Intro.this).execute(TAG);
			else goMain();
		}
		
		/**
		 * A cancelled check still continues to Main.
		 */
		protected void onCancelled(){
			Common.DebugLog.log(TAG, "*** onCancelled ***");
			goMain();
		}
	}

}
