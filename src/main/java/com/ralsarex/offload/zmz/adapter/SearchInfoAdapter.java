/*
 * Feeds a ListView with one row per SearchInfo record, showing start time, end time and total
 * time. Each getView call inflates a new row, reformats the record's raw strings and sets them on
 * the row's views. The list is held by reference, so changes to it appear only after the owning
 * view refreshes.
 */
package com.ralsarex.offload.zmz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.offload.R;
import com.ralsarex.offload.zmz.bean.SearchInfo;

import java.util.List;

public class SearchInfoAdapter extends BaseAdapter {
	private final Context context;
	private final List<SearchInfo> list;
	public SearchInfoAdapter(Context context,List<SearchInfo> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	 
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// 每次都重新加载布局，不复用convertView
		if (true) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.zmz_dialog_search_detail, null);
			viewHolder.tvStartTime = (TextView) convertView.findViewById(R.id.tv_startTime);
			viewHolder.tvEndTime = (TextView) convertView.findViewById(R.id.tv_endTime);
			viewHolder.tvTotalTime = (TextView) convertView.findViewById(R.id.tv_totalTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Start and end strings need at least 13 characters. The first eight become year-month-day
		// and the character at index 8 is skipped. Then come two hour digits, two minute digits
		// and everything from index 13 on as seconds, with a line break between date and time.
		// Shorter input throws StringIndexOutOfBoundsException.
		String startTime = list.get(position).getStartTime();
		startTime = startTime.substring(0, 4)+"-"+startTime.substring(4,6)+"-"+startTime.substring(6,8)+"\n"+startTime.substring(9,11)+":"+startTime.substring(11,13)+":"+startTime.substring(13,startTime.length());
		viewHolder.tvStartTime.setText(startTime);
		viewHolder.tvStartTime.setText(startTime);
		String endTime = list.get(position).getEndTime();
		endTime = endTime.substring(0, 4)+"-"+endTime.substring(4,6)+"-"+endTime.substring(6,8)+"\n"+endTime.substring(9,11)+":"+endTime.substring(11,13)+":"+endTime.substring(13,endTime.length());
		viewHolder.tvEndTime.setText(endTime);
		String totalTime = list.get(position).getTotalTime();
		// Drops the last three characters and appends "s", so "12345" becomes "12s"; a string
		// shorter than three characters throws.
		totalTime = totalTime.substring(0, totalTime.length()-3)+"s";
		viewHolder.tvTotalTime.setText(totalTime);
		return convertView;
	}
	
	
	private static class ViewHolder {
		/** 开始时间 */
		TextView tvStartTime;
		/** 结束时间 */
		TextView tvEndTime;
		/** 总时长 */
		TextView tvTotalTime;
	};
}
