/*
 * Pairs a numeric result code with a text message in public mutable fields. The constants give
 * matching code and text pairs: 1 for a wrong password, 2 for another error, 3 for success and 4
 * for failure.
 */
package com.ralsarex.offload.wispr.entry;

public class WisprResultMessage {
	public static final int ERROR_CODE = 4;
	public static final String ERROR_MSG = "失败";
	public static final int SUCCESS_CODE = 3;
	public static final String SUCCESS_MSG = "成功";
	public static final int OTHER_ERROR_CODE = 2;
	public static final String OTHER_ERROR_MSG = "其他错误";
	public static final int WRONG_WIFI_PASSWORD_CODE = 1;
	public static final String WRONG_WIFI_PASSWORD_MSG = "密码错误";

	public int resultCode;
	public String message;

	public WisprResultMessage(int resultCode, String message) {
		super();
		this.resultCode = resultCode;
		this.message = message;
	}

}
