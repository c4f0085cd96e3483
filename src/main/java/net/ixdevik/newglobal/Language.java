/*
 * Lets the user pick a content language from rows returned by QAdapter.get_list_lang for the
 * stored device language. The device code comes from the "device" key of the cur_lang preferences,
 * with "en" as default. Tapping a row stores that row's language number under "num" in the same
 * preferences and closes the screen.
 */
package net.ixdevik.newglobal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.ixdevik.newglobal.comm.Common;
import net.ixdevik.newglobal.comm.QAdapter;

public class Language extends Activity {
	private static String TAG = Language.class.getSimpleName();
	private SharedPreferences PREF; 
	private String DEVICE_LANG;
	private int LANG_NUM;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_titlebar);
        PREF = getSharedPreferences("cur_lang", MODE_PRIVATE); 
		DEVICE_LANG = PREF.getString("device", "en");
        
        TextView tv = (TextView)findViewById(R.id.txt_title);
        tv.setText(getResources().getString(R.string.tt_lang));
    	
    	LinearLayout bind = (LinearLayout)findViewById(R.id.top_area);
    	LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	// With a null root the side view is appended after the existing children of top_area.
    	bind.addView(mInflater.inflate(R.layout.view_side, null));
    	
    	final String[][] data = QAdapter.get_list_lang(DEVICE_LANG);
    	List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
    	// A first cell of "NONE" means no languages: the list gets no adapter and no click
    	// handling.
    	if(!data[0][0].equals("NONE")){
	    	int m = data.length;
			for(int i=0; i<m; i++){
				HashMap<String, Object> item = new HashMap<String, Object>();
				// Column 1 is shown as the selection text and column 0 as the device text.
				item.put("select", data[i][1]);
				item.put("device", data[i][0]);
				mList.add(item);
			}
	    	
			ListView lv = (ListView)findViewById(R.id.listview);
			LangAdapter adapter = new LangAdapter(this, mList, R.layout.list_lang_row, new String[] {"select", "device"}, new int[] {R.id.txt_select, R.id.txt_device});
			lv.setAdapter(adapter);
			// position indexes data directly because mList was built from data in the same order,
			// one row per entry.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Common.DebugLog.log(TAG, data[position][0] + ", " + data[position][1] +"* ID: " + data[position][2]);			
					// Column 2 must hold a whole number; parseInt throws NumberFormatException
					// otherwise.
					LANG_NUM = Integer.parseInt(data[position][2]);
					
					SharedPreferences.Editor editor = PREF.edit();
					editor.putInt("num", LANG_NUM);
					// commit writes synchronously, so the choice is stored before finish returns
					// control to the previous screen.
					editor.commit();
					
					finish();
				}				
			});
    	}
    }
        
    @Override public void onResume() {
    	super.onResume();
		Common.DebugLog.log(TAG, "***          RESUME          ***");
    }
    
    @Override public void onDestroy(){
    	super.onDestroy();
		Common.DebugLog.log(TAG, "***          DESTROY          ***");
    }

}
