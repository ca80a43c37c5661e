/*
 * Formats the current Wi-Fi address as dotted-decimal text.
 */
package com.ralsarex.offload.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetWorkUtil {

	/**
	 * 当前wifi连接的IPv4地址, 还未分配时为"0.0.0.0"
	 */
	public static String getWifiIp(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// 地址以小端序存放在int中, 最低字节是第一段
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}
