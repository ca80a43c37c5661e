/*
 * Supplies a fixed list of 31 Chinese provinces to a Spinner. Each row shows a province name.
 * getItem returns that province's short location code instead of the name. getPositionByLocation
 * maps a stored code back to a list index. The normal view and the drop-down view share one
 * inflation path and differ only in layout resource.
 */
package com.ralsarex.offload.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 适配器 是用于盛放省份内容的适配器
 */
public class ProvinceAdapter extends BaseAdapter {

    // mInflater
    private LayoutInflater mInflater;

    // 标志布局ID
    private int layoutID;
    // 下拉菜单布局资源
    private int mDropDownResource;

    // 适配器数据
    private List<String> data;

    // 以省份为键 地点号为值的数据
    private Map<String, String> provinceMap;

    /**
     * Both layouts start as the given id; the drop-down one changes only if
     * setDropDownViewResource is called.
     */
    public ProvinceAdapter(Context context, int layoutId) {
	mInflater = LayoutInflater.from(context);
	layoutID = layoutId;
	mDropDownResource = layoutId;

	// The order of this list is the display order and decides every position used by the other
	// methods.
	data = new ArrayList<String>(32);
	data.add("北京");
	data.add("天津");
	data.add("河北");
	data.add("山西");
	data.add("内蒙古");
	data.add("辽宁");
	data.add("吉林");
	data.add("黑龙江");
	data.add("湖北");
	data.add("湖南");
	data.add("河南");
	data.add("江苏");
	data.add("山东");
	data.add("福建");
	data.add("江西");
	data.add("广东");
	data.add("海南");
	data.add("广西");
	data.add("四川");
	data.add("重庆");
	data.add("贵州");
	data.add("云南");
	data.add("西藏");
	data.add("陕西");
	data.add("甘肃");
	data.add("青海");
	data.add("宁夏");
	data.add("新疆");
	data.add("安徽");
	data.add("上海");
	data.add("浙江");

	// Keyed by the same names as the list; every name added above has an entry here, so getItem
	// never finds a missing name.
	provinceMap = new HashMap<String, String>();
	// 华北
	provinceMap.put("北京", "bj");
	provinceMap.put("天津", "tj");
	provinceMap.put("河北", "he");
	provinceMap.put("山西", "sx");
	provinceMap.put("内蒙古", "nm");

	// 东北
	provinceMap.put("辽宁", "ln");
	provinceMap.put("吉林", "jl");
	provinceMap.put("黑龙江", "hl");

	// 黄河 华中
	provinceMap.put("湖北", "hb");
	provinceMap.put("湖南", "hn");
	provinceMap.put("河南", "hs");

	provinceMap.put("江苏", "js");
	provinceMap.put("山东", "sd");
	provinceMap.put("福建", "fj");
	provinceMap.put("江西", "jx");
	provinceMap.put("广东", "gd");
	provinceMap.put("海南", "hi");
	provinceMap.put("广西", "gx");

	// 西南
	provinceMap.put("四川", "sc");
	provinceMap.put("重庆", "cq");
	provinceMap.put("贵州", "gz");
	provinceMap.put("云南", "yn");
	provinceMap.put("西藏", "xz");
	// 西北
	provinceMap.put("陕西", "sn");
	provinceMap.put("甘肃", "gs");
	provinceMap.put("青海", "qh");
	provinceMap.put("宁夏", "nx");
	provinceMap.put("新疆", "xj");

	provinceMap.put("安徽", "ah");
	provinceMap.put("上海", "sh");
	provinceMap.put("浙江", "zj");

    }

    @Override
    public int getCount() {
	return data.size();
    }

    @Override
    public Object getItem(int position) {
	// A bad position makes data.get throw; the exception is swallowed, so callers get null
	// instead.
	Object result = null;
	try {
	    result = provinceMap.get(data.get(position));
	} catch (Exception e) {
	}
	return result;
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	return createViewFromResource(position, convertView, parent, layoutID);
    }

    /**
     * The resource must contain a TextView with id android.R.id.text1, or holder.textView is null
     * and setText throws.
     */
    private View createViewFromResource(int position, View convertView,
	    ViewGroup parent, int resourceId) {
	ViewHolder holder;

	if (convertView == null) {
	    convertView = mInflater.inflate(resourceId, parent, false);
	    holder = new ViewHolder();
	    holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}

	// Shows the province name, while getItem gives the code for the same position.
	holder.textView.setText(data.get(position));

	return convertView;
    }

    public void setDropDownViewResource(int resource) {
	mDropDownResource = resource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	return createViewFromResource(position, convertView, parent,
		mDropDownResource);
    }

    /**
     * 将地点号转换为在列表中位置信息
     * 
     * @param localtion
     * @return 返回位置信息
     */
    public int getPositionByLocation(String localtion) {

	// A linear scan comparing codes; "gz" matches 贵州 at index 20. A null argument throws, and an
	// unknown code falls through to 0, which is 北京.
	if (data != null) {
	    for (int i = 0; i < data.size(); i++) {
		String province = data.get(i);
		if (localtion.equals(provinceMap.get(province))) {
		    return i;
		}
	    }
	}
	return 0;
    }

    /**
     * Static so it holds no reference to the adapter; it only caches the row's text view.
     */
    private static class ViewHolder {
	public TextView textView;
    }
}
