/*
 * Holds the shared log tag and the intent action strings that the push service uses for
 * device-registration and forwarded-push broadcasts.
 */
package de.velvilia.app;

public class Constants {
	public static String TAG = "mingle";

	public static String LOGIN_INTENT_ACTION = "de.velvilia.app.login";
	public static String LOGOUT_INTENT_ACTION = "de.velvilia.app.logout";
	

	public static String DEVICE_REGISTRATION_INTENT_ACTION = "de.velvilia.app.device_registration";
	
	public static String PUSH_INTENT = "de.velvilia.app.push";
}
