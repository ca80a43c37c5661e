/*
 * Untitled dialog that shows the SearchInfo records passed to its constructor through
 * SearchInfoAdapter; no click handling is set up, so it only displays them.
 */
package com.ralsarex.offload.zmz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.ralsarex.offload.R;
import com.ralsarex.offload.zmz.adapter.SearchInfoAdapter;
import com.ralsarex.offload.zmz.bean.SearchInfo;

import java.util.List;

public class SearchInfoDialog extends Dialog {
	private View view;
	private List<SearchInfo> info;
	ListView lvInfo;
	Context context;

	public interface OnItemClick {
		/** Item的回调方法 */
		void returnItemInfo(int flag);
	}

	public SearchInfoDialog(Context context, List<SearchInfo> info) {
		super(context);
		this.context = context;
		this.info = info;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Has to precede setContentView, since window features cannot be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = inflater.inflate(R.layout.zmz_dialog_search, null);
		setContentView(view);
		lvInfo = (ListView) findViewById(R.id.lv_searchInfo);
		// The adapter is given the same list reference this dialog holds.
		SearchInfoAdapter adapter = new SearchInfoAdapter(getContext(),
				info);
		lvInfo.setAdapter(adapter);
	}

}
