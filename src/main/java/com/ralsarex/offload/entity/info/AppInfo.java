/*
 * Holds one app record (MDN, version, SSID, status) and turns it into ContentValues for database
 * writes. CreateCV reads the current fields, so any setter called before it changes what gets
 * stored.
 */
package com.ralsarex.offload.entity.info;

import android.content.ContentValues;

/**
 * app信息
 */
public class AppInfo {
	private String mdn;
	private String appVersion;
	private String ssid;
	private int status;
	
	public AppInfo(String mdn, String appVersion, String ssid,
            int status) {
        super();
        this.mdn = mdn;
        this.appVersion = appVersion;
        this.ssid = ssid;
        this.status = status;
    }
	
	/**
	 * Builds a fresh ContentValues on each call with fixed column keys; SSID goes under the
	 * upper-case key "SSID" while the other keys match the field names.
	 */
	public ContentValues CreateCV(){
	    ContentValues appCV=new ContentValues();
	    appCV.put("mdn", this.mdn);
	    appCV.put("appVersion", this.appVersion);
	    appCV.put("SSID", this.ssid);
	    appCV.put("status", this.status);
	    return appCV;
	}
	
	public String toString(){
	    return "MDN:" + this.mdn + "appVersion:" + this.appVersion + ",SSID:" + this.ssid + ",status:" + this.status;
	}
	
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

    public String getMdn() {
        return mdn;
    }

    public void setMdn(String mdn) {
        this.mdn = mdn;
    }
	
	
}
