/*
 * Static helpers over the app's SQLite database: a settings table (T_PRIVATE) holding the data
 * directory and an IO number, a default category row, language lookups, video lists per language
 * and category, download flags, and bookmarks. Each method opens its own connection through
 * DBmanager, runs one query or one transaction, and closes the cursor and database before
 * returning, so no connection is shared between calls. List methods return rows as String arrays,
 * or a single-cell array holding "NONE" when nothing matches. Setup is meant to run setDBtable and
 * set_Category before getDataDir or getDataIO read T_PRIVATE.
 */
package net.ixdevik.newglobal.comm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import java.util.Map;

import net.ixdevik.newglobal.R;

public class QAdapter {
	/**
	 * Log tag passed to Common.DebugLog for every message from this class.
	 */
	private static String TAG = "QAdapter";

	public static boolean setDBtable() {
		boolean ret_value = false;
		// COUNT(*) over sqlite_master yields exactly one row, whose value is 1 when T_PRIVATE
		// exists and 0 when it does not.
		String query = "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = 'T_PRIVATE'";

		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();

		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int count = c.getCount(); // 쿼리 실행 성공?
		if (count > 0) { // 성공
			// A zero count means the table is missing, so it is created and seeded; the result
			// then reflects whether that transaction committed.
			if (c.getInt(0) > 0) {
				ret_value = true; // 테이블 존재
			} else {
				ret_value = createDBtable(); // 테이블 생성
			}
		} else {
			ret_value = createDBtable(); // 테이블 생성
		}

		c.close();
		db.close();

		return ret_value;
	}

	public static boolean set_Category() {
		boolean ret_value = false;
		// The filter already fixes category_gb to 'A', so any returned row means the default
		// category is present.
		String query = "SELECT category_gb FROM t_category where category_gb = 'A'";

		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();

		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int count = c.getCount(); // 쿼리 실행 성공?
		if (count > 0) { // 성공
			if (c.getString(0) != null) {
				ret_value = true;
			} else {
				if (insert_Category()) {
					ret_value = true; // 기본 카테고리 생성 성공
				} else {
					ret_value = false;
				}
			}
		} else {
			if (insert_Category()) {
				ret_value = true; // 기본 카테고리 생성 성공
			} else {
				ret_value = false;
			}
		}

		c.close();
		db.close();

		return ret_value;
	}

	public static boolean insert_Category() {
		boolean ret_value = false;
		// Inserts the default category 'A' with sort order 9; INSERT OR REPLACE lets a repeat call
		// overwrite rather than fail when the table's key constraint already holds that row.
		String query = "INSERT OR REPLACE INTO T_CATEGORY"
				+ " ( CATEGORY_GB, CATEGORY_KOR, CATEGORY_ENG, "
				+ "SORT_SEQ )" + "VALUES ( 'A', '시사', 'Current Affairs', "
				+ "9);";

		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();

		// 쿼리 순차 실행으로 중간에 에러시 롤백 필요
		try {
			// Write pattern shared by every write method: a caught SQLException is dropped
			// silently, setTransactionSuccessful is then never reached, endTransaction rolls back,
			// and the method returns false.
			db.beginTransaction();
			db.execSQL(query);

			db.setTransactionSuccessful();
			ret_value = true;
		} catch (SQLException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		db.close();

		return ret_value;
	}

	public static boolean createDBtable() {
		boolean ret_value = false;
		// The create and the seed insert run in one transaction, so T_PRIVATE either appears with
		// its DATA_DIR row or not at all; the seed row has a null P_VALUE and P_IO defaults to 0.
		String[] query = {
				"CREATE TABLE 'T_PRIVATE' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'P_KIND' VARCHAR(20) NOT NULL UNIQUE, 'P_VALUE' TEXT, 'P_IO' INTEGER NOT NULL DEFAULT 0)",
				"INSERT INTO T_PRIVATE"
						+ "(P_KIND, P_VALUE) "
						+ "VALUES('DATA_DIR', null);"
		};

		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();

		// 쿼리 순차 실행으로 중간에 에러시 롤백 필요
		try {
			db.beginTransaction();
			for (int i = 0; i < query.length; i++) {
				db.execSQL(query[i]);
			}
			db.setTransactionSuccessful();
			ret_value = true;
		} catch (SQLException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		db.close();

		return ret_value;
	}

	public static boolean setDataDir(String path, int io_num) {
		boolean ret_value = false;
		// P_KIND is UNIQUE, so INSERT OR REPLACE deletes the existing DATA_DIR row and inserts a
		// new one, keeping a single row per kind. The path is bound as a parameter, while io_num
		// is concatenated as an int.
		String query = "INSERT OR REPLACE INTO T_PRIVATE" + "(P_KIND, P_VALUE, P_IO) " + "VALUES('DATA_DIR', ?, "
				+ io_num + ")";

		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();

		// 쿼리 순차 실행으로 중간에 에러시 롤백 필요
		try {
			db.beginTransaction();
			// String.valueOf turns a null path into the text "null", so a null is never stored
			// here.
			db.execSQL(query, new Object[] { String.valueOf(path) });

			db.setTransactionSuccessful();
			ret_value = true;
		} catch (SQLException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		db.close();

		return ret_value;
	}

	public static String getDataDir() {
		String dataDir;

		// Default used when the table has no DATA_DIR row; in that case it is returned without
		// being written.
		dataDir = Environment.getExternalStorageDirectory() + "/data/net.ixdevik/mov/";
		String query = "SELECT P_VALUE FROM T_PRIVATE WHERE P_KIND = 'DATA_DIR'";

		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();

		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int count = c.getCount(); // 쿼리 실행 성공?
		if (count > 0) { // 성공
			dataDir = c.getString(0);
			// A row whose value is null or empty is repaired: the default path is written back
			// with IO number 0 through setDataDir, which uses its own connection.
			if (dataDir == null || dataDir.equals("")) {
				dataDir = Environment.getExternalStorageDirectory() + "/data/net.ixdevik/mov/";
				setDataDir(dataDir, 0);
			}
		}

		c.close();
		db.close();

		return dataDir;
	}

	public static int getDataIO() {
		// Stays 0 when no DATA_DIR row exists.
		int io_num = 0;
		String query = "SELECT P_IO FROM T_PRIVATE WHERE P_KIND = 'DATA_DIR'";

		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();

		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int count = c.getCount(); // 쿼리 실행 성공?
		if (count > 0) { // 성공
			io_num = c.getInt(0);
		}

		c.close();
		db.close();

		return io_num;
	}

	public static String get_lang_title(Context ct, String LANG, int LANG_NUM) {
		String title = "";
		// IDs 0 and 1 map to the Korean title resource and 2 to the English one; only higher IDs
		// read T_LANG.
		if (LANG_NUM <= 1) {
			title = ct.getResources().getString(R.string.tt_ko);
		} else if (LANG_NUM == 2) {
			title = ct.getResources().getString(R.string.tt_en);
		} else {
			String query = "SELECT LANG_KOR, LANG_ENG, LANG_ETC FROM T_LANG WHERE _id="
					+ LANG_NUM;
			Common.DebugLog.log(TAG, query);
			DBmanager dbManager = new DBmanager(null);
			SQLiteDatabase db = dbManager.openDB();

			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
			int count = c.getCount();
			if (count > 0) { // 성공
				int NUM = 1;
				// "ko" selects LANG_KOR (column 0); any other code selects LANG_ENG (column 1).
				if (LANG.equals("ko")) {
					NUM = 0;
				}
				// The regex removes each whitespace character that is followed by a space, so
				// "Viet  nam" with two spaces becomes "Vietnam" while a single space is kept. The
				// result is the chosen name, a space, then LANG_ETC; with LANG_ENG "Spanish" and
				// LANG_ETC "Español" it gives "Spanish Español".
				title = c.getString(NUM).replaceAll("\\p{Space} ", "") + " "
						+ c.getString(2);
			} else {
				Common.DebugLog.log(TAG, "NO DATA : get_lang_title");
				// An unknown language ID falls back to the Korean title resource.
				title = ct.getResources().getString(R.string.tt_ko);
			}

			c.close();
			db.close();
		}
		return title;
	}

	public static String get_lang_dir(int LANG_NUM) {
		String result = "";
		String query = "SELECT LANG_ENG FROM T_LANG WHERE _id=" + LANG_NUM;
		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();

		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int count = c.getCount(); // 쿼리 실행 성공?
		if (count > 0) { // 성공
			// Returns the English language name with the same whitespace-pair removal, or "-" when
			// the ID has no row.
			result = c.getString(0).replaceAll("\\p{Space} ", "");
		} else {
			result = "-";
		}

		c.close();
		db.close();
		return result;
	}

	public static String[][] get_list_lang(String LANG) {
		String language = "LANG_KOR";
		// Only "en" selects English names; every other code, including "ko", lists Korean names.
		if (LANG.equals("en")) {
			language = "LANG_ENG";
		}
		String query = "SELECT " + language
				+ ", IFNULL(LANG_ETC, ''), _id FROM T_LANG ORDER BY SORT_SEQ";
		Common.DebugLog.log(TAG, LANG);
		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();
		String[][] result;

		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int count = c.getCount(); // 쿼리 실행 성공?
		if (count > 0) { // 성공
			Common.DebugLog.log(TAG, "COUNT: " + count + " , get_list_lang");
			// Each row is [name, LANG_ETC, _id], in SORT_SEQ order.
			result = new String[count][3];
			for (int i = 0; i < count; i++) {
				result[i][0] = c.getString(0).replaceAll("\\p{Space} ", "");
				result[i][1] = c.getString(1).replaceAll("\\p{Space} ", "");
				result[i][2] = c.getString(2);
				c.moveToNext();
			}

		} else {
			Common.DebugLog.log(TAG, "NO DATA : get_list_lang");
			// Sentinel returned by every list method when nothing matches; callers tell it apart
			// by checking element [0][0].
			result = new String[1][1];
			result[0][0] = "NONE";
		}

		c.close();
		db.close();

		return result;
	}

	public static String[][] get_list_ucc(int LANG, String CTG) {
		// Column layout, also used by get_fav_ucc: 0 file _id, 1–2 Korean/English titles, 3
		// UCC_TITLE, 4–5 list/detail images, 6 PLAY_TIME, 7 DOWN_YN, 8 FILE_NAME, 9 CATEGORY_GB,
		// 10 UCC_IDX, 11 LANG_IDX, 12 UP_YN, 13 BOOKMARK_YN. UP_YN is 'Y' only for a file already
		// downloaded at an older version: DOWN_VERSION 2 with VERSION 3 gives 'Y', while
		// DOWN_VERSION 0 (never downloaded) gives 'N'.
		String query = "SELECT A._id, B.TITLE_KOR, B.TITLE_ENG, A.UCC_TITLE, B.LIST_IMG, B.DETAIL_IMG"
				+ "\t , A.PLAY_TIME, A.DOWN_YN, A.FILE_NAME, B.CATEGORY_GB, A.UCC_IDX, "
				+ "A.LANG_IDX"
				+ "\t , (CASE WHEN A.DOWN_VERSION > 0 AND A.DOWN_VERSION < A.VERSION "
				+ "THEN 'Y' ELSE 'N' END) AS UP_YN"
				+ "\t , (CASE WHEN C.UCC_IDX > 0 THEN 'Y' ELSE 'N' END) AS BOOKMARK_YN "
				+ " FROM T_UCCFILE A INNER JOIN T_UCCLIST B ON (B.UCC_IDX = A.UCC_IDX)"
				+ "\t   LEFT OUTER JOIN T_BOOKMARK C ON (C.UCC_IDX = A.UCC_IDX) "
				+ " WHERE A.LANG_IDX = " + LANG + " AND B.CATEGORY_GB = ?"
				+ " ORDER BY B.SORT_SEQ, A.SORT_SEQ";
		Common.DebugLog.log(TAG, LANG + "***");
		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();
		String[][] result;

		// The category code is bound as a parameter; the language ID is concatenated into the SQL.
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(CTG) });
		c.moveToFirst();
		int count = c.getCount(); // 쿼리 실행 성공?
		if (count > 0) { // 성공
			Common.DebugLog.log(TAG, "COUNT: " + count + " , get_list_lang");
			result = new String[count][14];
			for (int i = 0; i < count; i++) {
				result[i][0] = c.getString(0);
				// Only the two title columns get the whitespace-pair removal; the other columns
				// are copied as returned.
				result[i][1] = c.getString(1).replaceAll("\\p{Space} ", "");
				result[i][2] = c.getString(2).replaceAll("\\p{Space} ", "");
				result[i][3] = c.getString(3);
				result[i][4] = c.getString(4);
				result[i][5] = c.getString(5);
				result[i][6] = c.getString(6);
				result[i][7] = c.getString(7);
				result[i][8] = c.getString(8);
				result[i][9] = c.getString(9);
				result[i][10] = c.getString(10);
				result[i][11] = c.getString(11);
				result[i][12] = c.getString(12);
				result[i][13] = c.getString(13);
				c.moveToNext();
			}

		} else {
			Common.DebugLog.log(TAG, "NO DATA : get_list_ucc");
			result = new String[1][1];
			result[0][0] = "NONE";
		}

		c.close();
		db.close();

		return result;
	}

	public static String[][] get_down_list_ucc(int LANG, String down_mov) {
		String query = "SELECT A._id, B.TITLE_KOR, B.TITLE_ENG, A.FILE_NAME, A.UCC_IDX, A.LANG_IDX"
				+ "  FROM T_UCCFILE A"
				+ " \t INNER JOIN T_UCCLIST B ON (B.UCC_IDX = A.UCC_IDX)"
				+ "   WHERE A.LANG_IDX = " + LANG;

		// "part" limits the list to files not yet downloaded; any other value lists every file in
		// the language.
		if ("part".equals(down_mov)) {
			query += "  AND A.DOWN_YN = 'N' ";
		}

		query += " ORDER BY A._id";

		Common.DebugLog.log(TAG, LANG + "***");
		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();
		String[][] result;

		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int count = c.getCount(); // 쿼리 실행 성공?
		if (count > 0) { // 성공
			Common.DebugLog.log(TAG, "COUNT: " + count + " , get_down_list_ucc");
			// Each row is [file _id, Korean title, English title, FILE_NAME, UCC_IDX, LANG_IDX],
			// ordered by file _id.
			result = new String[count][6];
			for (int i = 0; i < count; i++) {
				result[i][0] = c.getString(0);
				result[i][1] = c.getString(1).replaceAll("\\p{Space} ", "");
				result[i][2] = c.getString(2).replaceAll("\\p{Space} ", "");
				result[i][3] = c.getString(3);
				result[i][4] = c.getString(4);
				result[i][5] = c.getString(5);

				c.moveToNext();
			}

		} else {
			Common.DebugLog.log(TAG, "NO DATA : get_down_list_ucc");
			result = new String[1][1];
			result[0][0] = "NONE";
		}

		c.close();
		db.close();

		return result;
	}

	public static String[][] get_Category() {
		String query = "SELECT category_gb, category_kor, category_eng, sort_seq "
				+ " FROM t_category " + " ORDER BY sort_seq";
		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();
		String[][] result;

		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int count = c.getCount(); // 쿼리 실행 성공?
		if (count > 0) { // 성공
			Common.DebugLog.log(TAG, "COUNT: " + count + " , get_Category");
			// Rows are [code, Korean name, English name, sort order], copied without trimming.
			result = new String[count][4];
			for (int i = 0; i < count; i++) {
				result[i][0] = c.getString(0);
				result[i][1] = c.getString(1);
				result[i][2] = c.getString(2);
				result[i][3] = c.getString(3);

				c.moveToNext();
			}

		} else {
			Common.DebugLog.log(TAG, "NO DATA : get_Category");
			result = new String[1][1];
			result[0][0] = "NONE";
		}

		c.close();
		db.close();

		return result;
	}

	public static String[][] get_fav_ucc(int LANG) {
		// Driven by T_BOOKMARK and ordered by bookmark SORT_SEQ. The FILE_NAME NOT NULL filter
		// drops bookmarks that have no file in the requested language, which makes the outer join
		// act as an inner one. Titles are copied without the whitespace-pair removal that
		// get_list_ucc applies.
		String query = "SELECT A._id, B.TITLE_KOR, B.TITLE_ENG, A.UCC_TITLE, B.LIST_IMG, B.DETAIL_IMG"
				+ "     , A.PLAY_TIME, A.DOWN_YN, A.FILE_NAME, B.CATEGORY_GB, A.UCC_IDX,"
				+ " A.LANG_IDX"
				+ "     , (CASE WHEN A.DOWN_VERSION > 0 AND A.DOWN_VERSION < A.VERSION THEN 'Y' ELSE 'N' END) AS UP_YN"
				+ "     , (CASE WHEN C.UCC_IDX > 0 THEN 'Y' ELSE 'N' END) AS BOOKMARK_YN "
				+ " FROM T_BOOKMARK C INNER JOIN T_UCCLIST B ON (B.UCC_IDX = C.UCC_IDX)"
				+ "       LEFT OUTER JOIN T_UCCFILE A ON (A.LANG_IDX = " + LANG
				+ " AND A.UCC_IDX = C.UCC_IDX)"
				+ " WHERE A.FILE_NAME NOT NULL ORDER BY C.SORT_SEQ";
		Common.DebugLog.log(TAG, LANG + "***");
		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();
		String[][] result;

		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int count = c.getCount(); // 쿼리 실행 성공?
		if (count > 0) { // 성공
			Common.DebugLog.log(TAG, "COUNT: " + count + " , get_fav_ucc");
			result = new String[count][14];

			for (int i = 0; i < count; i++) {
				result[i][0] = c.getString(0);
				result[i][1] = c.getString(1);
				result[i][2] = c.getString(2);
				result[i][3] = c.getString(3);
				result[i][4] = c.getString(4);
				result[i][5] = c.getString(5);
				result[i][6] = c.getString(6);
				result[i][7] = c.getString(7);
				result[i][8] = c.getString(8);
				result[i][9] = c.getString(9);
				result[i][10] = c.getString(10);
				result[i][11] = c.getString(11);
				result[i][12] = c.getString(12);
				result[i][13] = c.getString(13);
				c.moveToNext();
			}

		} else {
			Common.DebugLog.log(TAG, "NO DATA : get_fav_ucc");
			result = new String[1][1];
			result[0][0] = "NONE";
		}

		c.close();
		db.close();

		return result;
	}

	public static String[][] get_video_ol(int VIDEO_NUM, int LANG_NUM) {

		// Lists the other languages a video exists in, excluding LANG_NUM and ordered by language
		// SORT_SEQ. LANG_ETC falls back to LANG_ENG when it is null or empty, so column 4 holds a
		// name whenever LANG_ENG does.
		String query = "SELECT A._id, A.LANG_IDX, B.LANG_KOR, B.LANG_ENG"
				+ "\t , (CASE WHEN IFNULL(B.LANG_ETC, '') = '' THEN B.LANG_ENG ELSE B.LANG_ETC END) AS LANG_ETC"
				+ "\t , A.FILE_NAME, A.DOWN_YN "
				+ " FROM T_UCCLIST C "
				+ "      LEFT OUTER JOIN T_UCCFILE A ON (C.UCC_IDX = A.UCC_IDX)"
				+ "       INNER JOIN T_LANG B ON (B._id = A.LANG_IDX)"
				+ " WHERE C.UCC_IDX = " + VIDEO_NUM + " AND A.LANG_IDX != "
				+ LANG_NUM +  " ORDER BY B.SORT_SEQ";

		Common.DebugLog.log(TAG, VIDEO_NUM + "***");
		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();
		String[][] result;

		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int count = c.getCount(); // 쿼리 실행 성공?
		if (count > 0) { // 성공
			Common.DebugLog.log(TAG, "COUNT: " + count + " , get_video_ol");
			// Each row is [file _id, LANG_IDX, Korean name, English name, native-or-English name,
			// FILE_NAME, DOWN_YN].
			result = new String[count][7];

			for (int i = 0; i < count; i++) {
				result[i][0] = c.getString(0);
				result[i][1] = c.getString(1);
				result[i][2] = c.getString(2).replaceAll("\\p{Space} ", "");
				result[i][3] = c.getString(3).replaceAll("\\p{Space} ", "");
				result[i][4] = c.getString(4).replaceAll("\\p{Space} ", "");
				result[i][5] = c.getString(5);
				result[i][6] = c.getString(6);

				c.moveToNext();
			}

		} else {
			Common.DebugLog.log(TAG, "NO DATA : get_video_ol");
			result = new String[1][1];
			result[0][0] = "NONE";
		}

		c.close();
		db.close();

		return result;
	}

	public static void set_down_mov(String F_NAME, String F_QLTY) {
		String QLTY = "N";
		// Only the exact string "high" marks the file as high quality; a null quality throws here,
		// before the database is opened.
		if (F_QLTY.equals("high")) {
			QLTY = "Y";
		}

		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();

		// Setting DOWN_VERSION to VERSION makes UP_YN evaluate to 'N' for this file until VERSION
		// is raised again. Every row with this FILE_NAME is updated.
		String query = "UPDATE T_UCCFILE SET DOWN_YN = 'Y', DOWN_VERSION = VERSION, HIGHQTY_YN = '"
				+ QLTY + "' WHERE FILE_NAME = ?";

		// Debuging
		Common.DebugLog.log(TAG, "Q: " + query);

		try {
			db.beginTransaction();

			db.execSQL(query, new Object[] { String.valueOf(F_NAME) });

			db.setTransactionSuccessful();
		} catch (SQLException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		db.close();

		Common.DebugLog.log(TAG, "UPDATE : " + F_NAME + "(" + F_QLTY + ")");
	}

	public static void set_del_mov(String F_NAME) {
		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();

		String where = "FILE_NAME = ?";

		ContentValues cv = new ContentValues();
		// Resetting DOWN_VERSION to 0 also makes UP_YN 'N', because that flag requires
		// DOWN_VERSION > 0.
		cv.put("DOWN_YN", "N");
		cv.put("DOWN_VERSION", 0);
		cv.put("HIGHQTY_YN", "N");

		try {
			db.beginTransaction();

			db.update("T_UCCFILE", cv, where, new String[] { String.valueOf(F_NAME) });

			db.setTransactionSuccessful();
		} catch (SQLException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		db.close();

		Common.DebugLog.log(TAG, "UPDATE : " + F_NAME + " is Deleted");
	}

	public static String get_fav_exist(int UCC_NUM) {
		String result = "";

		String query = "SELECT UCC_IDX FROM T_BOOKMARK WHERE UCC_IDX = "
				+ UCC_NUM;
		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();

		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int count = c.getCount(); // 쿼리 실행 성공?
		// Returns "Y" when at least one bookmark row has this UCC_IDX and "N" otherwise.
		if (count == 0) { // 북마크 없음
			Common.DebugLog.log(TAG, "is NOT BOOKMARK");
			result = "N";
		} else {
			result = "Y";
		}
		c.close();
		db.close();
		return result;
	}

	public static int get_fav_sort() {
		// The aggregate always returns one row; IFNULL makes it 0 when there are no bookmarks, so
		// the count == 0 branch does not arise for this query.
		String query = "SELECT IFNULL(MAX(SORT_SEQ), 0) AS SORT_SEQ FROM T_BOOKMARK";

		int result = 0;
		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();

		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int count = c.getCount(); // 쿼리 실행 성공?
		if (count == 0) { // 결과 없음
			Common.DebugLog.log(TAG, "NOT YET BOOKMARK");
			result = 0;
		} else {
			result = c.getInt(0);
		}
		c.close();
		db.close();
		return result;
	}

	public static void insert_fav(int UCC_NUM) {
		String chk_fav = get_fav_exist(UCC_NUM);
		// A video is bookmarked at most once through this path; the existence check, the max-sort
		// lookup and the insert each use separate connections.
		if (!chk_fav.equals("Y")) {
			int SORT_NUM = get_fav_sort();
			DBmanager dbManager = new DBmanager(null);
			SQLiteDatabase db = dbManager.openDB();

			ContentValues cv = new ContentValues();
			cv.put("UCC_IDX", UCC_NUM);
			// New bookmarks go to the end of the order: with a current maximum of 4, the new row
			// gets 5 and appears last in get_fav_ucc.
			cv.put("SORT_SEQ", SORT_NUM + 1);

			try {
				db.beginTransaction();

				db.insert("T_BOOKMARK", null, cv);

				db.setTransactionSuccessful();
			} catch (SQLException e) {
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			db.close();
			Common.DebugLog.log(TAG, "INSERT : " + UCC_NUM + "(SORT: "
					+ (SORT_NUM + 1) + ")");
		}
	}

	public static void delete_fav(int UCC_NUM) {
		DBmanager dbManager = new DBmanager(null);
		SQLiteDatabase db = dbManager.openDB();

		try {
			db.beginTransaction();

			// Removes every bookmark row for this video; the ID is concatenated into the where
			// clause rather than bound.
			db.delete("T_BOOKMARK", "UCC_IDX = " + UCC_NUM, null);

			db.setTransactionSuccessful();
		} catch (SQLException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		db.close();

		Common.DebugLog.log(TAG, "DELETE : " + UCC_NUM);
	}

	/**
	 * Callers pass a condition such as "UCC_IDX = 5": its column names go into the SQL, and its
	 * values are bound as parameters (Common.createValues). The query runs only if the condition
	 * contains "=" and TABLE is one of the four listed tables. Otherwise the method returns false
	 * without opening the database.
	 */
	public static boolean get_exist(String WHERE, String TABLE) {
		boolean result = false;

		Map<String, String> key = Common.createValues(WHERE);
		// For a map with keys UCC_IDX and LANG_IDX, the query ends "WHERE UCC_IDX = ? AND LANG_IDX
		// = ?". Binding relies on keySet and values iterating in the same order, which holds for a
		// map that is not changed in between.
		String query = "SELECT * FROM " + TABLE + " WHERE " + TextUtils.join(" = ? AND ", key.keySet()) + " = ?";
		boolean avail = WHERE.contains("=");
		Common.DebugLog.log(TAG, avail + " <- contain");

		if (avail
				&& (TABLE.equals("T_LANG") || TABLE.equals("T_CATEGORY")
						|| TABLE.equals("T_UCCFILE") || TABLE
							.equals("T_UCCLIST"))) {
			DBmanager dbManager = new DBmanager(null);
			SQLiteDatabase db = dbManager.openDB();

			// Only the row count matters; the selected columns are never read.
			Cursor c = db.rawQuery(query, key.values().toArray(new String[0]));
			c.moveToFirst();
			int count = c.getCount(); // 쿼리 실행 성공?
			if (count == 0) { // 결과 없음
				Common.DebugLog.log(TAG, "NOT EXISTS");
			} else {
				result = true;
			}
			c.close();
			db.close();
		}
		return result;
	}
}
