/*
 * Shows the user's favorite items as a list, or an empty area when there are none. onCreate reads
 * the language code and language number from the launching Intent and adds a side view to the
 * title bar. onResume calls setList, so the list is rebuilt from QAdapter.get_fav_ucc each time
 * the screen comes to the front. Each result row becomes a map of named values for MainAdapter.
 */
package net.ixdevik.newglobal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.ixdevik.newglobal.comm.Common;
import net.ixdevik.newglobal.comm.QAdapter;

public class Favorite extends Activity{
	private static String TAG = Favorite.class.getSimpleName();
	private String DEVICE_LANG;
	private int LANG_NUM;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_titlebar);
        Intent in = getIntent();
        DEVICE_LANG = in.getStringExtra("DEVICE_LANG");
        // LANG_NUM falls back to 1 when the launching Intent has no "LANG_NUM" extra.
        LANG_NUM 	= in.getIntExtra("LANG_NUM", 1);

        TextView tv = (TextView)findViewById(R.id.txt_title);
        tv.setText(getResources().getString(R.string.tt_favor));
    	
    	LinearLayout bind = (LinearLayout)findViewById(R.id.top_area);
    	LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	View view = mInflater.inflate(R.layout.view_side, bind, false);
    	// Index 1 places the side view after the first child of top_area rather than at the end.
    	bind.addView(view, 1);
    }

    /**
     * Rows come back as string arrays whose columns are picked by fixed index, so the query's
     * column order must match these indexes.
     */
    public void setList(){
    	final String[][] data = QAdapter.get_fav_ucc(LANG_NUM);
    	// A first cell of "NONE" means there are no favorites. In that case the list is hidden and
    	// the empty area is shown instead; otherwise the list shows again.
    	if(!data[0][0].equals("NONE")){
			int getLANG;
			// The title column depends on the device language: column 1 for "ko", column 2 for any
			// other code. For example, with "en" main_title takes data[i][2].
			if(!DEVICE_LANG.equals("ko")) getLANG = 2;
			else getLANG = 1;

			List<HashMap<String, Object>> Lists = new ArrayList<HashMap<String, Object>>();
			for(int i=0; i<data.length; i++){
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("list_img", data[i][4]);
				item.put("main_title", data[i][getLANG]);
				item.put("sub_title", data[i][3]);
				item.put("play_time", data[i][6]);
				item.put("ucc_idx", data[i][10]);
				item.put("lang_idx", data[i][11]);
				item.put("file_nm", data[i][8]);
				item.put("det_img", data[i][5]);
				item.put("down_yn", data[i][7]);
				item.put("up_yn" , data[i][12]);
				item.put("fav_yn", data[i][13]);
				Lists.add(item);
			}
			String[] from = { "list_img", "main_title", "sub_title", "play_time","ucc_idx","lang_idx","file_nm","det_img","down_yn","up_yn","fav_yn" };
			// Only the first four keys are bound to view ids. The other seven are paired with 0,
			// and their values just travel in each row map.
			int[] to = { R.id.thumbnail, R.id.txt_title, R.id.txt_subtitle, R.id.txt_playtime, 0, 0, 0, 0, 0, 0, 0};

			MainAdapter adapter = new MainAdapter(this, Lists, R.layout.list_row, from, to);
			ListView lv=(ListView)findViewById(R.id.listview);
			lv.setAdapter(adapter);	
			lv.setVisibility(View.VISIBLE);
			findViewById(R.id.empty_area).setVisibility(View.GONE);
		}else{
			findViewById(R.id.listview).setVisibility(View.GONE);
			findViewById(R.id.empty_area).setVisibility(View.VISIBLE);
		}
    	
    }
        
    @Override public void onResume() {
    	super.onResume();
		Common.DebugLog.log(TAG, "***          RESUME          ***");
		setList();
    }
    
    @Override public void onDestroy(){
    	super.onDestroy();
		Common.DebugLog.log(TAG, "***          DESTROY          ***");
    }
}
