package de.velvilia.app;

import android.app.Application;
import android.util.Log;

import java.util.Locale;

public class RespondiApplication extends Application {
	
	private static boolean activityVisible;
	private static boolean activityCreated;
	public static boolean photoUploadDialog;
	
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

    public static void activityPaused() {
        RespondiApplication.activityVisible = false;
        RespondiApplication.activityCreated = false;
    }
    
    public static boolean isPhotoUploadDialogVisible() {
    	return photoUploadDialog;
    }
    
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
