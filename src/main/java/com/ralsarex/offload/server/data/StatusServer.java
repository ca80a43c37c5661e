/*
 * Hands out rolling four-digit sequence numbers, persisted in the status preferences so the count
 * survives restarts.
 */
package com.ralsarex.offload.server.data;

import com.ralsarex.offload.global.SharedPreferencesWrapper;

/**
 * 保存应用运行时的状态
 */
public class StatusServer {
	private final static String KEY_SEQUENCE_NO = "sequence_no";
	
	private static SharedPreferencesWrapper spw = SharedPreferencesWrapper.getStatusInstance();
	
	
	/** 获取顺序号 */
	public static String readSequenceNo() {
		int sequenceNo = spw.readInt(KEY_SEQUENCE_NO);
		// A stored value outside 1 to 9999 restarts at 1. After "9999" is returned, the stored
		// 10000 makes the next call return "0001"; a value of 7 is padded to "0007".
		if (sequenceNo > 9999 || sequenceNo < 1) {
			sequenceNo = 1;
		}
		spw.writeInt(KEY_SEQUENCE_NO, sequenceNo + 1);
		return String.format("%04d", sequenceNo);
	}
	
}
