/*
 * Shows the detail screen for one video and its language versions. onCreate reads the video's
 * titles, ids and Y/N flags from the launching intent and resolves the local video file. onResume
 * then builds the header view in setScreen and places it above the language list in setList, using
 * a MergeAdapter. The favourite and download buttons replace their own click listeners as fav_yn
 * and down_yn change, which keeps those fields and the button wiring in step. Downloads pass
 * through a confirmation dialog to the Download activity, and a successful result marks the video
 * as downloaded and rebuilds the header.
 */
package net.ixdevik.newglobal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.ixdevik.newglobal.comm.Common;
import net.ixdevik.newglobal.comm.Download;
import net.ixdevik.newglobal.comm.ImgDown;
import net.ixdevik.newglobal.comm.MergeAdapter;
import net.ixdevik.newglobal.comm.QAdapter;

public class Sub extends Activity {
	private static String TAG = "Sub";
	/**
	 * Static, so one slot is shared by every instance; makeToast overwrites it with each new
	 * toast.
	 */
	private static Toast _toast = null;

	/**
	 * Language code from the cur_lang preferences, or NONE when unset; setList uses it to choose
	 * the label column.
	 */
	private String DEVICE_LANG;
	private SharedPreferences PREF;
	private String main_title;
	private String sub_title;
	private String play_time;
	/**
	 * Integer.parseInt reads this for favourites and the language query, so it must hold a decimal
	 * number.
	 */
	private String ucc_idx;
	private String lang_idx;
	private String det_img;
	private String file_nm;
	/**
	 * setScreen compares down_yn, up_yn and fav_yn with equals, so the launching intent must
	 * supply all three.
	 */
	private String down_yn;
	private String up_yn;
	private String fav_yn;

	/**
	 * Relative to the external storage root; the image and database paths are appended to it.
	 */
	private String DIR_HOME = "/data/net.ixdevik/";
	private ListView lv;
	private SubAdapter adapter;
	/**
	 * Header view built by setScreen; setList adds it as the first item of the list.
	 */
	private View v;
	/**
	 * Local copy of the video: GoPlay plays it only if it exists, and the delete dialog removes
	 * it.
	 */
	private File ff;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub);
		
		// Read here, before any UI exists, because setList runs from onResume and depends on
		// DEVICE_LANG.
		PREF = getSharedPreferences("cur_lang", MODE_PRIVATE);
		DEVICE_LANG = PREF.getString("device", "NONE");
		
		Intent in = getIntent();
		main_title = in.getStringExtra("main_title");
		sub_title = in.getStringExtra("sub_title");
		play_time = in.getStringExtra("play_time");
		ucc_idx = in.getStringExtra("ucc_idx");
		lang_idx = in.getStringExtra("lang_idx");
		file_nm = in.getStringExtra("file_nm");
		det_img = in.getStringExtra("det_img");
		down_yn = in.getStringExtra("down_yn");
		up_yn = in.getStringExtra("up_yn");
		fav_yn = in.getStringExtra("fav_yn");

		// Resolved once; the play, delete and leftover checks all use this same File.
		ff = new File(QAdapter.getDataDir() + file_nm);
		
		//	a file that exists while down_yn is "N" is a leftover of an unfinished download
		if (ff.exists() && down_yn.equals("N")) {
			ff.delete();
		}
	}

	/**
	 * Inflates a new header on each call and stores it in v, replacing the old one. It fills the
	 * image, the texts, the option-area layout and the button listeners from the current field
	 * values. Both onResume and onActivityResult call it, so everything must be rebuilt from those
	 * fields alone.
	 */
	public void setScreen() {
		v = getLayoutInflater().inflate(R.layout.sub_con, null);

		ImageView img = (ImageView) v.findViewById(R.id.detail_img);
		
		// The cached detail image lives under DIR_HOME/img/ and is named by det_img.
		File c_img = new File(Environment.getExternalStorageDirectory() + DIR_HOME + "img/" + det_img);

		// A zero-length file counts as missing, so a partly written image falls back to the
		// placeholder and is fetched again.
		if(c_img.exists() && c_img.length() > 0) {
			img.setImageURI(Uri.parse(Environment.getExternalStorageDirectory() + DIR_HOME + "img/" + det_img));
		} else {
			img.setImageResource(R.drawable.img_con_noimage);
			// Without a network the placeholder stays and no fetch starts.
			if(Common.NetworkChk(this)) {			
				new ImgDown(this).execute(new String[] { det_img });
			}
		}
		
		ImageButton p = (ImageButton) v.findViewById(R.id.btn_play);
		TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
		TextView txt_sub = (TextView) v.findViewById(R.id.txt_sub);
		TextView txt_time = (TextView) v.findViewById(R.id.txt_time);

		txt_title.setText(main_title);
		txt_sub.setText(sub_title);
		txt_time.setText(play_time);

		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Common.DebugLog.log(TAG, "detail image CLICK");
				GoPlay();
			}
		});

		p.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Common.DebugLog.log(TAG, "play button CLICK");
				GoPlay();
			}
		});

		Display d = getWindowManager().getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();

		DisplayMetrics dispMtrc = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dispMtrc);
		int deviceDip = dispMtrc.densityDpi;

		Common.DebugLog.log(TAG, "width: " + width + "  .  height: " + height + "  .  DPI: " + deviceDip);

		LinearLayout ll = (LinearLayout) v.findViewById(R.id.opt_area);

		// optional menu layout setting
		final TextView fav = (TextView) v.findViewById(R.id.btn_fav);
		final TextView du = (TextView) v.findViewById(R.id.btn_du);
		final TextView guide = (TextView) v.findViewById(R.id.txt_guide_del);

		// Horizontal only below high density and wider than 600 pixels. For example, 160 dpi at
		// 800 px goes horizontal, while 320 dpi at 800 px keeps the layout's own orientation.
		if (deviceDip < DisplayMetrics.DENSITY_HIGH && width > 600) {
			ll.setOrientation(LinearLayout.HORIZONTAL);
		}

		// fav button setting
		if (fav_yn.equals("N")) {
			// Starting state: with N the add icon shows and the first tap inserts the favourite;
			// otherwise the filled icon shows and the first tap deletes it. Each tap then calls
			// setAddBookMarker, which wires up the opposite action.
			fav.setBackgroundResource(R.drawable.bt_sub_favadd);
			fav.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					fav_yn = "Y";
					QAdapter.insert_fav(Integer.parseInt(ucc_idx));
					fav.setBackgroundResource(R.drawable.bt_sub_fav);
					setAddBookMarker(fav);
				}
			});
		} else {
			fav.setBackgroundResource(R.drawable.bt_sub_fav);
			fav.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					fav_yn = "N";
					QAdapter.delete_fav(Integer.parseInt(ucc_idx));
					fav.setBackgroundResource(R.drawable.bt_sub_favadd);
					setAddBookMarker(fav);
				}
			});
		}

		// download (del) button setting
		if(down_yn.equals("N")) {
			// Not downloaded: the button opens the quality chooser. Item 0 maps to high and item 1
			// to low; any other index does nothing.
			du.setBackgroundResource(R.drawable.bt_sub_down);
			du.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new AlertDialog.Builder(Sub.this)
					.setTitle(getResources().getString(R.string.tt_sel_down))
					.setItems(R.array.msg_sel_down, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch(which) {
							case 0:
								GoDown("high");
								break;
							case 1:
								GoDown("low");
								break;
							}
						}
					})
					.setNegativeButton(getResources().getString(R.string.btn_close), null)
					.show();
				}
			});
		} else {
			// Downloaded with no update pending, so the button offers deletion. When up_yn is
			// anything but N, the update button instead offers the same quality chooser as a fresh
			// download.
			if(up_yn.equals("N")) {
				du.setBackgroundResource(R.drawable.bt_sub_del);
				du.setText(getResources().getString(R.string.btn_del_video));
				guide.setVisibility(View.VISIBLE);
				
				du.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new AlertDialog.Builder(Sub.this)
						.setTitle(getResources().getString(R.string.tt_notice))
						.setMessage(getResources().getString(R.string.msg_del_q))
						.setPositiveButton(
							getResources().getString(R.string.btn_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									
									// down_yn is reset first, so any later setScreen call treats
									// the video as not downloaded.
									down_yn = "N";
									if(ff.exists()) {
										ff.delete();
									}
									QAdapter.set_del_mov(file_nm);
									
									du.setBackgroundResource(R.drawable.bt_sub_down);
									// The listener is replaced, so the same button now starts a
									// download instead of offering deletion again.
									setResourceDown(du);
									du.setText(getResources().getString(R.string.txt_download));
								}
							})
						.setNegativeButton(
							getResources().getString(R.string.btn_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									
								}	
							})
						.show();
					}
				});
			} else {
				//	update button
				du.setBackgroundResource(R.drawable.bt_sub_up);
				du.setText(getResources().getString(R.string.txt_update));
				du.setTextColor(getResources().getColorStateList(R.color.txt_bt_update));
				
				du.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new AlertDialog.Builder(Sub.this)
						.setTitle(getResources().getString(R.string.tt_sel_down))
						.setItems(R.array.msg_sel_down, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch(which) {
								case 0:
									GoDown("high");
									break;
								case 1:
									GoDown("low");
									break;
								}
							}
						})
						.setNegativeButton(getResources().getString(R.string.btn_close), null)
						.show();
					}
				});
			}
		}
	}
	
	/**
	 * Rewires the favourite button to match fav_yn as the tapping listener just set it. Taps
	 * therefore alternate between insert_fav and delete_fav; the icon is changed by the tapping
	 * listener, not here.
	 */
	public void setAddBookMarker(final TextView fav) {
		if (fav_yn.equals("N")) {
			fav.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					fav_yn = "Y";
					QAdapter.insert_fav(Integer.parseInt(ucc_idx));
					fav.setBackgroundResource(R.drawable.bt_sub_fav);
					setAddBookMarker(fav);
				}
			});
		} else {
			fav.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					fav_yn = "N";
					QAdapter.delete_fav(Integer.parseInt(ucc_idx));
					fav.setBackgroundResource(R.drawable.bt_sub_favadd);
					setAddBookMarker(fav);
				}
			});
		}
	}

	/**
	 * After a delete, gives the button the same quality-chooser behaviour as the not-downloaded
	 * branch of setScreen, without rebuilding the header.
	 */
	public void setResourceDown(final TextView du) {
		du.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(Sub.this)
				.setTitle(getResources().getString(R.string.tt_sel_down))
				.setItems(R.array.msg_sel_down, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
						case 0:
							GoDown("high");
							break;
						case 1:
							GoDown("low");
							break;
						}
					}
				})
				.setNegativeButton(getResources().getString(R.string.btn_close), null)
				.show();
			}
		});
	}

	/**
	 * Does nothing when the database file is absent, which leaves the list without an adapter.
	 * Otherwise it queries the language versions for ucc_idx and lang_idx and shows them below v,
	 * so setScreen must run first.
	 */
	public void setList() {
		String s = Environment.getExternalStorageDirectory() + DIR_HOME + Common.DB_FILE_PATH;
		File DB = new File(s);
		Common.DebugLog.log(TAG, DB + ", " + DB.exists());
		if(DB.exists()) {
			// Both ids are parsed here, so lang_idx must also be a decimal string.
			String[][] data = QAdapter.get_video_ol(Integer.parseInt(ucc_idx), Integer.parseInt(lang_idx));

			boolean isList = true;

			// get_video_ol signals no rows with NONE in the first cell; the header is then shown
			// alone with its language title hidden.
			if(data[0][0].equals("NONE")) {
				isList = false;
			}

			if(isList) {
				int getLANG;
				// Only ko selects column 2; any other value, including the default NONE, gives
				// getLANG = 3.
				if (!DEVICE_LANG.equals("ko")) {
					getLANG = 3;
				} else {
					getLANG = 2;
				}

				List<HashMap<String, Object>> Lists = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < data.length; i++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					// SubAdapter reads these keys by name, so the key strings must match it.
					item.put("lang_device", data[i][getLANG]);
					item.put("lang", data[i][4]);
					item.put("down_yn", data[i][6]);
					item.put("lang_idx", data[i][1]);
					item.put("file_nm", data[i][5]);
					item.put("main_title",	main_title);
					Lists.add(item);
				}

				String[] from = {"lang_device", "lang", "down_yn", "lang_idx", "file_nm", "main_title"};
				// Same length as from; SubAdapter.getView fills the row views itself rather than
				// through this mapping.
				int[] to = { R.id.txt_device, R.id.txt_select, 0, 0, 0, 0 };

				adapter = new SubAdapter(this, Lists, R.layout.sub_lang_row, from, to);

				MergeAdapter Merge = new MergeAdapter();

				// Added first, so the header scrolls as the top item of the list.
				Merge.addView(v);
				Merge.addAdapter(adapter);

				lv = (ListView) findViewById(R.id.listview);
				lv.setAdapter(Merge);
			} else {
				MergeAdapter Merge = new MergeAdapter();

				Merge.addView(v);
				v.findViewById(R.id.title_lang).setVisibility(View.GONE);

				lv = (ListView) findViewById(R.id.listview);
				lv.setAdapter(Merge);
			}
		}
	}

	/**
	 * Asks for confirmation, then starts Download for this screen's file in the quality passed in
	 * (high or low). Request code 1 is the code onActivityResult checks before marking the video
	 * downloaded.
	 */
	public void GoDown(final String qlty) {
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.tt_notice))
		.setMessage(getResources().getString(R.string.msg_network))
		.setPositiveButton(getResources().getString(R.string.txt_download),
			new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int whichButton ) {

					Intent in = new Intent(Sub.this, Download.class);

					in.putExtra("f_kind",	"mov");
					in.putExtra("f_lang",	lang_idx);
					in.putExtra("f_name",	file_nm);
					in.putExtra("f_qlty",	qlty);
					in.putExtra("f_title",	main_title);
					in.putExtra("f_parent", "SUB");

					startActivityForResult(in, 1);
				}
			})
			.setNegativeButton(getResources().getString(R.string.btn_cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			})
			.show();
	}

	/**
	 * Starts playback only when the local file exists; otherwise a tap does nothing.
	 */
	public void GoPlay() {
		if(ff.exists()) {
			Intent in = new Intent(this, MovView.class);
			in.putExtra("file_nm", file_nm);
			startActivity(in);
	    }
	}

	public void makeToast(String str) {
		_toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		_toast.setGravity(Gravity.CENTER, 0, 0);
		_toast.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//	requestCode value check 를 통해서 상위 플로우에 대한 구분
		//	resultCode value check 를 통해서 하위 플로우에 대한 구분
		//	Activity.RESULT_OK == -1
		//	Activity.RESULT_CANCELED == 0

		if (requestCode == 1 &&	resultCode == Activity.RESULT_OK) {
			// A finished download clears any pending update and rebuilds the header, so the button
			// becomes delete. onResume runs after this callback and rebuilds the list as well.
			down_yn = "Y";
			up_yn = "N";

			setScreen();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Common.DebugLog.log(TAG, "***          RESUME          ***");
		// setScreen runs first because setList places the header v that it builds.
		setScreen();
		setList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Common.DebugLog.log(TAG, "***          DESTROY          ***");
	}
}
