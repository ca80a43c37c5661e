/*
 * Binds CheckInfo records to rows of the lv_log layout. Each row is judged by how far the current
 * flow rate has risen over the last one. A rise of at least 100 picks the success backgrounds and
 * a green "meets the threshold" phrase. Anything less picks the other backgrounds and a red
 * phrase. The content text is built as HTML markup and rendered with Html.fromHtml.
 */
package com.ralsarex.offload.ui.log;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.offload.R;
import com.ralsarex.offload.entity.local.CheckInfo;

import java.util.List;

/**
 * Log列表显示Adapter
 * 
 */
public class LogInfoAdapter extends BaseAdapter {

    private Context context;

    private List<CheckInfo> checkInfos;

    /**
     * 更新数据并刷新界面
     * 
     * @param checkInfos
     */
    public void changeDataSet(List<CheckInfo> checkInfos) {
	this.checkInfos = checkInfos;
	notifyDataSetChanged();
    }

    public LogInfoAdapter(Context context, List<CheckInfo> checkInfos) {
	this.context = context;
	this.checkInfos = checkInfos;
    }

    @Override
    public int getCount() {
	return checkInfos.size();
    }

    @Override
    public Object getItem(int position) {
	return checkInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// A recycled row is filled anew below, so it never shows another entry.
	if (convertView == null) {
	    convertView = LayoutInflater.from(this.context).inflate(
		    R.layout.lv_log, null);
	}

	// Worked example: current 1000 and last 10 give a diff of 990. A drop in flow gives a negative
	// diff.
	int diff = checkInfos.get(position).getCurrentFlowRate()
		- checkInfos.get(position).getLastFlowRate();
	// The threshold is inclusive. current 100 and last 10 give 90, which is false, while last 0
	// would give exactly 100, which is true.
	boolean condition = diff >= 100;

	int contentBackgroundId;
	int titleBackgroundId;
	if (condition) {
	    contentBackgroundId = R.drawable.lv_log1_item_bg;
	    titleBackgroundId = R.drawable.lv_log1_item_title;
	} else {
	    contentBackgroundId = R.drawable.lv_log2_item_bg;
	    titleBackgroundId = R.drawable.lv_log2_item_title;
	}

	TextView tvTitle, tvContent;

	// The views are looked up on every call because this adapter keeps no holder in the row's tag.
	tvContent = (TextView) convertView.findViewById(R.id.tv_log_content);
	tvTitle = (TextView) convertView.findViewById(R.id.tv_log_title);

	tvContent.setBackgroundDrawable(context.getResources().getDrawable(
		contentBackgroundId));
	tvTitle.setBackgroundDrawable(context.getResources().getDrawable(
		titleBackgroundId));

	StringBuilder str = new StringBuilder();

	// The font tags only take effect because the string goes through Html.fromHtml below; setting
	// it as plain text would show the tags literally.
	str.append("你当前流量为").append("<font color='blue'>")
		.append(checkInfos.get(position).getCurrentFlowRate())
		.append("</font>").append("B,").append("与前次流量相比增加")
		.append("<font color='blue'>").append(diff).append("</font>")
		.append("B,")
		.append(condition ? "<font color='green'>满足</font>" : "<font color='red'>不满足</font>")
		.append("切换网络的流量阈值需求。");

	tvContent.setText(Html.fromHtml(str.toString()));
	// The title is the outcome label, two tabs and then a constant timestamp string, so every row
	// shows the same time.
	tvTitle.setText(new StringBuilder(condition ? "切换成功" : "切换失败")
		.append("\t\t").append("12-25 17:15:11").toString());

	return convertView;
    }

}
