/*
 * Binds each map in the list to one row of the inflated layout, keeping the row's views in a
 * ViewHolder stored as the view's tag so recycled rows skip the lookups. The thumbnail comes from
 * a file under external storage, or a placeholder is shown while an ImgDown task is started for
 * it. Clicks go to one of four launchers: GoSub opens the Sub screen, GoDown confirms and then
 * starts Download, GoRealTime starts RealView, and GoPlay starts MovView. The choice depends on
 * the row's down_yn flag. All listeners capture the current row's map, so every getView call sets
 * them again on reused views.
 */
package net.ixdevik.newglobal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.ixdevik.newglobal.comm.Common;
import net.ixdevik.newglobal.comm.Download;
import net.ixdevik.newglobal.comm.ImgDown;

public class MainAdapter extends SimpleAdapter { 
	/**
	 * Layout resource inflated for each new row in getView.
	 */
	public int res;
	public Context ct;
	/**
	 * Same list handed to SimpleAdapter; getView indexes it directly, and every key read below
	 * must be present, since calling toString on a missing value throws NullPointerException.
	 */
	public List<HashMap<String, Object>> list;
	public Toast _toast = null;
	
	static class ViewHolder 
	{ 
		public TextView main_title;
		public TextView sub_title;
		public TextView play_time;
		public ImageView list_img;
		public ImageView up_yn;
		public ImageButton down_yn;
		public ImageButton go_sub;
	} 

	public MainAdapter(Context context, List<HashMap<String, Object>> mList, int resource, String[] from, int[] to) { 
		super(context, mList, resource, from, to); 
		
		this.ct = context; 
		this.res = resource; 
		this.list = mList; 
	} 

	public View getView(int position, View convertView, ViewGroup parent) { 
		ViewHolder holder = null; 
		final HashMap<String, Object> info; 
		LayoutInflater li = (LayoutInflater)ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

		// A new row is inflated without attaching it to parent, because the list view attaches the
		// returned view itself.
		if(convertView == null) { 
			holder = new ViewHolder(); 
			convertView = li.inflate(res, parent, false);

			holder.main_title = (TextView)convertView.findViewById(R.id.txt_title);
			holder.sub_title = (TextView)convertView.findViewById(R.id.txt_subtitle);
			holder.play_time = (TextView)convertView.findViewById(R.id.txt_playtime);
			holder.list_img = (ImageView)convertView.findViewById(R.id.thumbnail);
			holder.up_yn = (ImageView)convertView.findViewById(R.id.thumb_icon);
			holder.down_yn = (ImageButton)convertView.findViewById(R.id.btn_download);
			holder.go_sub = (ImageButton)convertView.findViewById(R.id.btn_go_sub);
			
			convertView.setTag(holder); 
		} 
		else 
		{ 
			// Recycled row: the holder was stored in the tag when this view was first inflated.
			holder = (ViewHolder)convertView.getTag(); 
		} 
			
		info = list.get(position);
		
		// Path is the external storage root plus "/data/net.ixdevik/img/" plus the list_img value,
		// e.g. "a.jpg" gives <root>/data/net.ixdevik/img/a.jpg.
		File l_img = new File(Environment.getExternalStorageDirectory() + "/data/net.ixdevik/img/"+info.get("list_img").toString());
		// A zero-length file counts as missing, so an empty file gets the placeholder rather than
		// a blank image.
		if(l_img.exists() && (l_img.length() > 0))
		{			
			holder.list_img.setImageURI(Uri.parse(Environment.getExternalStorageDirectory() + "/data/net.ixdevik/img/"+info.get("list_img").toString()));	
		}
		else
		{
			// This call only leaves the placeholder in place; the file is read when getView binds
			// the row again. Each bind that finds no file starts another task while the network
			// check passes.
			holder.list_img.setImageResource(R.drawable.img_list_noimage);
					
			boolean isConnected = Common.NetworkChk(ct);
			if(isConnected)
				new ImgDown(ct).execute(info.get("list_img").toString());
		}
			
		holder.main_title.setText(info.get("main_title").toString());
		holder.sub_title.setText(info.get("sub_title").toString());
		holder.play_time.setText(info.get("play_time").toString());
			
		// down_yn "N" means not yet local, so a four-way choice is offered; any other value plays
		// the stored file directly.
		holder.list_img.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{					
				Common.DebugLog.log("CLICK", info.get("main_title").toString() + ", " + info.get("file_nm").toString() + ", " + info.get("lang_idx").toString());
					
				if(info.get("down_yn").toString().equals("N")) 
				{			
					new AlertDialog.Builder(ct)
					.setTitle(ct.getResources().getString(R.string.tt_sel_play))
					.setItems(R.array.msg_select, 
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								// Indices follow the order of R.array.msg_select: 0 and 1 download
								// in high or low quality, 2 and 3 stream in high or low; any other
								// index does nothing.
								switch(which)
								{  
									case 0:
										GoDown(info.get("lang_idx").toString(), info.get("file_nm").toString(), "high", info.get("main_title").toString());  
										break;
									case 1:
										GoDown(info.get("lang_idx").toString(), info.get("file_nm").toString(), "low", info.get("main_title").toString());
										break;
									case 2:
										GoRealTime(info.get("lang_idx").toString(), info.get("file_nm").toString(), "high");
										break;
									case 3:
										GoRealTime(info.get("lang_idx").toString(), info.get("file_nm").toString(), "low");
										break;
								}
							}
						})
					.setNegativeButton(ct.getResources().getString(R.string.btn_close), null)
					.show();
				}
				else 
					GoPlay(info.get("file_nm").toString());	
			}});
        
		// The go_sub button and the whole row (below) open the same detail screen with the same
		// ten fields.
		holder.go_sub.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				GoSub(info.get("main_title").toString(), info.get("sub_title").toString(), info.get("play_time").toString(), info.get("ucc_idx").toString(), info.get("lang_idx").toString(), info.get("file_nm").toString(), info.get("det_img").toString(), info.get("down_yn").toString(), info.get("up_yn").toString(), info.get("fav_yn").toString());
			}}); 
        
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				GoSub(info.get("main_title").toString(), info.get("sub_title").toString(), info.get("play_time").toString(), info.get("ucc_idx").toString(), info.get("lang_idx").toString(), info.get("file_nm").toString(), info.get("det_img").toString(), info.get("down_yn").toString(), info.get("up_yn").toString(), info.get("fav_yn").toString());
				
			}});
		// The download button shows only when down_yn is "N", and the up_yn icon only when it is not.
		if(info.get("down_yn").toString().equals("N"))
		{
			// Each branch sets both views because a recycled row keeps the previous item's
			// visibility.
			holder.down_yn.setVisibility(View.VISIBLE);
			holder.up_yn.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.down_yn.setVisibility(View.INVISIBLE);
			if(info.get("up_yn").toString().equals("N"))
				holder.up_yn.setVisibility(View.INVISIBLE);
			else
				holder.up_yn.setVisibility(View.VISIBLE);
		}
        
        // Unlike the thumbnail menu, this one offers only the two download qualities.
        holder.down_yn.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {             	
            	new AlertDialog.Builder(ct)
    			.setTitle(ct.getResources().getString(R.string.tt_sel_down))
    			.setItems(R.array.msg_sel_down, 
    				new DialogInterface.OnClickListener() 
    				{
    					public void onClick(DialogInterface dialog, int which) 
    					{
    						// Index 0 is high quality and 1 is low, matching R.array.msg_sel_down.
    						switch(which)
    						{  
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
        }}); 
         
		return(convertView); 
	}
    
	/**
	 * Copies the row's fields as string extras under the same keys the list maps use, so Sub reads
	 * them by those names.
	 */
	public void GoSub(String main_title, String sub_title, String time, String ucc, String lang, String file_nm, String img, String down, String up, String fav)
	{
		Intent in = new Intent(ct, Sub.class); 
		in.putExtra("main_title", main_title);
		in.putExtra("sub_title", sub_title);
		in.putExtra("play_time", time);
		in.putExtra("ucc_idx", ucc);
		in.putExtra("lang_idx", lang);
		in.putExtra("file_nm", file_nm);
		in.putExtra("det_img", img);
		in.putExtra("down_yn", down);
		in.putExtra("up_yn", up);
		in.putExtra("fav_yn", fav);
		ct.startActivity(in); 
	}
	
	/**
	 * The download only starts from the positive button of this network notice; cancel just closes
	 * the dialog. Extras mark the file kind "mov" and the caller "MAIN".
	 */
	public void GoDown(final String lang, final String file_nm, final String qlty, final String title)
	{
		new AlertDialog.Builder(ct)
		.setTitle(ct.getResources().getString(R.string.tt_notice))
		.setMessage(ct.getResources().getString(R.string.msg_network))
		.setPositiveButton(ct.getResources().getString(R.string.txt_download),new DialogInterface.OnClickListener(){   
			public void onClick(DialogInterface dialog, int whichButton){   			
				Intent in = new Intent(ct, Download.class);
				in.putExtra("f_kind", "mov");
				in.putExtra("f_lang", lang);
				in.putExtra("f_name", file_nm);
				in.putExtra("f_qlty", qlty);
				in.putExtra("f_title", title);
				in.putExtra("f_parent", "MAIN");
				ct.startActivity(in);
			}}).
		setNegativeButton(ct.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener(){    
			public void onClick(DialogInterface dialog, int whichButton){				
			}}).show();
	}
	
	/**
	 * The quality goes under "file_qlty" here, while GoDown passes it as "f_qlty".
	 */
	public void GoRealTime(String lang, String file_nm, String qlty)
    {
    	Intent in = new Intent(ct, RealView.class); 
		in.putExtra("lang_idx", lang);   	
		in.putExtra("file_nm", file_nm);
		in.putExtra("file_qlty", qlty);
		
		ct.startActivity(in);
    }
    
	/**
	 * MovView looks the name up in its own data directory and closes with an error toast if it is
	 * absent.
	 */
	public void GoPlay(String file_nm)
    {    	
    	Intent in = new Intent(ct, MovView.class); 
		in.putExtra("file_nm", file_nm);
		ct.startActivity(in);
    }
    
    public void makeToast(String str)
    {    	
    	// The last toast is kept in _toast.
    	_toast = Toast.makeText(ct, str, Toast.LENGTH_SHORT);
    	_toast.setGravity(Gravity.CENTER, 0, 0);
    	_toast.show();
    }
}
