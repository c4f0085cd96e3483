package net.ixdevik.newglobal.comm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.ixdevik.newglobal.Intro;
import net.ixdevik.newglobal.R;

/**
 * Unpacks the downloaded zip into dest_path behind a spinner on the splash screen, keeping the
 * entries' folders, then deletes the zip. With option "I" the splash screen is started again, so
 * that the launch with the database runs.
 */
public class UnZipper {
	private String src_path;
	private String dest_path;
	private String option;
	private ProgressDialog pg;

	public UnZipper(String src_path, String dest_path, String option) {
		this.src_path = src_path;
		this.dest_path = dest_path;
		this.option = option;
	}

	public void unzip() {
		new UnzipTask().execute();
	}

	class UnzipTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			pg = new ProgressDialog(Intro.iContext);
			pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pg.setMessage(Intro.iContext.getResources().getString(R.string.msg_unzip));
			pg.setCancelable(false);
			pg.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			File dest = new File(dest_path);
			byte[] Buffer = new byte[2048];
			int leng;
			try {
				String base = dest.getCanonicalPath() + File.separator;
				ZipInputStream zin = new ZipInputStream(new FileInputStream(src_path));
				ZipEntry entry;
				while ((entry = zin.getNextEntry()) != null) {
					File f = new File(dest, entry.getName());
					// 압축 밖으로 나가는 항목은 쓰지 않는다
					if (!f.getCanonicalPath().startsWith(base)) continue;
					if (entry.isDirectory()) {
						f.mkdirs();
						continue;
					}
					f.getParentFile().mkdirs();
					FileOutputStream fout = new FileOutputStream(f);
					while ((leng = zin.read(Buffer)) != -1) {
						fout.write(Buffer, 0, leng);
					}
					fout.close();
				}
				zin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Common.DeleteFile(new File(src_path));
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			pg.dismiss();
			if (option.equals("I")) {
				Intro.introAct.finish();
				Intro.iContext.startActivity(new Intent(Intro.iContext, Intro.class));
			}
		}
	}
}
