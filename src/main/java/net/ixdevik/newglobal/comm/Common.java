/*
 * Static helpers for an Android app: a network check, parsing of update-text lines into value
 * lists or column maps, an HTTP check of a remote file's size against a local copy, recursive
 * delete, copy and size of directories, size formatting, and several ways to find a removable
 * storage volume. The methods share no state; the public static fields are only read here. The
 * storage finders start from different sources (getExternalFilesDirs, /proc/mounts cross-checked
 * with vold.fstab, df output, or environment variables). Most narrow candidates with
 * checkMicroSDCard's one-gigabyte total-size minimum or isAvailableFileSystem's path blocklist.
 * CopyFile deletes each source after copying, so CopyDir moves files and leaves only the source
 * directories behind.
 */
package net.ixdevik.newglobal.comm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Common {
	private static String TAG = "Common";

	public static String UPDATE_FILE_CHK_URL = "http://app.example/Mobile/Android/update/UpdateChk.asp";
	public static String TASK_CHK_UPDATE_URL = "http://www.app.example/Mobile/IOS/UpdateChk.asp";
	public static String UPDATE_FILE_NM = "update.txt";
	public static String DB_FILE_PATH = "db/ucc_m.db";
	public static String ZIP_FILE_NAME = "app.zip";

	public static String ZIP_FILE_URL = "http://app.example/Mobile/Android/";
	public static String MEDIA_SERVER_URL = "http://203.0.113.10/";
	public static String IMG_DOWN_URL = "http://files.example/up/";
	public static Long lastServerTimeStamp = 0L;
	
	/**
	 * Returns true only when the connectivity service exists and its active network is both
	 * available and connected; no active network gives false.
	 */
	public static boolean NetworkChk(Context ct)
	{
		boolean ret = false;

		ConnectivityManager conMan = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE); 

		if (conMan != null)
		{
			NetworkInfo ni = conMan.getActiveNetworkInfo();
			if (ni != null && ni.isAvailable() && ni.isConnected()) 
			{
				ret = true;
			} 
			else
			{
				ret = false;
			} 
		} 

		return ret;
	}

	/**
	 * Delegates extraction to UnZipper, passing the paths and option through unchanged.
	 */
	public static void unzipFile(Context context, String src_path, String dest_path, String option)
	{
		UnZipper unzipper = new UnZipper(src_path, dest_path, option);
		unzipper.unzip();
	}

	/**
	 * Because the reference calendar is set to epoch millisecond 0, std_sec is 0 and the result is
	 * current divided by 1000 with truncation, e.g. 1500 ms gives 1 second.
	 */
	public static long dateDiff(long current)
	{
		Calendar standard = Calendar.getInstance();
		standard.setTimeInMillis(0);
		long std_sec = standard.getTimeInMillis();
		
		long diff_sec = current-std_sec;
		
		DebugLog.log("DIFF_SEC", diff_sec/1000 + " *");
		
		return diff_sec/1000;
	}

	/**
	 * Every log call in this class goes through here at verbose level.
	 */
	public static class DebugLog{
		public static void log(String tag, String message){
			Log.v(tag, message);
		}
	}

	/**
	 * Builds a comma-separated value list from "COL=value,COL=value" text by splitting on "=" and
	 * cutting each piece back to its value. For A=1,B="x,y",C=3 the pieces are 1,B then "x,y",C
	 * then 3. The first is cut at its comma and the second at its last quote, giving 1, "x,y", 3.
	 * The first piece is the first column name and is skipped.
	 */
	public static String createQuery(String query, String table)
	{
		String result = "";

		String[] sp = query.split("=");
		for(int i=1;i<sp.length;i++){
			DebugLog.log("SPLIT", sp[i]);
			// A comma at index 0 means an empty value and is left uncut; a quoted value keeps its
			// internal commas by cutting at the last quote instead.
			if(sp[i].indexOf(",")>0){
				if(sp[i].substring(0, 1).equals("\"")){
					sp[i] = sp[i].substring(0, sp[i].lastIndexOf("\"")+1);
				}
				else
					sp[i] = sp[i].substring(0, sp[i].indexOf(","));
			}

			// For T_UCCFILE, two extra values "N" and 0 are inserted just before the eighth value,
			// so the output has more fields than the input.
			if(table.equals("T_UCCFILE") && i==8){
				result = result + "\"N\", 0, ";
			}

			// The last piece has no following column name, so it gets no trailing separator.
			if(i!=sp.length-1){
				result = result + sp[i] + ", ";
			}
			else{
				result = result + sp[i] ;
			}
		}

		// T_UCCLIST gains a leading null value and T_UCCFILE a trailing "N"; any other table name
		// is left as parsed.
		if(table.equals("T_UCCLIST")){
			result = "null, "+result;
		}
		else if(table.equals("T_UCCFILE")){			
			result += ", \"N\"";
		}

		return result;
	}
	/**
	 * The columns and values of an update item's "COL=value,COL=\"text\"" in their order: a quoted
	 * value keeps its commas and loses its quotes, and an unquoted null is SQL's NULL.
	 */
	public static Map<String, String> createValues(String query)
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		// Group 1 is the column, group 2 the raw value, group 3 the text inside quotes. For A=1,
		// B="x,y", C=null the map is A→"1", B→"x,y", C→null, while a quoted "null" stays the
		// string.
		Matcher m = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|[^,]*)").matcher(query);
		while(m.find()){
			String value = (m.group(3) != null) ? m.group(3) : m.group(2).trim();
			values.put(m.group(1), (m.group(3) == null && value.equalsIgnoreCase("null")) ? null : value);
		}
		return values;
	}

	/**
	 * Compares the server's Content-Length for file_url with the local file's length and returns
	 * true when they match.
	 */
	public static boolean checkFile(String file_name, String file_url)
	{
		long servFileSize = 0;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			URL url = new URL(file_url);
			HttpGet urlConnect = new HttpGet(url.toString());
			HttpParams httpParameters = new BasicHttpParams();
			// Both connecting and waiting for data are capped at 3000 ms, so an unreachable server
			// costs at most a few seconds.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 3000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpclient.setParams(httpParameters);

			HttpResponse response = httpclient.execute(urlConnect);
			HttpEntity entity = response.getEntity();
			servFileSize = entity.getContentLength();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		// The name is appended to QAdapter.getDataDir() with no separator added.
		File file = new File(QAdapter.getDataDir()+file_name);

		DebugLog.log("checkFile", file_url+" : "+servFileSize);
		boolean isSame = file.length() == servFileSize;
		// A failed request leaves the size at 0, and a size of 0 is treated as a match, so network
		// errors make this return true. An unknown length of -1 only matches nothing, since a
		// local length is never negative.
		if(servFileSize==0)
			isSame = true;

		return isSame;
	}

	/**
	 * Turns the text before the first underscore into a capitalised folder name, e.g. "photo_list"
	 * becomes "Photo/". A non-empty dir must have an underscore at index 1 or later; null or empty
	 * input is returned as is.
	 */
	public static String convertDir(String dir)
	{
		String result = dir;


		if(!(result==null || result.length()==0)){
			int idx = result.indexOf("_");
			result = result.substring(0, idx);
			result = Character.toUpperCase(result.charAt(0))+(result.length() > 1 ? result.substring(1) : "");	
			result = result+"/";
			dir = result;
		}

		return dir;	
	}	

	/**
	 * Uses the second entry from getExternalFilesDirs as the removable volume and returns its path
	 * with a trailing slash. It returns null when that entry is missing, under one gigabyte, or
	 * when any exception occurs.
	 */
	@SuppressLint("NewApi")
	public static String getExternalMicroSDCardDir(Context ct)
	{
		String path = null;
		try
		{
			File[] sdcards = ct.getExternalFilesDirs(null);
			if(sdcards.length != 1 && sdcards[1] != null)
			{
				File new_file = new File(sdcards[1].getAbsolutePath());
				if(!new_file.exists())
				{
					new_file.mkdir();
				}

				if(new_file.exists())
				{

					if(checkMicroSDCard(sdcards[1].getAbsolutePath()))
					{
						path = sdcards[1].getAbsolutePath() + "/";
					}
				}

			}
		}
		catch(Exception e)
		{
		}
		return path;
	}

	/**
	 * Keeps mount points from /proc/mounts that also appear in vold.fstab, exist as directories,
	 * pass the blocklist and are at least one gigabyte. A path is returned only when exactly one
	 * survives; zero or several give null.
	 */
	public static String getMicroSDCardDir()
	{
		List<String> mMounts = readMountsFile();
		List<String> mVold = readVoldFile();
		
		for (int i = 0; i < mMounts.size(); i++)
		{
			String mount = mMounts.get(i);
			if (!mVold.contains(mount))
			{
				// Decrementing i after each removal makes the next pass revisit the same index,
				// which now holds the following element.
				mMounts.remove(i--);
			}
			else
			{
				
				File root = new File(mount);
				if (root.exists() && root.isDirectory())
				{
					if(!isAvailableFileSystem(mount))
					{
						mMounts.remove(i--);
					}
					else
					{
						if(!checkMicroSDCard(mount))
						{
							mMounts.remove(i--);
						}
					}
					
				}
				else
				{
					mMounts.remove(i--);
				}
			}
		}

		if (mMounts.size() == 1)
		{
			return mMounts.get(0);
		}
		return null;

	}

	private static List<String> readMountsFile()
	{
		/**
		 * Scan the /proc/mounts file and look for lines like this:
		 * /dev/block/vold/179:1 /mnt/sdcard vfat
		 * rw,dirsync,nosuid,nodev
		 * ,noexec,relatime,uid=1000,gid=1015,fmask
		 * =0602,dmask=0602,allow_utime
		 * =0020,codepage=cp437,iocharset=iso8859-1,shortname=mixed,utf8,errors=remount-ro 0 0
		 * When one is found, split it into its elements and then pull out the path to the that mount point
		 * and add it to the arraylist
		 */
		List<String> mMounts = new ArrayList<String>();
		try
		{
			File mountFile = new File("/proc/mounts");
			if(mountFile.exists())
			{
				Scanner scanner = new Scanner(mountFile);
				while (scanner.hasNext())
				{
					String line = scanner.nextLine();
					if (line.startsWith("/dev/block/vold/"))
					{
						String[] lineElements = line.split("[ \t]+");
						// The second whitespace-separated field of a mounts line is the mount
						// point.
						String element = lineElements[1];

						mMounts.add(element);
					}
				}
				scanner.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return mMounts;

	}

	private static List<String> readVoldFile()
	{
		/**
		 * Scan the /system/etc/vold.fstab file and look for lines like this:
		 * dev_mount sdcard /mnt/sdcard 1 /devices/platform/s3c-sdhci.0/mmc_host/mmc0
		 * When one is found, split it into its elements and then pull out the path to the that mount point
		 * and add it to the arraylist
		 */
		List<String> mVold = new ArrayList<String>();


		try
		{
			File voldFile = new File("/system/etc/vold.fstab");
			if(voldFile.exists())
			{
				Scanner scanner = new Scanner(voldFile);
				while (scanner.hasNext())
				{
					String line = scanner.nextLine();
					if (line.startsWith("dev_mount"))
					{
						String[] lineElements = line.split("[ \t]+");
						String element = lineElements[2];

						// Anything from the first colon on is dropped, so "/mnt/ext:1" is recorded
						// as "/mnt/ext" and can match the mounts list.
						if (element.contains(":"))
							element = element.substring(0, element.indexOf(":"));

						mVold.add(element);
					}
				}
				scanner.close();
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
		return mVold;
	}

	/**
	 * Returns true when the path exists and its total size, block size times block count, is at
	 * least 1E9 bytes. For example, 4096 × 250000 = 1,024,000,000 passes. A missing path gives
	 * false.
	 */
	private static boolean checkMicroSDCard(String fileSystemName)
	{
		boolean bResult = false;

		File file = new File(fileSystemName);
		if(file.exists())
		{
			StatFs stat = new StatFs(file.getPath());

			double ONE_GIGABYTE = 1E09;

			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();

			long totalSize = blockSize * totalBlocks;

			if(totalSize < ONE_GIGABYTE)
			{
				bResult = false;
			}
			else
			{
				bResult = true;
			}
			
		}

		return bResult;
	}



	/**
	 * Reads df output and returns the first column of the first line that has at least four
	 * columns, a "G" in its second column and passes isAvailableFileSystem. It returns null if
	 * none is found.
	 */
	public static String getMicroSDCardDirectory() 
	{		
		InputStreamReader inputStream = null;
		BufferedReader reader = null;
		String foundMountPoint = null;

		try 
		{
			//Block for reading all directories and finding microSD card directory
			Process dfProcess = Runtime.getRuntime().exec("df");
			inputStream = new InputStreamReader(dfProcess.getInputStream());
			reader = new BufferedReader(inputStream);

			// The 100 ms limit is measured from this single start time, so it bounds the whole
			// read, not each line.
			long startTime = System.currentTimeMillis();
			while(true)
			{                           
				if (reader.ready() == false)
				{
					// Wait for output for at most 100 ms
					if (System.currentTimeMillis() - startTime > 100 )
					{
						break;
					}                               
				}                           
				else
				{
					String line = reader.readLine();                            
					if(line == null)
					{
						break;
					}

					String[] columnStrings = line.split("[ \t]+");                            
					if (columnStrings.length >= 4)
					{
						if (columnStrings[1].toUpperCase().contains("G"))
						{
							if(isAvailableFileSystem(columnStrings[0]))
							{
								foundMountPoint = columnStrings[0];
								break;
							}
						}
					}
				}
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			if (inputStream != null) 
			{
				try 
				{
					inputStream.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
				}
			}                       
		}
		return foundMountPoint;
	}


	/**
	 * Rejects any name that contains a blocklisted path anywhere, not only as a prefix, and also
	 * rejects the primary external storage path on an exact match.
	 */
	private static boolean isAvailableFileSystem(String fileSystemName) 
	{
		String[] unAvailableFileSystemList = { "/dev", "/mnt/asec", "/mnt/obb", "/system", "/data", "/cache", "/efs", "/firmware" };

		for(String name : unAvailableFileSystemList) 
		{
			if(fileSystemName.contains(name)) 
			{
				return false;
			}
		}

		if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(fileSystemName))
		{
			return false;
		}

		return true;
	}

	/**
	 * Deletes depth-first, because File.delete cannot remove a non-empty directory. If listFiles
	 * returns null, for example because path is a plain file, nothing is deleted.
	 */
	public static void DeleteDir(String path){
		File dir_f = new File(path);

		if(dir_f.exists()){
			File[] childFileList = dir_f.listFiles();

			if(childFileList!=null){
				for(File childFile : childFileList){
					DebugLog.log(TAG, "File : "+childFile.getAbsolutePath());

					if(childFile.isDirectory()){
						DeleteDir(childFile.getAbsolutePath()); //하위 디렉토리 존재시 재귀
					}
					else{
						childFile.delete();
					}
				}
			}
			else
				return;

			dir_f.delete();

			DebugLog.log(TAG, dir_f.toString()+ " is Deleted");
		}
		else{
			DebugLog.log(TAG, "DeleteDir is Not Exists");
		}
	}

	/**
	 * Deletion failure is not reported; the message is logged whether or not delete succeeded.
	 */
	public static void DeleteFile(File sourceLoc){
		if(sourceLoc.exists()){
			sourceLoc.delete();
			DebugLog.log(TAG, sourceLoc.toString()+ " is Deleted");
		}
	}

	/**
	 * Recurses into directories, creating target directories as needed, and hands plain files to
	 * CopyFile. A missing source does nothing.
	 */
	public static void CopyDir(File sourceLoc, File targetLoc) throws IOException{
		DebugLog.log(TAG, "CopyDir : "+sourceLoc+", "+targetLoc);

		if (sourceLoc.exists() && sourceLoc.isDirectory()) {
			if (!targetLoc.exists()) {
				targetLoc.mkdirs(); // 디렉토리 생성
			} 

			String[] children = sourceLoc.list(); // 디렉토리, 파일 리스트를 읽어옴

			for (int i = 0; i < children.length; i++) {
				CopyDir(new File(sourceLoc, children[i]), new File(targetLoc, children[i]));  // 하위 디렉토리 복사
			}
		} 
		else {
			if (sourceLoc.exists()) {
				CopyFile(sourceLoc, targetLoc); // 파일 복사
			}
		}
	}

	public static void CopyFile(File sourceLoc, File targetLoc) throws IOException{
		FileChannel in = null;
		FileChannel out = null;

		try {
			in = new FileInputStream(sourceLoc).getChannel();
			out = new FileOutputStream(targetLoc).getChannel();
			in.transferTo(0, in.size(), out);
		} 
		finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
		// The source goes only once the copy is done.
		DeleteFile(sourceLoc);

		DebugLog.log(TAG, "Copy to "+sourceLoc.toString()+ " -> "+targetLoc.toString());
	}

	/**
	 * Sums file lengths recursively without counting directory entries themselves; a path that
	 * cannot be listed contributes 0.
	 */
	public static long getDirSize(String path) {
		long totalSize = 0;

		File dir_f = new File(path);

		File[] childFileList = dir_f.listFiles();

		if(childFileList!=null){
			for(File childFile : childFileList){
				if(childFile.isDirectory()){ //디렉토리인경우 재귀
					totalSize += getDirSize(childFile.getAbsolutePath());
				}
				else{
					totalSize += childFile.length();
				}
			}
			return totalSize;
		}
		else
			return 0;
	}

	/**
	 * Free bytes usable by the app, computed as available blocks times block size, e.g. 1000 ×
	 * 4096 = 4,096,000.
	 */
	public static long getAvailableMemorySize(String m_path)
	{
		File path = new File(m_path);
		StatFs stat = new StatFs(path.getPath());

		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		return (availableBlocks * blockSize);
	}

	//파일 사이즈 표시 방식
	public static String formatSize(long size){
		String suffix = null;

		if(size>=1024){
			suffix = "KB";
			size /= 1024;
			if(size >= 1024){
				suffix = "MB";
				size /= 1024;
			}
		}

		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		// Commas are inserted from right to left every three digits, so "2500000" becomes
		// "2,500,000".
		int commaOffset = resultBuffer.length() - 3;
		while(commaOffset > 0){
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}

		if(suffix != null) resultBuffer.append(suffix);
		return resultBuffer.toString();
	}


	/**
	 * Splits an absolute path into segments so the last one can be tested as a numeric user id.
	 */
	private final static Pattern DIR_SEPARATOR = Pattern.compile("/");

	/**
	 * Collects storage roots from environment variables into a HashSet, so duplicates collapse and
	 * order is not kept.
	 */
	public static String[] getStorageDirectories()
	{
		// Final set of each paths of all mounted storages.
		final Set<String> availableDirectoriesSet = new HashSet<>();

		// Get all paths defined in Environment.
		final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
		final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
		final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

		if(TextUtils.isEmpty(rawEmulatedStorageTarget))
		{
			// No Emulated Storage target, just add paths to storages.
			if (TextUtils.isEmpty(rawExternalStorage))
			{
				availableDirectoriesSet.add("/storage/sdcard0");
			}
			else
				availableDirectoriesSet.add(rawExternalStorage);
		}
		else
		{
			// Device has emulated storage; External storage paths should have user ID appended.
			final String userId;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				userId = "";
			}
			else
			{
				// On these versions the last segment of the external storage path, e.g. "0" in
				// "/storage/emulated/0", is used as the user id only if it parses as an integer.
				final String[] rawUserId = DIR_SEPARATOR.split(Environment.getExternalStorageDirectory().getAbsolutePath());

				String lastFolder = rawUserId[rawUserId.length - 1];
				boolean isDigit = false;

				try
				{
					Integer.valueOf(lastFolder);
					isDigit = true;
				}
				catch(NumberFormatException ignored)
				{
				}

				userId = isDigit ? lastFolder : "";
			}

			// /storage/emulated/0[1,2,...]
			if(TextUtils.isEmpty(userId))
			{
				availableDirectoriesSet.add(rawEmulatedStorageTarget);
			}
			else
			{
				availableDirectoriesSet.add(rawEmulatedStorageTarget + File.separator + userId);
			}
		}

		// Add all secondary storages
		if(!TextUtils.isEmpty(rawSecondaryStoragesStr))
		{
			// All Secondary SD-CARDs split into array
			final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);

			for(String extPath : rawSecondaryStorages){
				if(checkMicroSDCard(extPath)){
					availableDirectoriesSet.add(extPath);
				}
			}
		}

		return availableDirectoriesSet.toArray(new String[availableDirectoriesSet.size()]);
	}

	/**
	 * Repeats the gathering logic, but the result depends only on SECONDARY_STORAGE: the first
	 * listed path of at least one gigabyte, or null.
	 */
	public static String getSecondaryStorageDirectory()
	{
		// Final set of each paths of all mounted storages.
				final Set<String> availableDirectoriesSet = new HashSet<>();

				// Get all paths defined in Environment.
				final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
				final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
				final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

				if(TextUtils.isEmpty(rawEmulatedStorageTarget))
				{
					// No Emulated Storage target, just add paths to storages.
					if (TextUtils.isEmpty(rawExternalStorage))
					{
						availableDirectoriesSet.add("/storage/sdcard0");
					}
					else
						availableDirectoriesSet.add(rawExternalStorage);
				}
				else
				{
					// Device has emulated storage; External storage paths should have user ID appended.
					final String userId;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
					{
						userId = "";
					}
					else
					{
						final String[] rawUserId = DIR_SEPARATOR.split(Environment.getExternalStorageDirectory().getAbsolutePath());

						String lastFolder = rawUserId[rawUserId.length - 1];
						boolean isDigit = false;

						try
						{
							Integer.valueOf(lastFolder);
							isDigit = true;
						}
						catch(NumberFormatException ignored)
						{
						}

						userId = isDigit ? lastFolder : "";
					}

					// /storage/emulated/0[1,2,...]
					if(TextUtils.isEmpty(userId))
					{
						availableDirectoriesSet.add(rawEmulatedStorageTarget);
					}
					else
					{
						availableDirectoriesSet.add(rawEmulatedStorageTarget + File.separator + userId);
					}
				}

				// Add all secondary storages
				if(!TextUtils.isEmpty(rawSecondaryStoragesStr))
				{
					// All Secondary SD-CARDs split into array
					final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);

					for(String extPath : rawSecondaryStorages){
						if(checkMicroSDCard(extPath)){
							return extPath;
						}
					}
				}

		return null;
	}
	
}
