package net.ixdevik.newglobal.comm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

/**
 * Opens the downloaded database read-write. It creates no file: whether the file exists is what
 * sends Intro down the first-download path.
 */
public class DBmanager {
	private SQLiteDatabase db;

	public DBmanager(Context context) {
	}

	public SQLiteDatabase openDB() {
		String path = Environment.getExternalStorageDirectory() + "/data/net.ixdevik/" + Common.DB_FILE_PATH;
		db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		return db;
	}

	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
