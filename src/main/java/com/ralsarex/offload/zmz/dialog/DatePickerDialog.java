/*
 * Alert dialog wrapping a DatePicker that reports the chosen day as a "yyyy-MM-dd" string. The
 * constructor seeds the picker with the given date. Only the positive button formats the date and
 * delivers it to the OnDateSetListener; the negative button delivers nothing.
 */
package com.ralsarex.offload.zmz.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralsarex.offload.R;

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

	private static final String TXT_TITLE_END = "结束日期";


	private final DatePicker mDatePicker;
	private final OnDateSetListener mCallBack;
	private TextView tvTitle;

	public interface OnDateSetListener {

		void onDateSet(String date);
	}

	/**
	 * @param context 上下文
	 * @param type 1：结束日期
	 * @param year 年
	 * @param monthOfYear 月
	 * @param dayOfMonth 日
	 * @param callBack 回调函数
	 */
	public DatePickerDialog(Context context, int type,
			int year, int monthOfYear, int dayOfMonth, OnDateSetListener callBack) {
		super(context);
		mCallBack = callBack;
		Context mContext = getContext();
		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);
		setIcon(0);

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.zmz_dialog_date_picker, null);
		setView(view);
		mDatePicker = (DatePicker) view.findViewById(R.id.datePickerStart);


		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		// Only type 1 replaces the title text; any other value keeps the layout's own title.
		if (type==1){
			tvTitle.setText(TXT_TITLE_END);
		}
		mDatePicker.init(year, monthOfYear, dayOfMonth, this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE) {
			// The int sum is computed before concatenation, so a zero-based month of 2 gives "3",
			// which is padded to "03"; days get the same two-digit padding.
			String month = mDatePicker.getMonth()+1+"";
			if (month.length()==1){
				month = "0"+month;
			}
			String day = mDatePicker.getDayOfMonth()+"";
			if (day.length()==1){
				day = "0"+day;
			}
			mCallBack.onDateSet(mDatePicker.getYear() + "-" + month + "-" + day);
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month,
			int dayOfMonth) {
		// Re-initialising registers this dialog again as the change listener, now with the new
		// date.
		if (view.getId() == R.id.datePickerStart) {
			mDatePicker.init(year,month,dayOfMonth,this);
		}

	}
	/**
	 * 外部修改开始日期
	 */
	public void updateStartDate(int year, int monthOfYear, int dayOfMonth) {
		// Moves the picker without calling mCallBack; a date is delivered only when the positive
		// button is clicked.
		mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
	}

	
}
