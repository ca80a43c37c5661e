/*
 * Groups shared constants: login and logoff result codes, preference key names and a realm format
 * string, plus one mutable static flag.
 */
package com.ralsarex.offload.global;

public final class Constanst {
	public final static int WIFI_LOGIN_SUCCESS = 100001;
	public final static int WIFI_LOGIN_FAIL = 100002;
	public final static int WIFI_LOGOFF_SUCCESS = 100003;
	public final static int WIFI_LOGOFF_FAIL = 100004;
	public final static int WIFI_NO_SIGNAL = 100005;
	public static boolean isChinaNetOn = false;

	public static final String SERVICE_ENABLED_KEY = "service";
	public static final String MDN_KEY = "mdn";
	public static final String LOCATION_KEY = "location";
	public static final String SMS_PASSWORD = "smspassword";
	public static final String SMS_PASSWORD_DURATION = "smspasswordduration";

	public static final String locationFormatter = "@cw.%s.chntel.com";

	public Constanst() {
	};

}
