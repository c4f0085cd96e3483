/*
 * Downloads one file into the data directory while showing a horizontal progress dialog: either a
 * video from the media server, under a quality folder and language folder, or an update file.
 * onCreate reads the intent extras, builds the URL, makes sure the target file stays inside the
 * data directory, registers a connectivity receiver and then starts AccumulateTask. The task, the
 * receiver and the cancel button share stopFlag, errFlag, errMsg, downVal and downloadSuccess.
 * Setting stopFlag ends the transfer loop. onPostExecute shows errMsg as a toast, records a
 * finished video through QAdapter and sets the result for a "SUB" caller before the activity
 * finishes.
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

public class Download extends Activity {
	private String TAG = "Download";
	
	private String DIR_HOME = QAdapter.getDataDir();
	/**
	 * For videos, onCreate appends a quality folder, the language folder and the file name to this
	 * base. For any other kind it replaces the URL entirely.
	 */
	private String DOWN_URL = Common.MEDIA_SERVER_URL + "~media/";
	
	private ProgressDialog downProg;
	private File f;
	/**
	 * Percentage from 0 to 100, written by the worker thread and read by its loop conditions.
	 */
	private int downVal;
	private boolean downloadSuccess = false;
	/**
	 * stopFlag ends both transfer loops; errFlag means errMsg must be shown as a toast when the
	 * task ends.
	 */
	private boolean stopFlag = false;
	private boolean errFlag = false;
	private boolean isConnected;
	private String errMsg, defMsg;
	
	// 다운로드 옵션설정
	private String F_KIND, F_NAME;
	private String F_PARENT, F_QLTY, F_TITLE, display_QLTY;
		
	// toast messagge
	private static Toast _toast = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    Intent in = getIntent();
	    F_KIND = in.getStringExtra("f_kind");
	    F_NAME = in.getStringExtra("f_name");

	    // Only "mov" selects a video download; any other kind is handled as an update download.
	    if(F_KIND.equals("mov")) {
	    	F_PARENT = in.getStringExtra("f_parent");
	    	F_QLTY = in.getStringExtra("f_qlty");
	    	F_TITLE = in.getStringExtra("f_title");
	    	// The language arrives as a string extra, so a non-numeric value throws
	    	// NumberFormatException here.
	    	int lang_num = Integer.parseInt(in.getStringExtra("f_lang"));
	    	
	 	    defMsg = getResources().getString(R.string.msg_all_downloading);
	    	String LANG_DIR = QAdapter.get_lang_dir(lang_num);
	    	// A "-" from get_lang_dir means there is no language folder, so the activity closes
	    	// without downloading.
	    	if(!LANG_DIR.equals("-")) {
	    		LANG_DIR += "/";
	    	} else {
	    		finish();
	    		return;
	    	}
	    	
	    	String[] video_nm = getResources().getStringArray(R.array.video_select);
	    	// Any quality other than "high" takes the mweb path and the second label. For example,
	    	// "a.mp4" at high quality becomes the base + "ucc_binder/" + LANG_DIR + "a.mp4".
	    	if(F_QLTY.equals("high")) {
	    		DOWN_URL += "ucc_binder/" + LANG_DIR + F_NAME;
	    		display_QLTY =  video_nm[0];
	    	} else {
	    		DOWN_URL += "mweb/" + LANG_DIR + F_NAME;
	     		display_QLTY =  video_nm[1];
	    	}
	    } else {
	    	DOWN_URL = "https://files.example/Mobile/Android/update/" + F_NAME;
	    	defMsg = "\n" + getResources().getString(R.string.msg_downloading);
	    	F_TITLE = getResources().getString(R.string.txt_update);
	    	display_QLTY = "";
	    }
	    
	    Common.DebugLog.log(TAG, DOWN_URL + "\n" + DIR_HOME);
	    
	    // directory 생성
	    File DIR = new File(DIR_HOME);
	    if(!DIR.exists()) {
	    	// mkdir creates only the last level, so the parent directories must already exist.
	    	DIR.mkdir();
	    } 
		
		// download 파일 생성
		f = new File(DIR_HOME + F_NAME);
		// The canonical check rejects names such as "../x" that would resolve outside the data
		// directory.
		if(!isWithin(DIR, f)) {
			finish();
			return;
		}
	    if(!f.exists()) {
	    	// A failure here is only printed; the FileOutputStream in the task opens the file
	    	// again in any case.
	    	try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    
	    // network 감지
	    registerReceiver(connReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	    
	    new AccumulateTask().execute(100);
	}
	
	/**
	 * A separator is appended to the base so that the base "/a/b" does not match "/a/bc/x". Any
	 * IOException while resolving paths counts as outside.
	 */
	private static boolean isWithin(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			if(!basePath.endsWith(File.separator)) basePath += File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void makeToast(String message) {
		// The single static _toast is replaced on each call, using Main.mainAct as the context.
		_toast = Toast.makeText(Main.mainAct, message, Toast.LENGTH_LONG);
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Common.DebugLog.log(TAG, "DESTORY");
		// The early returns in onCreate happen before registerReceiver, so unregistering can throw
		// IllegalArgumentException; it is caught here.
		try {
			unregisterReceiver(connReceiver); // network 해지
		} catch (IllegalArgumentException e) {
			Common.DebugLog.log(TAG, "receiver not registered");
		}
		if(downProg != null) downProg.dismiss();
	}
	
	/**
	 * On every connectivity broadcast, isConnected is recomputed. If no ConnectivityManager is
	 * returned, the previous value is kept. Losing the network sets the error and stopFlag, so the
	 * worker's loop ends.
	 */
	private BroadcastReceiver connReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) Download.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(manager != null) {
				NetworkInfo ni = manager.getActiveNetworkInfo();
				isConnected = ( ni != null && ni.isAvailable() && ni.isConnected() );
			}
			
			if(!isConnected) {
				errMsg = getResources().getString(R.string.err_network);
				errFlag = true;
				stopFlag = true;
				downProg.dismiss();
			}
		}
	};
	
	class AccumulateTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() { 
			downVal = 0;
			
			downProg = new ProgressDialog(Download.this);
			downProg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	downProg.setTitle("[" + F_TITLE + "]");
	    	downProg.setMessage(display_QLTY + defMsg);
	    	// The dialog cannot be dismissed with Back, so only the cancel button, a network loss
	    	// or the end of the task closes it.
	    	downProg.setCancelable(false);
	    	downProg.setProgress(0);
	    	downProg.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                // The worker sees stopFlag at its next loop check; onDestroy dismisses the
	                // dialog.
	                stopFlag = true;
	                finish();
	            }
	        });
	    	downProg.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// If the stream ends short without an exception, a new request starts and rewrites the
			// file from the beginning. Any IOException sets stopFlag, so it ends the loop.
			while(!stopFlag && !downloadSuccess && downVal < 100 && !isCancelled()) {
				try {
					URL url = new URL(DOWN_URL);
	    	    	HttpURLConnection uCon = (HttpURLConnection)url.openConnection();
	    	    	uCon.setRequestMethod("GET");
	    	    	uCon.connect();
	    	    
	    	    	// getContentLength returns -1 when the server sends no length.
	    	    	int lengtotal = uCon.getContentLength();
	    	    	int leng, lengnow = 0;
	    	
	    	    	File path = Environment.getExternalStorageDirectory(); 
	    	    	StatFs stat = new StatFs(path.getPath());
	    	    	long blockSize = stat.getBlockSize();
	    	    	// Free space is the number of available blocks times the block size on
	    	    	// external storage.
	    	    	long nowMemory = stat.getAvailableBlocks() * blockSize;
	    	    	Common.DebugLog.log(TAG, "MEMORY: " + nowMemory);
	    	    	// More than twice the reported length must be free: a 50 MB file needs over
	    	    	// 100 MB. An unknown length of -1 gives -2, which always passes.
	    	    	long needSpace = lengtotal * 2L;
	    	    	if(nowMemory > needSpace) {
	    	    		FileOutputStream fout = new FileOutputStream(f);
	    	    		InputStream in = uCon.getInputStream();
		    	    	byte[] Buffer = new byte[2048];
		    	    
		    	    	// Reading stops at the end of the stream, on cancellation or stop, or once
		    	    	// the reported length has been read.
		    	    	while( ((leng = in.read(Buffer)) != -1) && !isCancelled() && !stopFlag && lengnow != lengtotal ) {
		    	    		lengnow += leng;
		    	    		fout.write(Buffer, 0, leng);
		    	    	
		    	    		float value = (float) lengnow;
		    	    		// For example, 500 of 2000 bytes gives (500/2000)*100 = 25.
		    	    		downVal = (int) (( value / lengtotal ) * 100);
		    	    	
		    	    		publishProgress(downVal);
		    	    	}
		    	    	fout.flush();
		    	    	fout.close();
		    	    	in.close();
		    	    
		    	    	// Without a length (-1) the file is whole once the stream has ended.
		    	    	if(lengnow == lengtotal || (lengtotal < 0 && leng == -1)) downloadSuccess = true;
	    	    	} else {
	    	    		errMsg = getResources().getString(R.string.err_size) + "\n" + getResources().getString(R.string.err_need) + Common.formatSize(needSpace);
	    	    		errFlag = true;
	    	    		stopFlag = true;
	    	    	}
	    	    
				} catch(IOException e) {
					// The server refused the file or the transfer broke: stop rather than ask again without end.
					e.printStackTrace();
					// A message already set, for example by the network receiver, is kept rather
					// than overwritten.
					if(!errFlag) errMsg = getResources().getString(R.string.err_video);
					errFlag = true;
					stopFlag = true;
				}
				publishProgress(downVal);
			}
			
			return downVal;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			downProg.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			Common.DebugLog.log(TAG, "onPostExecute, " + errFlag + ", " + downloadSuccess);
			downProg.dismiss();
			
			if(errFlag) makeToast(errMsg);
			
			// Only video downloads are recorded through QAdapter; an update file is simply left in
			// place.
			if(downloadSuccess) {
				if(F_KIND.equals("mov")) {
					QAdapter.set_down_mov(F_NAME, F_QLTY);
					if(F_PARENT.equals("SUB")) {
						setResult(RESULT_OK, new Intent());
					}
				}
			} else {
				// The null-safe comparison matters because F_PARENT is set only for videos.
				if("SUB".equals(F_PARENT)) setResult(RESULT_CANCELED);
			}
			
			finish();
		}
		
		@Override
		protected void onCancelled() {
			downProg.dismiss();
			finish();
		}
	}
}
