/*
 * Downloads a list of content files one after another while a progress dialog shows which file is
 * in progress. onCreate gets the rows from QAdapter.get_down_list_ucc and builds a remote URL, a
 * local name and a display title for each row. It then registers a connectivity receiver and
 * starts AccumulateTask. The task retries each file with a one-second pause until the file is
 * complete or stopped. Each finished file is recorded through QAdapter.set_down_mov and counted.
 * stopFlag ends the current file and cancelFlag ends the whole batch. These flags are written by
 * the receiver, the cancel button and the worker itself. Finish then sets the activity result from
 * the success count.
 */
package net.ixdevik.newglobal.comm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.ixdevik.newglobal.Main;
import net.ixdevik.newglobal.R;

public class AllDownload extends Activity {
	private String TAG = "AllDownload";
	private String DIR_HOME = QAdapter.getDataDir();
	private String DOWN_URL = Common.MEDIA_SERVER_URL + "~content/";
	
	/**
	 * Counts only files whose completion QAdapter recorded without throwing; Finish chooses the
	 * result from this count.
	 */
	private int success_cnt = 0;
	private static Toast _toast = null;
	
	private boolean downloadSuccess = false;
	private File f;
	
	/**
	 * stopFlag ends the retry loop for the current file only, cancelFlag ends the whole batch, and
	 * errFlag makes onPostExecute show errMsg.
	 */
	private boolean stopFlag = false;
	private boolean errFlag = false;
	private boolean cancelFlag = false;
	private boolean isConnected;
	
	private String F_KIND;
	private String F_QLTY;
	private String F_TITLE;
	private String F_PARENT;
	private String display_QLTY;
	private String LANG_DIR;
	private String errMsg;
	
	private ProgressDialog downProg;
	private AccumulateTask taskDown;
	
	/**
	 * Each row keeps the file name in column 3 and one title per language in the column chosen by
	 * getLANG.
	 */
	private String[][] all_files;
	private String[] remote_download_urls;
	private String[] file_name;
	private String[] down_name;
	private int getLANG;

	private int downVal;
	private int currId;
	/**
	 * Result code returned to the caller when there is nothing to download.
	 */
	private int NO_DATA = -100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent in = getIntent();

		F_KIND = in.getStringExtra("f_kind");
		int lang_num = in.getIntExtra("f_lang", 1);
		getLANG = in.getIntExtra("getLANG", 1);

		String down_mov = in.getStringExtra("down_mov");
		all_files = QAdapter.get_down_list_ucc(lang_num, down_mov);

		// A null list, or a first cell of "NONE", ends the activity with NO_DATA before the
		// receiver is registered.
		if (all_files == null || all_files[0][0].equals("NONE")) {
			makeToast(getResources().getString(R.string.msg_no_downloading));

			setResult(NO_DATA, getIntent());

			finish();
			return;
		}

		// Only the "mov" kind reads F_PARENT and F_QLTY. For any other kind F_QLTY stays null, so
		// the "high" tests below take their second branch.
		if (F_KIND.equals("mov")) {
			F_PARENT = in.getStringExtra("f_parent");
			F_QLTY = in.getStringExtra("f_qlty");

			LANG_DIR = QAdapter.get_lang_dir(lang_num);
			if (!LANG_DIR.equals("-")) LANG_DIR += "/";
			else {
				finish();
				return;
			}
		}

		remote_download_urls = new String[all_files.length];
		file_name = new String[all_files.length];
		down_name = new String[all_files.length];
		
		for (int k = 0; k < all_files.length; k++) {
			// Example: with F_QLTY "high", LANG_DIR "en/" and a file "a.mp4", the URL is DOWN_URL
			// + "ucc_binder/en/a.mp4". Any other quality uses "mweb/" in its place.
			if ("high".equals(F_QLTY)) remote_download_urls[k] = DOWN_URL + "ucc_binder/" + LANG_DIR + all_files[k][3];
			else                       remote_download_urls[k] = DOWN_URL + "mweb/" + LANG_DIR + all_files[k][3];

			file_name[k] = all_files[k][3];
			down_name[k] = all_files[k][getLANG];
		}
		
		// Create the data folder if it is missing.
		File DIR = new File(DIR_HOME);
		// mkdir creates only the last folder in the path, so the parent folders must already
		// exist.
		if (!DIR.exists()) DIR.mkdir();

		String[] video_nm = getResources().getStringArray(R.array.video_select);
		if ("high".equals(F_QLTY)) display_QLTY = video_nm[0];
		else                       display_QLTY = video_nm[1];

		registerReceiver(connReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		taskDown = new AccumulateTask();
		taskDown.execute(100);
	}

	/**
	 * Posted from the worker, so it shows whatever currId and F_TITLE hold when it runs. The
	 * position is 1-based: currId 2 of 5 files shows "( 3 / 5 )".
	 */
	private Runnable changeMessage = new Runnable() {
		
		public void run() {
			
			downProg.setTitle("[" + F_TITLE + "]");
			downProg.setMessage(display_QLTY + getResources().getString(R.string.msg_all_downloading)
					+ "( " + Integer.toString(currId + 1) + " / " + file_name.length + " )");
		}
	};
	
	/**
	 * Losing the network sets all three flags, so the current transfer loop, the retry loop and
	 * the file loop all end. If the service is null, the previous isConnected value decides.
	 */
	private BroadcastReceiver connReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			ConnectivityManager connmgr = (ConnectivityManager) AllDownload.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connmgr != null) {
				NetworkInfo ni = connmgr.getActiveNetworkInfo();
				isConnected = (ni != null && ni.isAvailable() && ni.isConnected());
			}
			if (!isConnected) {
				errMsg = getResources().getString(R.string.err_network);
				errFlag = true;
				stopFlag = true;
				cancelFlag = true;
			}
		}
	};

	/**
	 * Comparing canonical paths rejects names that use ".." or links to reach outside DIR_HOME.
	 * The separator is appended so that "/x/data2/f" does not pass for the base "/x/data". A path
	 * that cannot be resolved returns false, and that file is skipped.
	 */
	private boolean isInsideDataDir(File file) {
		try {
			String base = new File(DIR_HOME).getCanonicalPath();
			if (!base.endsWith(File.separator)) base += File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void makeToast(String str) {

		// Uses Main.mainAct as the context instead of this activity; the static _toast keeps the
		// last toast shown.
		_toast = Toast.makeText(Main.mainAct, str, Toast.LENGTH_LONG);
		_toast.setGravity(Gravity.CENTER, 0, 0);
		_toast.show();
	}

	@Override
	public void onResume() {

		super.onResume();
		Common.DebugLog.log(TAG, "RESUME");
	}

	@Override
	public void onStop() {

		super.onStop();
		Common.DebugLog.log(TAG, "STOP");
	}


	public void onDestroy() {

		super.onDestroy();
		Common.DebugLog.log(TAG, "DESTORY");
		try {
			// The catch is needed because the early returns in onCreate finish the activity before
			// the receiver is registered.
			unregisterReceiver(connReceiver); // network 해지
		} catch (IllegalArgumentException e) {
			Common.DebugLog.log(TAG, "receiver not registered");
		}
	}

	class AccumulateTask extends AsyncTask<Integer, Integer, Integer> {
		
		protected void onPreExecute() {
			
			downProg = new ProgressDialog(AllDownload.this);
			downProg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downProg.setTitle(getString(R.string.menu_all_download));
			downProg.setMessage(getResources().getString(R.string.msg_downloading));
			// The back key cannot close the dialog, so the only way to stop is the cancel button.
			// cancel(true) interrupts the worker and routes the end through onCancelled instead of
			// onPostExecute.
			downProg.setCancelable(false);
			downProg.setProgress(0);
			downProg.getWindow().setGravity(Gravity.CENTER);

			downProg.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.btn_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							cancelFlag = true;
							taskDown.cancel(true);
						}
					});
			downProg.show();
		}
			
		protected Integer doInBackground(Integer... params) {
			
			String _remote_url = null;

			for (int i = 0; i < file_name.length && !cancelFlag; i++ ) {
				
				currId = i;
				F_TITLE = down_name[i];
				String F_NAME = file_name[i];
				_remote_url = remote_download_urls[i];
				
				runOnUiThread(changeMessage);
				
				int tryCnt = 0;
				// These values are reset for each file, so a stop on the previous file does not
				// skip this one.
				downVal = 0;
				stopFlag = false;
				f = new File(DIR_HOME + F_NAME);
				// A file whose name resolves outside the data folder is skipped without any
				// attempt.
				if (!isInsideDataDir(f)) continue;

				while (!stopFlag && !cancelFlag && downVal < 100 && !isCancelled()) {
					// After the first attempt, each retry waits one second; tryCnt is set back to
					// 1 whenever bytes arrive.
					if (tryCnt > 0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					++tryCnt;
					try {
						URL url = new URL(_remote_url);
						
						HttpURLConnection uCon = (HttpURLConnection) url.openConnection();
						uCon.setRequestMethod("GET");
						uCon.connect();
						
						int lengtotal = uCon.getContentLength();
						
						// Check Memory Disk Space
						File path = Environment.getExternalStorageDirectory();
						StatFs stat = new StatFs(path.getPath());

						long blockSize      = stat.getBlockSize();
						long nowMemory      = blockSize * stat.getAvailableBlocks();
						// Twice the reported size must be free: a 50 MB file needs more than 100
						// MB. An unknown length (-1) gives -2, so the check always passes.
						long needSpace      = lengtotal * 2L;

						Common.DebugLog.log(TAG, "MEMORY: " + nowMemory);

						if (nowMemory > needSpace) {  // Check if we have a required space.
							
							InputStream in = uCon.getInputStream();
							// Each attempt opens a new FileOutputStream, so a retry overwrites
							// what an earlier broken attempt left.
							FileOutputStream fout = new FileOutputStream(f);
							byte[] Buffer = new byte[2048];
							int leng = 0, lengnow = 0;
							
							// The loop also ends once the expected byte count is reached. Example:
							// 512000 of 1024000 bytes gives downVal 50.
							while ((leng = in.read(Buffer)) != -1 && !isCancelled() && lengnow != lengtotal && !cancelFlag && !stopFlag) {
								lengnow += leng;
								fout.write(Buffer, 0, leng);
								tryCnt = 1;
								downVal = (int) (((float)lengnow / lengtotal) * 100);
								publishProgress(downVal);
							}
							fout.flush();
							fout.close();
							in.close();
							
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							// Without a length (-1) the file is whole once the stream has ended.
							if (lengnow == lengtotal || (lengtotal < 0 && leng == -1)) {
								downloadSuccess = true;
								stopFlag = true;

								try {
									// Exceptions are swallowed here, so a failed record leaves
									// success_cnt unchanged but the file still counts as done.
									QAdapter.set_down_mov(all_files[i][3], F_QLTY);
									success_cnt ++;
								} catch (Exception ee) {}
								
							}
						} else {
							// Too little space stops the whole batch, not just this file, because
							// every later file would be checked against the same disk.
							errMsg = getResources().getString(R.string.err_size)
								+ "\n" + getResources().getString(R.string.err_need) + Common.formatSize(needSpace);
							errFlag = true;
							stopFlag = true;
							cancelFlag = true;
						}

						// Leaves at once when the batch was stopped, which skips the remaining
						// files.
						if (cancelFlag) return 0;
						
					} catch (IOException e) {
						// The server refused this file or the transfer broke: go on with the next file
						// rather than ask again without end.
						e.printStackTrace();
						// An earlier message, such as the network error, is kept rather than
						// replaced.
						if (!errFlag) errMsg = getResources().getString(R.string.err_video);
						errFlag = true;
						stopFlag = true;
					}
					publishProgress(downVal);
				}
			}
			
			// The value is downVal of the last file tried; onPostExecute does not use it.
			return downVal ;
		}
		
		protected void onProgressUpdate(Integer... progress) {
			downProg.setProgress(progress[0]);
		}
		
		protected void onPostExecute(Integer result) {
			
			Common.DebugLog.log(TAG, "onPostExecute, " + errFlag + ", " + downloadSuccess);
			
			downProg.dismiss();
			
			if (errFlag) makeToast(errMsg);
			Finish();
		}

		/**
		 * Called from both onPostExecute and onCancelled. With at least one success, only a "mov"
		 * download whose parent is "SUB" returns RESULT_OK. With none, a "SUB" parent returns
		 * RESULT_CANCELED; in every other case no result is set.
		 */
		private void Finish() {

			if (downProg != null) downProg.dismiss();
			if (taskDown != null && taskDown.getStatus() != AsyncTask.Status.FINISHED) {
				taskDown.cancel(true);
				taskDown = null;
			}

			if (success_cnt > 0) {
				// F_KIND is tested first, so F_PARENT, which is null for other kinds, is read only
				// for "mov".
				if (F_KIND.equals("mov") && F_PARENT.equals("SUB")) {
					setResult(RESULT_OK, new Intent());
				}
			} else {
				if ("SUB".equals(F_PARENT)) setResult(RESULT_CANCELED);
			}
			finish();
		}

		@Override
		protected void onCancelled() {
			Finish();
		}
	}
}
