/*
 * Result codes returned by the web service: 0 means success, and 1 to 5 each name a particular
 * failure reason.
 */
package com.ralsarex.offload.request.soap;

/**
 * WS请求返回码
 */
public interface ResultCode {
	public static final int OK = 0;
	
	/** 参数错误 */
	public static final int PARAMETER_ERROR = 1;
	
	/** 系统故障 */
	public static final int SYSTEM_BREAK_DOWN = 2;
	
	/** 需要更新 */
	public static final int NEED_UPDATE = 3;
	
	/** 流量不足 */
	public static final int FLOW_NOT_ENOUGH = 4;
	
	/** 没有wifi */
	public static final int NO_WIFI = 5;
}
