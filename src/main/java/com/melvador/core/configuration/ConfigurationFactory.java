/*
 * Builds and keeps one process-wide Configuration. It is created on the first call that gets one
 * from setupApp, and later calls return it unchanged whatever arguments they pass. That first
 * build applies any non-null custom hosts. It then either posts a DeviceToken with device details,
 * when the preferences hold no application_config_key, or reports an SDK upgrade to the backend,
 * when the stored currentSystemVersion is below the device's. If setupApp throws, the field stays
 * null, the error is only printed, and a later call tries again.
 */
package com.melvador.core.configuration;

import android.content.SharedPreferences;
import android.util.Log;

import com.melvador.core.services.DeviceToken;
import com.melvador.core.tracking.AppTracker;

import java.util.Locale;

public final class ConfigurationFactory {

	/**
	 * Process-wide instance, null until setupApp returns one; nothing in this class replaces it
	 * afterwards.
	 */
	private static Configuration configuration = null;

	private ConfigurationFactory() {}

	public static Configuration newConfiguration(SharedPreferences settings, String username, String appId, String stage, String apiKey) {
		// Delegates with no custom hosts and no development label, so only the stock setup and the
		// device-token steps run.
		return newConfiguration(settings, username, appId, stage, apiKey, null, null, null, null);
	}
	
	public static Configuration newConfiguration(SharedPreferences settings, String username, String appId, String stage, String apiKey, String developmentHost, String productionHost, String productionTrackingHost, String deviceDevelopmentLabel) {
		// Check whether its a first run...
		boolean firstRun = settings.getString("application_config_key", "").equals("");
		
		// Check if Configuration is already set....
		if(configuration == null) {
			// The firstRun flag above is read before setupApp runs, so it reflects the preferences
			// as they were before this call.
			try {
				// Initialize...
				configuration = Configuration.setupApp(settings, username, appId, stage, apiKey);
				
				// Setup custom Configurations...
				if(developmentHost != null) {
					Log.d("MelvadorFramework", "Setting custom development host: "+developmentHost);
					configuration.setDevelopmentHost(developmentHost);
				}
				
				if(productionHost != null) {
					Log.d("MelvadorFramework", "Setting custom production host: "+productionHost);
					configuration.setProductionHost(productionHost);
				}
				
				if(productionTrackingHost != null) {
					Log.d("MelvadorFramework", "Setting custom production tracking host: "+productionTrackingHost);
					configuration.setProductionTrackingHost(productionTrackingHost);
					// The custom tracking host is applied both as the tracking host and as the
					// tracking URL, so both point at the same value.
					configuration.setTrackingUrl(productionTrackingHost);
				}
	            
				// if first run...then we send a request for the DeviceToken...
	            if(firstRun) {
	            	Log.d("MelvadorFramework", "Sending DeviceToken on first run...");
	            	DeviceToken deviceToken = new DeviceToken();
	            	deviceToken.setApplicationClientKey(configuration.getApplicationClientKey());
	            	deviceToken.setAppId(configuration.getAppId());
	            	deviceToken.setDeviceManufacturer(AppTracker.getSharedTrackingData().getDeviceManufacturer());
	            	deviceToken.setDeviceModel(AppTracker.getSharedTrackingData().getDeviceModel());
	            	deviceToken.setDeviceProduct(AppTracker.getSharedTrackingData().getDeviceProduct());
	            	deviceToken.setSdk(AppTracker.getSharedTrackingData().getSdk());
	            	deviceToken.setUserLocale(Locale.getDefault().getLanguage());
	            	if(deviceDevelopmentLabel != null) {
	            		deviceToken.setDeviceDevelopmentLabel(deviceDevelopmentLabel);
	            	}
	            	   	
	            	// setup the device system versions 
	            	SharedPreferences.Editor editor = settings.edit();
	            	// Both stored versions start at the current SDK, which is the baseline that
	            	// the upgrade check compares against on later runs.
	            	editor.putInt("initialSystemVersion", AppTracker.getSharedTrackingData().getSdk());
	            	editor.putInt("currentSystemVersion", AppTracker.getSharedTrackingData().getSdk());
	            	editor.commit();
	            	
	            	// Runs after the versions are committed; the boolean that save returns is not
	            	// checked here.
	            	deviceToken.save();
	            } else {
	            	// check if its not the first run and if the system version was upgraded...
	            	int currentSystemVersion = settings.getInt("currentSystemVersion", 0);
	            	// A stored 0 means no version was recorded, so nothing is sent. With 19 stored
	            	// and a device SDK of 21, the update is posted and 21 is stored, so the next
	            	// start on 21 sends nothing.
	            	if(currentSystemVersion > 0 && AppTracker.getSharedTrackingData().getSdk() > currentSystemVersion) {
	            		// transmit the change...
	            		DeviceToken.sendDeviceSdkUpdate();
	            		SharedPreferences.Editor editor = settings.edit();
		            	editor.putInt("currentSystemVersion", AppTracker.getSharedTrackingData().getSdk());
		            	editor.commit();
	            	}
	            }
	            
			} catch (ConfigurationException e) {
				// The stack trace is printed and the current value, possibly still null, is
				// returned below.
				e.printStackTrace();
			}
		} 
		
		return configuration;
	}
	
	/**
	 * Same as the full overload with no device development label.
	 */
	public static Configuration newConfiguration(SharedPreferences settings, String username, String appId, String stage, String apiKey, String developmentHost, String productionHost, String productionTrackingHost) {
		return newConfiguration(settings, username, appId, stage, apiKey, developmentHost, productionHost, productionTrackingHost, null);
	}
	
	/**
	 * Returns null until some newConfiguration call has set the instance.
	 */
	public static Configuration getConfiguration() {
		return configuration;
	}
}
