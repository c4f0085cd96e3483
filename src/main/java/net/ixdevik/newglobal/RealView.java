/*
 * Streams a video full screen from a URL built from the starting intent's file name, quality and
 * language index, and shows a spinner dialog until the player is ready. onCreate builds the URL,
 * registers a connectivity receiver and starts playback. onPause saves the position, and onResume
 * seeks back to it and restarts. A lost connection or the end of the video closes the activity.
 * The media controller is attached only on the first touch, and extra touches re-hide the system
 * bars on devices without a menu key.
 */
package net.ixdevik.newglobal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import net.ixdevik.newglobal.comm.Common;
import net.ixdevik.newglobal.comm.QAdapter;

@SuppressLint({"InlinedApi" })
public class RealView extends Activity {
	private static String TAG = "RealView";
	private VideoView videoHolder;
	private MediaController mc;
	private ProgressDialog dialog;
	// Playback position in milliseconds, written in onPause and read in onResume; on the first
	// onResume it is still 0.
	private int Pos;
	private String MOV_URL = Common.MEDIA_SERVER_URL + "~videos/";
	
	// Stays false until the receiver runs; if the connectivity service is missing it keeps its
	// previous value.
	private boolean isConnected;
	boolean stopFlag = false;
	boolean controllerCreated = false; //whether the controller was attached by a touch event
	private static Toast _toast = null;
	
	private boolean bMenuKeyExist = true;
	// Dims the system bars and hides the navigation bar; applied only on API 14+ devices that have
	// no hardware menu key.
	private int mBaseSystemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	private int cntTouch = 0;
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep the screen on during playback
		
		setContentView(R.layout.screen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            bMenuKeyExist = ViewConfiguration.get(this).hasPermanentMenuKey();
            if(!bMenuKeyExist) {
                getWindow().getDecorView().setSystemUiVisibility(mBaseSystemUiVisibility);
            }
        }
		
		Intent in = getIntent();
		String  file_nm = in.getStringExtra("file_nm");
		String  file_qlty = in.getStringExtra("file_qlty");
		// lang_idx must be a decimal integer string, or parseInt throws.
		int  lang_num = Integer.parseInt(in.getStringExtra("lang_idx"));

		String LANG_DIR =QAdapter.get_lang_dir(lang_num);
		// A "-" language directory means the language cannot be mapped, so the activity closes
		// before any dialog, receiver or player is set up.
		if (!LANG_DIR.equals("-")) {
			LANG_DIR += "/"; 
		}else {
			finish();
			return;
		}
		
		// For language directory x and file f, "high" gives MEDIA_SERVER_URL +
		// "~videos/ucc_binder/x/f"; any other quality value uses "mweb" in place of "ucc_binder".
		if(file_qlty.equals("high")){
			MOV_URL += "ucc_binder/" + LANG_DIR + file_nm;
		}else {
			MOV_URL += "mweb/" + LANG_DIR + file_nm;
		}
	
		
		
		Common.DebugLog.log(TAG, Uri.parse(MOV_URL) + " *");

		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getResources().getString(R.string.msg_loading));
		dialog.setCancelable(false);
		dialog.show();

		// Connectivity broadcasts are sticky, so the receiver is called right away with the
		// current state and can close the player at once.
		registerReceiver(connReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			
		videoHolder = (VideoView) findViewById(R.id.videoHolder);

		mc = new MediaController(this);

		mc.setAnchorView(videoHolder);

		Uri vu = Uri.parse(MOV_URL);

		// the controller is attached on the first touch
		videoHolder.setMediaController(null);
		videoHolder.setVideoURI(vu);
		videoHolder.requestFocus();
		videoHolder.start(); 

		
			videoHolder.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// The first dismiss comes when preparing ends; later buffering pauses are covered
				// by the info listener below.
				dialog.dismiss();

				mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						// Returning true marks the buffering-end event as handled.
						if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) 
						{
							if(dialog != null){
								dialog.dismiss();
								return true;
							}else{
								return false;
							}
						}
						return false;
					}
				});
			}
		});

				
		videoHolder.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if(!bMenuKeyExist) {
					// re-hide the system bars from the second touch on; the counter wraps after the third
					if (++cntTouch >= 2) {
	                    getWindow().getDecorView().setSystemUiVisibility(mBaseSystemUiVisibility);
	                    cntTouch %= 3;
	                    // Returning true consumes the touch so the view's own handling does not
	                    // run.
	                    result = true;
	                }
				}
				return result;
			}
		});
		
		
	}

	public boolean onTouchEvent(MotionEvent ev) { // attaches the MediaController on the first touch
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (!controllerCreated) {
				videoHolder.setMediaController(mc);
				mc.show();
				controllerCreated = true;
			}
			return true;
		}
		return false;
	}
	public void makeToast(String message) {
		_toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		_toast.setGravity(Gravity.CENTER, 0, 0);
		_toast.show();
	}
	public void onPause() {
		super.onPause();

		Pos = videoHolder.getCurrentPosition(); // remember the playback position
			
	}

	// Also runs right after onCreate, so the first start is repeated with seekTo(0).
	public void onResume() {
		super.onResume();
		dialog.show();

		videoHolder.seekTo(Pos); // continue from the saved position

		videoHolder.start();

		// Replaces the prepared listener set in onCreate with one that does the same.
		videoHolder.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				dialog.dismiss();

				mp.setOnInfoListener(new MediaPlayer.OnInfoListener() { 
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) 
						{
							if(dialog != null){
								dialog.dismiss();
								return true;
							}else{
								return false;
							}
						}
						return false;
					}
				});
			}
		});
		

		// Closing at the end means returning to the screen that started playback.
		videoHolder.setOnCompletionListener(
			new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					RealView.this.finish();
				}

			});

	}

	public void onDestroy() {
		super.onDestroy();
		
		if(videoHolder != null){
			videoHolder.clearFocus();
			// Releases the player before the view reference is dropped.
			videoHolder.stopPlayback();
			videoHolder = null;
		}
		
		try {
			this.unregisterReceiver(connReceiver);
		} catch (IllegalArgumentException e) {
			// Not registered when onCreate closed early.
		}
	}
	
	private BroadcastReceiver connReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
		
			// An active network must be both available and connected; a null NetworkInfo counts as
			// disconnected.
			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm != null){
				NetworkInfo ni = cm.getActiveNetworkInfo();
				isConnected = ni != null
								&& ni.isAvailable()
								&& ni.isConnected();
			}
			// close the player when the connection is lost
			if(!isConnected){
				stopFlag = true;
				// The toast is shown through the activity context just before finish, so it can
				// still appear after the screen closes.
				makeToast(getResources().getString(R.string.err_network));
				if(dialog != null) dialog.dismiss();
				finish();
			}
		}
	};
	
}
