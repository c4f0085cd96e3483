/*
 * Plays a local video full screen, taking the file name from the "file_nm" extra and resolving it
 * against QAdapter.getDataDir(). onCreate checks that the file exists and otherwise shows a toast
 * and finishes. Playback starts with no controller; the first ACTION_DOWN that reaches
 * onTouchEvent attaches the MediaController. onPause records the position and onResume seeks back
 * to it and restarts. The activity finishes when the video completes.
 */
package net.ixdevik.newglobal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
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

import java.io.File;

import net.ixdevik.newglobal.comm.QAdapter;

@SuppressLint("InlinedApi")
public class MovView extends Activity {
	private MediaController mc;
	private int Pos;
	/**
	 * Joined to the file name with no separator, so this directory string must end with one.
	 */
	private String DIR_MOV = QAdapter.getDataDir();
	private boolean controllerCreated = false;
	private VideoView vv = null;
	private boolean bMenuKeyExist = true;
	/**
	 * Dims system bars and hides the navigation bar; the touch listener applies these flags again
	 * after the system restores the bars.
	 */
	private int mBaseSystemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	private int cntTouch = 0;
	
	private Toast _toast = null;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	   super.onCreate(savedInstanceState);
	   
	   getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	   getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	   
	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	   {
		   //--- 상위버전에서 상태 및 네비게션바 안보이게 하기
		   bMenuKeyExist = ViewConfiguration.get(this).hasPermanentMenuKey();
		   // Bars are hidden only on devices without a hardware menu key; below Ice Cream Sandwich
		   // bMenuKeyExist stays true, so the touch listener never reapplies flags.
		   if(!bMenuKeyExist)
			   getWindow().getDecorView().setSystemUiVisibility(mBaseSystemUiVisibility);
		}
       
	   String file_nm = getIntent().getStringExtra("file_nm");	  	 
	   
	   mc = new MediaController(this);
	    
	   File f = new File(DIR_MOV + file_nm);
	   if(f.exists())
	   {
		   setContentView(R.layout.screen);
		   vv = (VideoView)findViewById(R.id.videoHolder);	 

		   Uri video = Uri.fromFile(f);
		   // Started without a controller; onTouchEvent attaches mc on first touch.
		   vv.setMediaController(null);
		   vv.setVideoURI(video);
		   vv.requestFocus();
		   vv.start();
	       
	       vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
	         public void onPrepared(MediaPlayer mp){
	         }
	       });
	       
	       vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){         
		         @Override
		         public void onCompletion(MediaPlayer mp) 
		         {        	           	   
		        	  // Closing at the end returns to the screen that launched playback.
		        	  finish();
		         }
	       });
	       
	       vv.setOnTouchListener(new View.OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = false;
					// Trace: cntTouch 1 returns false; 2 reapplies flags and consumes; 3
					// reapplies, consumes and resets to 0; so one event in three passes through.
					// Down, move and up events all count.
					if(!bMenuKeyExist)
					{
						cntTouch++;
						if(cntTouch >= 2)
						{
							getWindow().getDecorView().setSystemUiVisibility(mBaseSystemUiVisibility);
							result = true;
							if(cntTouch > 2) cntTouch = 0;
						}
					}	
					return result;
				}
			});
	   }
	   else
	   {	   
		   makeToast(getResources().getString(R.string.err_video));		   
		   finish();
	   }
	}
	
	public boolean onTouchEvent(android.view.MotionEvent event)
	{
	   if(event.getAction() == MotionEvent.ACTION_DOWN)
	   {
		   // controllerCreated keeps the controller from being attached more than once; later
		   // touches still return true.
		   if(!controllerCreated)
	      {
		      vv.setMediaController(mc);
		      mc.show();
		      controllerCreated = true;
	      }
		   return true;
	   }
	   return false;
	}
	
	public void makeToast(String str)
    {    	
    	_toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
    	_toast.setGravity(Gravity.CENTER, 0, 0);
    	_toast.show();
    }
	
	//재생 시간 저장
	public void onPause() {
    	super.onPause(); 
    	// Saved so onResume can continue from the same millisecond.
    	Pos = vv.getCurrentPosition();
    } 
	
	//저장된 재생 시간 불러오기
	public void onResume() {
    	super.onResume(); 
    	// start runs on every resume, so playback restarts even if it was paused before leaving.
    	vv.seekTo(Pos);
    	vv.start();
    }
	
    public void onDestroy() {
        super.onDestroy();

        // vv stays null when the file was missing, so this check matters after that early finish.
        if (vv != null) {
            vv.clearFocus();
            vv.stopPlayback();
            vv = null;
        }
    }
}
