/*
 * Holds one user/device record (IMSI, MAC, device ID, MDN) and converts it to ContentValues for
 * storage; toString gives a comma-separated form for logging.
 */
package com.ralsarex.offload.entity.info;

import android.content.ContentValues;

/**
 * 
 * 用户信息
 */
public class UserInfo {
	private String imsi;
	private String mac;
	private String deviceID;
	private String mdn;
	
	
	
	public UserInfo(String imsi, String mac, String deviceID, String mdn) {
        super();
        this.imsi = imsi;
        this.mac = mac;
        this.deviceID = deviceID;
        this.mdn = mdn;
    }
    /**
     * Returns a new ContentValues per call; IMSI, MAC and MDN use upper-case keys while deviceID
     * keeps its mixed case, so readers must query with exactly these column names.
     */
    public ContentValues CreateCV(){
	    ContentValues userCV=new ContentValues();
	    userCV.put("IMSI", this.imsi);
	    userCV.put("MAC", this.mac);
	    userCV.put("deviceID", this.deviceID);
	    userCV.put("MDN", this.mdn);
	    return userCV;
	}
	
	 public String toString(){
	        return "IMSI:" + this.imsi + ",MAC:" + this.mac + ",deviceID:" + this.deviceID + ",MDN:" + this.mdn;
	    }
	
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
    public String getMdn() {
        return mdn;
    }
    public void setMdn(String mdn) {
        this.mdn = mdn;
    }
	
}
