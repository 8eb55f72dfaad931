package com.melvador.core.tracking;

import com.melvador.core.webservice.Document;

/**
 * Times the app's visible sessions. A finished session is saved in the background as a document
 * of the datasource "tracking_items". The first session runs from the process start; a finish
 * with no session open since the last finish sends nothing.
 */
public class AppTrackingImpl {

	private static long sessionStart = System.currentTimeMillis();

	public void startSession() {
		startSession(null);
	}

	public void startSession(String version) {
		synchronized (AppTrackingImpl.class) {
			sessionStart = System.currentTimeMillis();
		}
		AppTracker.getSharedTrackingData().increaseCount();
	}

	public void finishSession() {
		finishSession(null);
	}

	public void finishSession(String version) {
		final long start;
		synchronized (AppTrackingImpl.class) {
			start = sessionStart;
			sessionStart = 0L;
		}
		if (start == 0L) {
			return;
		}
		AppTracker tracker = AppTracker.getSharedTrackingData();
		final Document item = new Document();
		item.setActive(true);
		item.setValue("session_start", start / 1000L);
		item.setValue("session_length", (System.currentTimeMillis() - start) / 1000L);
		item.setValue("session_count", tracker.getSessionCount());
		item.setValue("app_version", version);
		item.setValue("device_manufacturer", tracker.getDeviceManufacturer());
		item.setValue("device_model", tracker.getDeviceModel());
		item.setValue("sdk", tracker.getSdk());
		new Thread(new Runnable() {
			@Override
			public void run() {
				item.save("tracking_items");
			}
		}).start();
	}
}
