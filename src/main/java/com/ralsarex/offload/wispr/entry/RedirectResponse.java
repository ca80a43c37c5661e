/*
 * Holds three string values from a redirect page: a login URL, a BasName and a SetUserOnline
 * value. Each is set and read through plain accessors, and toString gives a one-line summary for
 * logs.
 */
package com.ralsarex.offload.wispr.entry;

/**
 * 
 * 客户端发送http请求被网关迁移到页面请求结果
 * 
 */
public class RedirectResponse {
	private String LoginURL;

	private String BasName;

	private String SetUserOnline;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[LoginURL:").append(LoginURL);
		// The printed label is BaseName, while the field and its accessors use BasName.
		sb.append(", BaseName:").append(BasName);
		sb.append(", SetUserOnline:").append(SetUserOnline).append("]");
		return sb.toString();
	}

	public String getLoginURL() {
		return LoginURL;
	}

	public void setLoginURL(String loginURL) {
		this.LoginURL = loginURL;
	}

	public String getBasName() {
		return BasName;
	}

	public void setBasName(String basName) {
		this.BasName = basName;
	}

	public String getSetUserOnline() {
		return SetUserOnline;
	}

	public void setSetUserOnline(String setUserOnline) {
		this.SetUserOnline = setUserOnline;
	}
}
