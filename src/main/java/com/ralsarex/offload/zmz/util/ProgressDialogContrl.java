/*
 * Keeps one progress dialog per activity. getInstance replaces the shared instance when asked for
 * another activity, and show reuses the existing dialog, only changing its message.
 */
package com.ralsarex.offload.zmz.util;

import android.app.Activity;
import android.app.ProgressDialog;

/** 进度框控制, 同一时间只显示一个进度框 **/
public class ProgressDialogContrl {
	private static ProgressDialogContrl instance;
	private final Activity activity;
	private ProgressDialog dialog;

	private ProgressDialogContrl(Activity activity) {
		this.activity = activity;
	}

	public static ProgressDialogContrl getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new ProgressDialogContrl(activity);
		}
		return instance;
	}

	public void showProgressbar(String message) {
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
			// Not cancelable, so it stays until closeProgressbar.
			dialog.setCancelable(false);
		}
		dialog.setMessage(message);
		dialog.show();
	}

	public void closeProgressbar() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Reflects only the instance for the most recently requested activity.
	 */
	public static boolean isShowingProgress() {
		return instance != null && instance.dialog != null && instance.dialog.isShowing();
	}
}
