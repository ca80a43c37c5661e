/*
 * Binds a list of contact maps to rows that each have a name label and a checkbox. Rows are
 * recycled through a holder kept in the view's tag. Every bind rewrites both widgets from the map
 * at that position, so the list's data, not the recycled row, decides what is shown.
 */
package com.ralsarex.offload.ui.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsarex.offload.R;

import java.util.List;
import java.util.Map;

/**
 * 联系人列表, 每行显示"name"并按"isSelected"勾选
 */
public class ContactAdapter extends BaseAdapter {

    private Context context;

    /**
     * Each map needs a String under "name" and a non-null Boolean under "isSelected"; a missing
     * flag fails when it is unboxed.
     */
    private List<Map<String, Object>> contacts;

    public ContactAdapter(Context context, List<Map<String, Object>> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and their widgets looked up once; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = contacts.get(position);
        holder.tvName.setText((String) map.get("name"));
        // Set on every bind so a recycled row never keeps the previous contact's tick.
        holder.cbCheck.setChecked((Boolean) map.get("isSelected"));
        return convertView;
    }

    private static class ViewHolder {
        TextView tvName;
        CheckBox cbCheck;
    }
}
