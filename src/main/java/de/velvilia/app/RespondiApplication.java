/*
 * Builds the shared framework configuration and starts push registration when the process starts.
 * It also keeps static flags that activities set through its lifecycle methods, so other
 * components such as the push service can ask whether an activity is visible, and it maps the
 * device language to a numeric site ID.
 */
package de.velvilia.app;

import android.app.Application;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvador.core.configuration.ConfigurationFactory;

import java.util.Locale;

public class RespondiApplication extends Application {
	
	/**
	 * These flags live as long as the process, are changed only through the static methods below,
	 * and are not synchronized.
	 */
	private static boolean activityVisible;
	private static boolean activityCreated;
	public static boolean photoUploadDialog;
	
	/**
	 * Sets up the framework's configuration from its settings (strings_melvador.xml) and registers
	 * for push before any screen or service runs.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		ConfigurationFactory.newConfiguration(PreferenceManager.getDefaultSharedPreferences(this),
				getString(R.string.melvador_username), getString(R.string.melvador_app_id),
				getString(R.string.melvador_stage), getString(R.string.melvador_api_key),
				getString(R.string.melvador_development_host), getString(R.string.melvador_production_host),
				getString(R.string.melvador_production_tracking_host));
		// the sender id that GCMIntentService gives
		com.melvador.core.gcm.GCMRegistrar.registerDeviceForGcm(this, "YOUR_GCM_SENDER_ID");
	}
	
	public static boolean isActivityVisible() {
        return activityVisible;
    }
	
	public static boolean isActivityCreated() {
        return activityCreated;
    }

    public static void activityCreated() {
        RespondiApplication.activityCreated = true;
    }
   
    public static void activityResumed() {
        RespondiApplication.activityVisible = true;
    }

    /**
     * Pausing clears both flags, so isActivityCreated reports false after a pause until
     * activityCreated is called again.
     */
    public static void activityPaused() {
        RespondiApplication.activityVisible = false;
        RespondiApplication.activityCreated = false;
    }
    
    public static boolean isPhotoUploadDialogVisible() {
    	return photoUploadDialog;
    }
    
    /**
     * Only the language code is compared: "de" gives 1, "fr" gives 4, and any other, e.g. "en",
     * gives 3.
     */
    public static int getSiteIdForLocale() {
    	Log.d(Constants.TAG, "Language: " + Locale.getDefault().getLanguage());
    	Log.d(Constants.TAG, "Locale: " + Locale.getDefault().getDisplayName());
    	
    	if (Locale.getDefault().getLanguage().equals("de")) {
    		return 1;
    	} else if (Locale.getDefault().getLanguage().equals("fr")) {
    		return 4;
    	} else {
    		return 3;
    	}
    }
}
