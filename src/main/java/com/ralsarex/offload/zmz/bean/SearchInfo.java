/*
 * Plain holder for one session's start, end and duration, kept as strings exactly as given, with
 * no parsing or checks between them.
 */
package com.ralsarex.offload.zmz.bean;

/** 一次上网记录: 开始时间, 结束时间, 时长 **/
public class SearchInfo {
	private String startTime;
	private String endTime;
	private String totalTime;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}
}
