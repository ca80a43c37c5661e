/*
 * Holds the three string values of a login reply, filled through setters and read through getters;
 * toString joins them into one bracketed line for logging, and any field left unset prints as
 * null.
 */
package com.ralsarex.offload.wispr.entry;

/**
 * 
 * 登录连接请求结果
 * 
 */
public class LoginResponse {

	private String ResponseCode;

	private String LogoffURL;

	private String useronline_id;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Fields are appended in declaration order, so with only the code set the result is
		// [ResponseCode:X,LogoffURL:null,useronline_id:null ].
		sb.append("[ResponseCode:").append(ResponseCode);
		sb.append(",LogoffURL:").append(LogoffURL);
		sb.append(",useronline_id:").append(useronline_id);
		sb.append(" ]");
		return sb.toString();
	}

	public String getUseronline_id() {
		return useronline_id;
	}

	public void setUseronline_id(String useronline_id) {
		this.useronline_id = useronline_id;
	}

	public String getResponseCode() {
		return ResponseCode;
	}

	public void setResponseCode(String responseCode) {
		ResponseCode = responseCode;
	}

	public String getLogoffURL() {
		return LogoffURL;
	}

	public void setLogoffURL(String logoffURL) {
		LogoffURL = logoffURL;
	}

}
