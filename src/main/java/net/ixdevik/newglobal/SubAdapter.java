/*
 * Draws each language-version row of the detail list from the maps that Sub.setList builds, with
 * an icon, a label and a click action. getView reuses row views through a ViewHolder kept in the
 * view tag. It shows a download icon when down_yn is N and a play icon otherwise; a click either
 * opens the quality chooser or plays the file. Downloads start with startActivity rather than for
 * a result, so nothing returns to Sub; the rows show the new state when Sub resumes and setList
 * rebuilds them.
 */
package net.ixdevik.newglobal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.ixdevik.newglobal.comm.Download;

public class SubAdapter extends SimpleAdapter {
	
	/**
	 * Used to inflate rows, build dialogs and start activities, so it must be an Activity context
	 * such as Sub.
	 */
	public Context ct;
	public int res;
	public List<HashMap<String, Object>> list;
	
	public SubAdapter(Context context, List<HashMap<String, Object>> mList, int resource, String[] from, int[] to) {
		super(context, mList, resource, from, to);
		
		ct = context;
		res = resource;
		list = mList;
	}
	
	/**
	 * Skips the parent's from/to binding and fills the row directly from the map at position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater li = (LayoutInflater)ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = convertView;
		final HashMap<String, Object> info = list.get(position);
		final ViewHolder holder;
		
		// A null convertView means there is no recycled row: the layout is inflated and its views
		// cached in the tag. Otherwise the cached holder is reused.
		if(convertView == null) {
			holder = new ViewHolder();
			
			view = li.inflate(res, parent, false);
			
			holder.ico_dp = (ImageButton)view.findViewById(R.id.ico_dp);		
			holder.select = (TextView)view.findViewById(R.id.txt_select);
			holder.device = (TextView)view.findViewById(R.id.txt_device);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		if(info.get("down_yn").toString().equals("N")) {
			holder.ico_dp.setImageResource(R.drawable.icon_sub_lang_down);
		} else {
			holder.ico_dp.setImageResource(R.drawable.ico_sub_play);
		}
		holder.select.setText(info.get("lang").toString());
		holder.device.setText(info.get("lang_device").toString());
		
		// Set on every call, not only on inflate, because a recycled view may now show a different
		// position and its info.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Read from the row's map at click time; the map does not change here, so the row
				// stays in download mode until the list is rebuilt.
				if(info.get("down_yn").toString().equals("N")) {
					new AlertDialog.Builder(ct)
					.setTitle(ct.getResources().getString(R.string.tt_sel_down))
					.setItems(R.array.msg_sel_down, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch(which) {
							case 0:
								GoDown(info.get("lang_idx").toString(), info.get("file_nm").toString(), "high", info.get("main_title").toString());
								break;
							case 1:
								GoDown(info.get("lang_idx").toString(), info.get("file_nm").toString(), "low", info.get("main_title").toString());
								break;
							}
						}
					})
					.setNegativeButton(ct.getResources().getString(R.string.btn_close), null)
					.show();
				} else {
					Intent in = new Intent(ct, MovView.class);
					in.putExtra("file_nm", info.get("file_nm").toString());
					ct.startActivity(in);
				}
			}
		});
		
		return view;
	}
	
	/**
	 * Takes the row's language, file and title instead of Sub's fields, so any language version
	 * can be downloaded.
	 */
	public void GoDown(final String lang, final String file_nm, final String qlty, final String title) {
		new AlertDialog.Builder(ct)
		.setTitle(ct.getResources().getString(R.string.tt_notice))
		.setMessage(ct.getResources().getString(R.string.msg_network))
		.setPositiveButton(ct.getResources().getString(R.string.txt_download), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int whichButton ) {
				
				Intent in = new Intent(ct, Download.class);
				
				in.putExtra("f_kind", 	"mov");
				in.putExtra("f_lang", 	lang);
				in.putExtra("f_name", 	file_nm);
				in.putExtra("f_qlty", 	qlty);
				in.putExtra("f_title", 	title);
				in.putExtra("f_parent", "SUB");
				
				ct.startActivity(in);
			}
		})
		.setNegativeButton(ct.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		})
		.show();
	}
	 
	static class ViewHolder {
		ImageButton ico_dp;
		TextView select;
		TextView device;
	}
}
