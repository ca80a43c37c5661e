/*
 * Shows, replaces or removes the app's single status-bar notification through the application
 * context. Every call uses the id Cache.NOTIFACTIAONID, so each new notification replaces the
 * previous one and hideNotify removes whichever is showing. Tapping it opens MainActivity, and
 * updateNotify picks the message from two on/off states.
 */
package com.ralsarex.offload.global;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralsarex.offload.R;
import com.ralsarex.offload.ui.main.MainActivity;

/**
 * 此类用于通知栏消息提醒用户联通的开启和关闭
 */
public class LocalNotify {
	private static LocalApplication getContext() {
		return LocalApplication.getInstance();
	};

	/**
	 * Puts the caller's flag bits on the notification; updateNotify passes FLAG_ONGOING_EVENT so
	 * the user cannot swipe it away.
	 */
	public static void showNotify(String msg, int flag) {
		NotificationManager nm = (NotificationManager) getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(getContext(), MainActivity.class);
		PendingIntent pendIntent = PendingIntent.getActivity(getContext(), 0,
				intent, 0);
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.flags = flag;
		notification.setLatestEventInfo(getContext(), "Wifi--3g", msg,
				pendIntent);
		nm.notify(Cache.NOTIFACTIAONID, notification);

	}

	/**
	 * Same as the flagged version but leaves flags at 0, so the user can dismiss the notification.
	 */
	public static void showNotify(String msg) {
		NotificationManager nm = (NotificationManager) getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 新建Intent,这里做的是一个打开应用的操作
		Intent intent = new Intent(getContext(), MainActivity.class);
		PendingIntent pendIntent = PendingIntent.getActivity(getContext(), 0,
				intent, 0);
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.setLatestEventInfo(getContext(), "Wifi--3g", msg,
				pendIntent);
		nm.notify(Cache.NOTIFACTIAONID, notification);
	}

	public static void showNotify(int stringId, int flag) {
		showNotify(getContext().getString(stringId), flag);
	}

	public static void showNotify(int stringId) {
		showNotify(getContext().getString(stringId));
	}
    /**
     * 隐藏通知
     * 
     */
	public static void hideNotify() {
		NotificationManager nm = (NotificationManager) getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(Cache.NOTIFACTIAONID);
	}

	public static void updateNotify(boolean isServiceOn, boolean isChinanetOnline) {
		// Encodes the two states as 1 and 3 so each combination sums to a distinct case: both off
		// 0, service only 1, network only 3, both 4. Example: service on and network on gives
		// 1+3=4, the case-4 message.
		int iService = 0;
		int iChinanet = 0;
		if (isServiceOn) {
			iService = 1;
		}
		if (isChinanetOnline) {
			iChinanet = 3;
		}
		switch (iService + iChinanet) {
		case 0:
			hideNotify();
			break;
		case 1:
			// service on, chinanet off
			showNotify(R.string.service_on_chinanet_off,
					Notification.FLAG_ONGOING_EVENT);
			break;
		case 3:
			// service off, chinanet on
			showNotify(R.string.service_off_chinanet_on,
					Notification.FLAG_ONGOING_EVENT);
			break;
		case 4:
			// service on, chinanet on
			showNotify(R.string.service_on_chinanet_on,
					Notification.FLAG_ONGOING_EVENT);
			break;
		}
	}
}
