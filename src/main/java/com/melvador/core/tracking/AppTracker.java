/*
 * One shared instance, reached through getSharedTrackingData, counts sessions under its own lock
 * and reads device data straight from Build on each call.
 */
package com.melvador.core.tracking;

import android.os.Build;

/**
 * Process-wide tracking data: the device's data and a count of sessions and reports.
 */
public class AppTracker {

	private static final AppTracker sharedTrackingData = new AppTracker();

	private int sessionCount = 0;

	public static AppTracker getSharedTrackingData() {
		return sharedTrackingData;
	}

	/**
	 * Synchronized together with getSessionCount, so increments from several threads are not lost.
	 */
	public synchronized void increaseCount() {
		sessionCount++;
	}

	public synchronized int getSessionCount() {
		return sessionCount;
	}

	public String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getDeviceProduct() {
		return Build.PRODUCT;
	}

	public int getSdk() {
		return Build.VERSION.SDK_INT;
	}
}
