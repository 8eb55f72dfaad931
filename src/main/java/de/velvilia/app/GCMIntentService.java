/*
 * Handles push-messaging callbacks and routes each incoming message by its collapse_key extra. On
 * registration it broadcasts the new ID to receivers in this app and registers it with the server;
 * on unregistration it removes it there. A "push_message" key either opens the Overview screen
 * directly or, when RespondiApplication's static flag says no activity is visible, posts a system
 * notification. Any other key becomes a PUSH_INTENT broadcast carrying the message and the
 * remaining extras joined into one string, and messages without a collapse_key are dropped.
 */
package de.velvilia.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvador.core.configuration.Configuration;
import com.melvador.core.configuration.ConfigurationFactory;
import com.melvador.core.services.DeviceToken;
import com.seltatec.android.Overview;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.HashMap;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Process-wide counter used as the notification number; it starts at 0 and grows by one per
	 * background notification until the process ends.
	 */
	private static int count = 0;
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	
	@Override
	protected void onError(Context context, String error) {
		Log.d(Constants.TAG, "onError: " + error);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		// here you need to register device with your server
		if (regId != null) {
			// The broadcast runs before the server registration, so a RuntimeException from it
			// skips the server call; the catch keeps either failure from escaping the callback.
			try {
				sendDeviceRegistrationIntent(regId);
				
				DeviceToken.registerDeviceForGCM(context, regId);
			} catch (RuntimeException re) {
				re.printStackTrace();
			}
		}
	}

	private void sendDeviceRegistrationIntent(String regId) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Configuration conf = ConfigurationFactory.getConfiguration();
		String gcmRegistrationId = sharedPreferences.getString("gcmRegistrationId",  "");
		
		// Broadcasts only when preferences hold no stored registration ID (the lookup falls back
		// to empty) and the configuration has a client key; setPackage limits delivery to
		// receivers in this app.
		if (gcmRegistrationId.equals("") && conf.getApplicationClientKey() != null) {
			Intent deviceRegIntent = new Intent(Constants.DEVICE_REGISTRATION_INTENT_ACTION);
			deviceRegIntent.setPackage(getApplicationContext().getPackageName());
			deviceRegIntent.putExtra("reg_id", regId);
			deviceRegIntent.putExtra("application_client_key", conf.getApplicationClientKey());
			getApplicationContext().sendBroadcast(deviceRegIntent);
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d(Constants.TAG, "onUnregistered: " + regId);
		
		if (regId != null) {
			// here you need to unregister device from your server
			DeviceToken.unregisterDeviceFromGCM(context, regId);
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d(Constants.TAG, "onMessage");
		
		com.seltatec.android.models.Configuration configuration = com.seltatec.android.models.ConfigurationFactory.getConfiguration(getApplicationContext());
		String message = intent.getStringExtra("message");
		String collapseKey = intent.getStringExtra("collapse_key");
		
		if (collapseKey != null) {
			if (collapseKey.equals("push_message")) {
				// Foreground case: the message goes straight to the Overview activity, and
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
				// context.
				if (RespondiApplication.isActivityVisible()) {
					Log.d(Constants.TAG, "App is in foreground, opening activity...");
					
					Intent mainIntent = new Intent();
					mainIntent.setClass(context, Overview.class);
					mainIntent.putExtra("display_push_message", message);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					context.startActivity(mainIntent);
				} else {
					Log.d(Constants.TAG, "App is in background, creating notification...");
					
					// In case the Activity is inactive we create a notification
					NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					
					Notification note = new Notification(R.drawable.ic_launcher, configuration.getAppName(), System.currentTimeMillis());
					
					// Intent that opens the activity when user clicks
					Intent notificationIntent = new Intent(context, Overview.class);
					// CLEAR_TOP with SINGLE_TOP reuses an Overview already on top of the stack
					// instead of stacking a new one; this intent carries no message extra.
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
					
					note.setLatestEventInfo(context, configuration.getAppName(), message, pendingIntent);
					note.number = count++;
	
					note.defaults |= Notification.DEFAULT_SOUND;
					note.defaults |= Notification.DEFAULT_VIBRATE;
					note.defaults |= Notification.DEFAULT_LIGHTS;
					note.flags |= Notification.FLAG_AUTO_CANCEL;
	
					// Every notification uses ID 0, so each new one replaces the previous one;
					// AUTO_CANCEL removes it once tapped.
					notificationManager.notify(0, note);
				}
			} else {
				Log.d(Constants.TAG, "Message intended for examplepartner...");
				
				Intent pushIntent = new Intent(Constants.PUSH_INTENT);
				pushIntent.setPackage(context.getPackageName());
				pushIntent.putExtra("message", message);
				
				HashMap<String, String> keyValuePairs = new HashMap<String, String>();
				
				// Copies each non-null extra except the message and the listed transport fields,
				// converting values with toString.
				for (String key : intent.getExtras().keySet()) {
					Object value = intent.getExtras().get(key);
					
					if (key != null && value != null &&
							!key.equals("collapse_key") &&
							!key.equals("message") &&
							!key.equals("from") &&
							!key.equals("timestamp") &&
							!key.equals("google.sent_time") &&
							!key.equals("google.message_id")) {
						
						keyValuePairs.put(key, value.toString());
					}
				}
				
				StringBuffer buffer = new StringBuffer();
				
				int counter = 0;
				// Joins pairs as key=value with ';' between entries but not after the last, e.g.
				// a=1 and b=2 give "a=1;b=2"; order follows HashMap iteration, and values are not
				// escaped.
				for (String key : keyValuePairs.keySet()) {
					counter ++;
					buffer.append(key);
					buffer.append("=");
					buffer.append(keyValuePairs.get(key));
					
					if (counter < keyValuePairs.keySet().size()) {
						buffer.append(";");
					}
				}
				
				pushIntent.putExtra("key_value_pairs", buffer.toString());
				
				context.sendBroadcast(pushIntent);
			}
		} 
	}
}
