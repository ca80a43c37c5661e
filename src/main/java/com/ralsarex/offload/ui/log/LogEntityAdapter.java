/*
 * Binds a list of LogEntity records to rows of the lv_log layout. Each row's title background and
 * its success or failure label both depend on the entity's condition flag. The row's content text
 * shows the entity's content. Row views are recycled through a ViewHolder kept in each view's tag.
 * changeDataSet swaps in the new list and redraws.
 */
package com.ralsarex.offload.ui.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.offload.R;
import com.ralsarex.offload.server.procedure.LogEntity;

import java.util.List;

/**
 * 新Log列表显示Adapter
 */
public class LogEntityAdapter extends BaseAdapter {

    private Context context;

    /**
     * Held by reference, not copied, so changes the caller makes to this list appear on the next
     * redraw.
     */
    private List<LogEntity> logEntities;

    /**
     * 更新数据并刷新界面
     * 
     * @param logEntities
     */
    public void changeDataSet(List<LogEntity> logEntities) {
	this.logEntities = logEntities;
	notifyDataSetChanged();
    }

    public LogEntityAdapter(Context context, List<LogEntity> logEntities) {
	this.context = context;
	this.logEntities = logEntities;
    }

    @Override
    public int getCount() {
	// A null list throws here, so callers must pass a list, even an empty one.
	return logEntities.size();
    }

    @Override
    public Object getItem(int position) {
	return logEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    /**
     * Caches the two TextView lookups so that a recycled row skips findViewById.
     */
    class ViewHolder {

	TextView tvTitle;
	TextView tvContent;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder;
	boolean condition = logEntities.get(position).isCondition();
	int titleBackgroundId;

	// The holder is only created when a row is newly inflated; a recycled row already carries one
	// in its tag.
	if (convertView == null) {

	    convertView = LayoutInflater.from(this.context).inflate(
		    R.layout.lv_log, null);

	    holder = new ViewHolder();
	    holder.tvTitle = (TextView) convertView
		    .findViewById(R.id.tv_log_title);
	    holder.tvContent = (TextView) convertView
		    .findViewById(R.id.tv_log_content);

	    convertView.setTag(holder);

	} else {

	    holder = (ViewHolder) convertView.getTag();

	}
	// Both branches set the background, so a recycled row never keeps the colour of its earlier
	// entity.
	if (condition) {
	    titleBackgroundId = R.drawable.lv_log1_item_title;
	} else {
	    titleBackgroundId = R.drawable.lv_log2_item_title;
	}

	holder.tvTitle.setBackgroundDrawable(context.getResources().getDrawable(
		titleBackgroundId));

	holder.tvContent.setText(logEntities.get(position).getContent());
	// The title is the outcome label, one space, then the entity's time; a true condition with
	// time T gives "切换成功 T".
	holder.tvTitle.setText(new StringBuilder(condition ? "切换成功" : "切换失败").append(
		" ").append(logEntities.get(position).getTime()).toString());

	return convertView;
    }

}
