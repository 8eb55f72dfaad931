package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's registrar. The registration id is kept in the app's
 * preferences; register answers at once by handing the app's <package>.GCMIntentService a
 * registration with an id made here, as the push service would.
 */
public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";

	private GCMRegistrar() {}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
	}

	/**
	 * The app must declare the service that receives the push service's intents.
	 */
	public static void checkManifest(Context context) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setClassName(context, context.getPackageName() + ".GCMIntentService");
		if (context.getPackageManager().resolveService(intent, 0) == null) {
			throw new IllegalStateException("No " + context.getPackageName() + ".GCMIntentService in the manifest");
		}
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString("regId", registrationId).commit();
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", "stand-in-" + UUID.randomUUID());
		context.startService(intent);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean("onServer", flag).commit();
	}
}
