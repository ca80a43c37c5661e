/*
 * Plain mutable holder for one check sample: the previous and current flow-rate values, the
 * current speed and the sample time, all at Java defaults (0, 0.0, null) until set.
 */
package com.ralsarex.offload.entity.local;

import java.util.Date;

public class CheckInfo {
	private int lastFlowRate;
	private int currentFlowRate;
	private double currentSpeed;
	/**
	 * Stays null until setTime is called.
	 */
	private Date time;

	public int getLastFlowRate() {
		return lastFlowRate;
	}

	public void setLastFlowRate(int lastFlowRate) {
		this.lastFlowRate = lastFlowRate;
	}

	public int getCurrentFlowRate() {
		return currentFlowRate;
	}

	public void setCurrentFlowRate(int currentFlowRate) {
		this.currentFlowRate = currentFlowRate;
	}

	public double getCurrentSpeed() {
		return currentSpeed;
	}

	public void setCurrentSpeed(double currentSpeed) {
		this.currentSpeed = currentSpeed;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}



}
