/*
 * Fetches one image, named by the first argument, from Common.IMG_DOWN_URL into an img folder on
 * external storage. onPreExecute creates the folder. doInBackground checks that the name stays
 * inside it, requests the file with Apache HttpClient and streams the body into the file. The file
 * is deleted unless it arrived whole. The task returns null, and onPostExecute only logs.
 */
package net.ixdevik.newglobal.comm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImgDown extends AsyncTask<String, String, String> {
	private String TAG = "ImgDown";
	private String DIR_IMG = "/data/net.ixdevik/img/";
	private String DOWN_URL = Common.IMG_DOWN_URL;
	private File f;
	private Context ct;
	private boolean downloadSuccess = false;
	private int downVal;
	
	public ImgDown(Context context) {
		 ct = context;
	}

	@Override
	protected void onPreExecute() { 
		super.onPreExecute();
		Common.DebugLog.log(TAG, "***     onPreExecute     ***");
		downVal = 0;
		
		// Directory 생성
		File DIR = new File(Environment.getExternalStorageDirectory() + DIR_IMG);
    	if(!DIR.exists()) {
    		// mkdirs also creates any missing parent folders.
    		DIR.mkdirs();
    	}
	}

	@Override
	protected String doInBackground(String... data) {
		// download 파일 생성
		f = new File(Environment.getExternalStorageDirectory() + DIR_IMG + data[0]);
		// A name resolving outside the img folder ends the task before any request or file is
		// made.
		if(!isWithin(new File(Environment.getExternalStorageDirectory() + DIR_IMG), f)) {
			return null;
		}
	    if(!f.exists()) {
	    	try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    
	    DefaultHttpClient httpclient = new DefaultHttpClient();
	    // A body that ends short without an exception triggers a new request that overwrites the
	    // file. Any exception breaks out of the loop, so there is no endless retry.
	    while(downVal < 100 && !downloadSuccess) {
	    	try {
	    		// Only spaces are escaped: "my pic.png" is requested as "my%20pic.png".
	    		URL url = new URL(DOWN_URL + data[0].replace(" ", "%20"));
	    		HttpGet urlConn = new HttpGet(url.toString());
	    		HttpResponse resp = httpclient.execute(urlConn);
	    		HttpEntity ent = resp.getEntity();  
	    		// An error page is no image.
	    		if(resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) throw new IOException(resp.getStatusLine().toString());
	    	
	    		FileOutputStream fout = new FileOutputStream(f);
	    		InputStream in = ent.getContent();

	    		int leng, lengnow = 0;
	    		// The length is -1 when the response gives none.
	    		long lengtotal = ent.getContentLength();
	    		byte[] Buffer = new byte[2048];
	    	    
	    		while( ((leng = in.read(Buffer)) != -1) && lengnow != lengtotal ) {
	    			lengnow += leng;
	    			fout.write(Buffer, 0, leng);
	    	    	
	    			float fvalue = (float) lengnow;
	    			// For example, 1024 of 4096 bytes gives 25; this value also bounds the outer
	    			// loop.
	    			downVal = (int) (( fvalue / lengtotal ) * 100);
	    		}
	    		fout.flush();
	    		fout.close();
	    		in.close();
		    	    
	    		// Without a length (-1) the image is whole once the stream has ended.
	    		if(lengnow == lengtotal || (lengtotal < 0 && leng == -1)) {
	    			downloadSuccess = true;
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	            Log.d(TAG , e.getMessage() + " ");
	            // Unreachable server or missing image: give up rather than ask again without end.
	            break;
	        }
	    }
	    // The connection manager is shut down once after the loop, whether the download succeeded
	    // or failed.
	    httpclient.getConnectionManager().shutdown();
	    // An image that did not come whole is left out, so that it is fetched again when next shown.
	    if(!downloadSuccess) f.delete();
	    
		return null;
	}

	private static boolean isWithin(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			if(!basePath.endsWith(File.separator)) basePath += File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(String unused) {
		Common.DebugLog.log(TAG, "***     onPostExecute     ***");
	}
}
