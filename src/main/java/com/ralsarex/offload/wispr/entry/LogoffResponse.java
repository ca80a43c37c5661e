/*
 * Carries the single response code of a logoff reply; toString prints it as [ResponseCode:...] and
 * shows null while it is unset.
 */
package com.ralsarex.offload.wispr.entry;

/**
 * 
 * 登出的响应
 *
 */
public class LogoffResponse {
	
	private String ResponseCode;

	@Override
	public String toString(){
		return String.format("[ResponseCode:%s]", ResponseCode);
	}
	
	public String getResponseCode() {
		return ResponseCode;
	}

	public void setResponseCode(String responseCode) {
		this.ResponseCode = responseCode;
	}
}
