/*
 * A list adapter for language rows that fills two text views from the "select" and "device"
 * entries of each row map. getView reads its own copy of the item list and keeps the found views
 * in a holder attached to each recycled row.
 */
package net.ixdevik.newglobal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class LangAdapter extends SimpleAdapter { 
	public int res; 
	public Context ct;	
	public List<HashMap<String, Object>> list;
	public LangAdapter(Context context, List<HashMap<String, Object>> items, int resource, String[] from, int[] to ) { 
		super(context, items, resource, from, to ); 
		ct = context;
		res = resource; 
		list = items; 
	}
	/**
	 * Each map must hold non-null "select" and "device" values, because toString is called on
	 * both.
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater li = (LayoutInflater)ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = convertView;
		ViewHolder viewhold;

		if(v==null){
			viewhold = new ViewHolder();

			v = li.inflate(res, parent, false);
			viewhold.select = (TextView)v.findViewById(R.id.txt_select);
			viewhold.device = (TextView)v.findViewById(R.id.txt_device);

			v.setTag(viewhold);
		}else{
			viewhold = (ViewHolder)v.getTag();
		}
		
		HashMap<String, Object> map = list.get(position);
		viewhold.select.setText(map.get("select").toString());
		viewhold.device.setText(map.get("device").toString());

		return v;
	}
	static class ViewHolder{
		TextView select;
		TextView device;
	}
}
