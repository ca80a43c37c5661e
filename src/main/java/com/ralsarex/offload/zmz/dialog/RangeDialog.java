/*
 * Untitled dialog listing the given strings. Tapping a row hands the string at that index to the
 * OnItemClick callback and closes the dialog. The whole view is built inside the constructor.
 */
package com.ralsarex.offload.zmz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsarex.offload.R;
import com.ralsarex.offload.zmz.adapter.PlaceInfoAdapter;

public class RangeDialog extends Dialog {
	private View view;
	private ListView lvInfo;
	Context context;
	private OnItemClick onItemClick;
	private String[] info;
	private int cnt;

	public interface OnItemClick {
		/** Item的回调方法 */
		void returnItemInfo(String content);
	}

	public RangeDialog(Context context, OnItemClick onItemClick, String[] info, int cnt) {
		super(context);
		this.context = context;
		this.onItemClick = onItemClick;
		this.info = info;
		this.cnt = cnt;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = inflater.inflate(R.layout.zmz_dialog_place_info, null);
		setContentView(view);
		lvInfo = (ListView) findViewById(R.id.lv_info);
		PlaceInfoAdapter adapter = new PlaceInfoAdapter(getContext(),
				info);
		lvInfo.setAdapter(adapter);
		// The listener field is initialised before the constructor body runs, so it is already
		// non-null here.
		lvInfo.setOnItemClickListener(clickListener); // 设置监听
	}

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Indexes info by row position, so the adapter's rows must follow the array's order.
			onItemClick.returnItemInfo(info[position]);
			dismiss();
		}
	};

}
