/*
 * Shows an array of strings as one text row per entry, with each row id equal to its position.
 */
package com.ralsarex.offload.zmz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.offload.R;

/** 字符串列表, 每行一项 **/
public class PlaceInfoAdapter extends BaseAdapter {
	private final Context context;
	private final String[] info;

	public PlaceInfoAdapter(Context context, String[] info) {
		this.context = context;
		this.info = info;
	}

	public int getCount() {
		return info.length;
	}

	public Object getItem(int position) {
		return info[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are and only their text is replaced; the label is
		// looked up again on each bind because no holder is kept.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.zmz_dialog_place_info_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_item)).setText(info[position]);
		return convertView;
	}
}
