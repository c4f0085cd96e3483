/*
 * Applies an XML update file from external storage to the local SQLite database in the background,
 * then records the server time and returns to the main screen. The constructor builds a spinner
 * dialog only when the file exists, and onPreExecute shows it. doInBackground parses the file with
 * XmlHandler and passes each item to setDB, which builds parameterised SQL and runs it through
 * goQ. onPostExecute dismisses the dialog, saves the time on success, starts Main and deletes the
 * file.
 */
package net.ixdevik.newglobal.comm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.ixdevik.newglobal.Main;
import net.ixdevik.newglobal.R;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class UpdateAsync extends AsyncTask<String, String, String> {
	private static String TAG = "UpdateAsync";
	private ProgressDialog pg;
	private Context ct;
	private SharedPreferences PREF;
	private String DIR_HOME = "/data/net.ixdevik/";
	private File ff = new File(Environment.getExternalStorageDirectory()
			+ DIR_HOME + Common.UPDATE_FILE_NM);

	public UpdateAsync(Context context) {
		ct = context;
		// pg stays null when the file is missing, so both dialog calls check it; doInBackground
		// then fails on opening the file and returns an error.
		if (ff.exists()) {
			pg = new ProgressDialog(ct);
			pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pg.setMessage(ct.getResources().getString(R.string.msg_uccupdate));
			pg.setCancelable(false);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (pg != null) {
			pg.show();
		}
	}

	@Override
	protected String doInBackground(String... unused) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// Parsers that don't support these features keep their defaults.
			}

			XmlHandler myXmlHandler = new XmlHandler();
			xr.setContentHandler(myXmlHandler);

			try (FileInputStream fs = new FileInputStream(ff)) {
				xr.parse(new InputSource(fs));
			}

			ArrayList<XmlList> list = myXmlHandler.getParsedData();
			for (XmlList xmllist : list) {

				// An item whose where is the text "NULL" ends the run: later items are skipped and
				// null is returned, which counts as success.
				if (xmllist.getWhere().equals("NULL")) {
					return null;
				}

				setDB(xmllist.getWhere(), xmllist.getTable(),
						xmllist.getData(), xmllist.getDel());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The error text blocks the timestamp save; items applied before the failure stay in
			// the database, as each ran in its own transaction.
			return e.toString();
		}
		return null;
	}

	/**
	 * error is null once every item is applied. Otherwise the update time stays as it was, so the
	 * update is fetched again.
	 */
	@Override
	protected void onPostExecute(String error) {
		Common.DebugLog.log(TAG, "***              onPostExecute              ***");
		if (pg != null) {
			pg.dismiss();
		}

		if (Common.lastServerTimeStamp > 0 && error == null) {
			PREF = ct.getSharedPreferences("cur_ver", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = PREF.edit();
			editor.putLong("update", Common.lastServerTimeStamp);
			editor.commit();

			Common.DebugLog.log(TAG, System.currentTimeMillis()
					+ " is PREF : UPDATE");
		}

		goMain();
		// The file is deleted even after an error.
		ff.delete();
	}

	private void setDB(String where, String table, String data, String del) {
		Common.DebugLog.log(TAG, where + " . " + table + " . " + data + " . " + del);
		// An existing row is updated, or deleted when del is not "N"; a missing row is inserted
		// only when del is "N", otherwise nothing runs and sql stays empty.
		boolean CHECK = QAdapter.get_exist(where, table);
		Common.DebugLog.log(TAG, "CHECK : " + CHECK);
		String sql = "";
		// Only the table and the column names are written into the SQL, as plain words; the
		// values are bound as parameters.
		if (!table.matches("\\w+")) throw new SQLException("table " + table);
		Map<String, String> key = Common.createValues(where), set = Common.createValues(data);
		// For where keys A and B this gives "A = ? AND B = ?", bound in the same order as
		// key.values().
		String cond = TextUtils.join(" = ? AND ", key.keySet()) + " = ?";
		if (CHECK) {
			if (del.equals("N")) {
				sql = "UPDATE " + table + " SET " + TextUtils.join(" = ?, ", set.keySet()) + " = ? WHERE " + cond;
				// Arguments follow placeholder order: SET values first, then WHERE values; set {X}
				// and key {A} give "UPDATE T SET X = ? WHERE A = ?" with [x, a].
				ArrayList<String> args = new ArrayList<String>(set.values());
				args.addAll(key.values());
				goQ(sql, args.toArray());
			} else {
				sql = "DELETE FROM " + table + " WHERE " + cond;
				goQ(sql, key.values().toArray());
			}
		} else {
			if (del.equals("N")) {
				// A data column with the same name as a where column takes the data value.
				key.putAll(set);
				// As in createQuery, a new T_UCCFILE row starts as not downloaded.
				if (table.equals("T_UCCFILE")) {
					key.put("DOWN_YN", "N");
					key.put("DOWN_VERSION", "0");
					key.put("HIGHQTY_YN", "N");
				}
				sql = "INSERT INTO " + table + " (" + TextUtils.join(", ", key.keySet()) + ") VALUES ("
						+ TextUtils.join(", ", Collections.nCopies(key.size(), "?")) + ")";
				goQ(sql, key.values().toArray());
			}

		}

		Common.DebugLog.log(TAG, sql);
	}

	private void goQ(String sql, Object[] args) {

		DBmanager dbManager = new DBmanager(ct);
		SQLiteDatabase db = dbManager.openDB();

		try {
			// A new connection is opened and closed for each statement; a failed statement rolls
			// back and its exception reaches doInBackground.
			db.beginTransaction();
			db.execSQL(sql, args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
			dbManager.close();
		}

	}

	public void goMain() {
		Intent intent = new Intent(ct, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ct.startActivity(intent);
	}

}
