package com.melvador.core.gcm;

import android.content.Context;
import android.util.Log;

/**
 * This class shares its simple name with the library class, so every library call is fully
 * qualified.
 */
public class GCMRegistrar {
	
	/**
	 * Register device for GCM push service if it has not been registered before.
	 * 
	 * @param context
	 * @param senderId
	 * @return true if GCM registration was issued, false otherwise.
	 */
	public static boolean registerDeviceForGcm(Context context, String senderId) {
		boolean registrationIssued = false;
		/* Register for GCM Push Broadcasts */
		com.google.android.gcm.GCMRegistrar.checkDevice(context);
		com.google.android.gcm.GCMRegistrar.checkManifest(context);
		
		String regId = com.google.android.gcm.GCMRegistrar.getRegistrationId(context);
		// An empty id means the device is not registered yet. The new id arrives later through the
		// onRegistered callback.
		if(regId.equals("")) {
			Log.v("MelvadorFramework", "Registering device for GCM.");
			com.google.android.gcm.GCMRegistrar.register(context, senderId);
			registrationIssued = true;
		} else {
			Log.v("MelvadorFramework", "Device is already registered for GCM: " + regId);
		}
		
		return registrationIssued;
	}
}
