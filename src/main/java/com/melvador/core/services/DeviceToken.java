/*
 * Models a device record for the backend's device_tokens path and offers static calls that post
 * device events. save turns the instance into JSON with toJson and hands it to the inherited
 * postCreate. registerDeviceForGCM and unregisterDeviceFromGCM build tokens from the shared
 * configuration, save them, and keep the gcmRegistrationId preference and the GCM library's server
 * flag in step. associateDevice, disassociateDevice and sendDeviceSdkUpdate post straight to
 * sub-paths, with the client key and app id in the query string and the credentials in headers.
 * The static methods dereference ConfigurationFactory's configuration, so it must exist before
 * they run.
 */
package com.melvador.core.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvador.core.configuration.Configuration;
import com.melvador.core.configuration.ConfigurationFactory;
import com.melvador.core.configuration.Settings;
import com.melvador.core.webservice.DocumentBaseImpl;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceToken extends DocumentBaseImpl {

	protected static String DEVICE_TOKENS_PATH = "/device_tokens";
	
	private String applicationClientKey;
	/**
	 * Defaults to "android" and is sent as dev_token_bytes in every JSON body.
	 */
	private String devTokenBytes = "android";
	private String clientType = "android";
	private String appId;
	private String deviceManufacturer;
	private String deviceModel;
	private String deviceProduct;
	/**
	 * Zero means unset; toJson leaves out sdk when it is 0.
	 */
	private int sdk = 0;
	private String registrationId;
	/**
	 * Always written to the JSON body, as false unless a caller sets it.
	 */
	private boolean gcm = false;
	private String userLocale;
	private String deviceDevelopmentLabel;


	/**
	 * Passes the JSON body, the device_token key and this instance to the inherited postCreate and
	 * returns its boolean.
	 */
	public boolean save() {
		return postCreate(DEVICE_TOKENS_PATH, toJson(), "device_token", this);
	}
	
	/**
	 * A null or empty map sends a POST with only the query and headers; otherwise each entry
	 * becomes a field of a URL-encoded form body. The response status is only logged, and IO
	 * failures are printed, not returned.
	 */
	public static void associateDevice(Map<String,String> parameters) {
		HttpResponse response;
		Configuration configuration = ConfigurationFactory.getConfiguration();
		Log.d("Melvador", "Sending device association for: "+configuration.getApplicationClientKey());
		HttpClient httpclient = DocumentBaseImpl.getHttpClient();
		
		String params = "?application_client_key="+configuration.getApplicationClientKey()+"&app_id="+configuration.getAppId();
		
		HttpPost httppost = new HttpPost(DocumentBaseImpl.getBaseURL()+DEVICE_TOKENS_PATH+"/associate"+Settings.DEFAULT_FORMAT+params);
		
		try {
			// A null key or username is sent as the literal string "null", so both headers are
			// always present.
			httppost.setHeader("APH_API_KEY", (configuration.getApiKey() == null) ? "null" : configuration.getApiKey());
			httppost.setHeader("APH_USERNAME", (configuration.getUsername() == null) ? "null" : configuration.getUsername());
	        
			if(parameters != null && parameters.size() > 0) {
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        
		        Set<String> keys = parameters.keySet();
		        
		        for(String key : keys) {
		        	nameValuePairs.add(new BasicNameValuePair(key, parameters.get(key)));
		        }
		        
		        // This constructor can throw UnsupportedEncodingException, an IOException, which
		        // the catch below handles.
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
	        response = httpclient.execute(httppost);
	        Log.i("Melvador",response.getStatusLine().toString());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same request shape as associateDevice, but posted to the disassociate sub-path and never
	 * with a body.
	 */
	public static void disassociateDevice() {
		HttpResponse response;
		Configuration configuration = ConfigurationFactory.getConfiguration();
		Log.d("Melvador", "Sending device disassociation for: "+configuration.getApplicationClientKey());
		HttpClient httpclient = DocumentBaseImpl.getHttpClient();
	
		String params = "?application_client_key="+configuration.getApplicationClientKey()+"&app_id="+configuration.getAppId();
		
		HttpPost httppost = new HttpPost(DocumentBaseImpl.getBaseURL()+DEVICE_TOKENS_PATH+"/disassociate"+Settings.DEFAULT_FORMAT+params);
		
		try {
			httppost.setHeader("APH_API_KEY", (configuration.getApiKey() == null) ? "null" : configuration.getApiKey());
			httppost.setHeader("APH_USERNAME", (configuration.getUsername() == null) ? "null" : configuration.getUsername());
			
	        response = httpclient.execute(httppost);
	        Log.i("Melvador",response.getStatusLine().toString());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null or empty ids are only logged. Otherwise a gcm-flagged token carrying the id is saved,
	 * the id is stored under gcmRegistrationId in the default preferences, and the GCM library's
	 * server flag is set. Those last two steps run whatever save returned.
	 */
	public static void registerDeviceForGCM(Context context, String registrationId) {
		if(registrationId != null && registrationId.length() > 0) {
			 Log.d("Melvador", "Sending registrationId to backend...");
             DeviceToken deviceToken = new DeviceToken();
             deviceToken.setApplicationClientKey(ConfigurationFactory.getConfiguration().getApplicationClientKey());
             deviceToken.setAppId(ConfigurationFactory.getConfiguration().getAppId());
             deviceToken.setRegistrationId(registrationId);
             deviceToken.setGcm(true);
             deviceToken.save();
            
            // Put the registrationId into SharedPreferences for later usage!
 			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
 		    
 			SharedPreferences.Editor editor = settings.edit();
 			editor.putString("gcmRegistrationId", registrationId);
 			editor.commit();
            
            GCMRegistrar.setRegisteredOnServer(context, true);
		} else {
			 Log.d("Melvador", "No registrationId!");
		}
	}
	
	/**
	 * Saves a gcm-flagged token whose registration id is the empty string. Because toJson skips
	 * only null, registration_id is sent as "" rather than left out. It then removes the stored id
	 * and clears the server flag. Null or empty ids do nothing.
	 */
	public static void unregisterDeviceFromGCM(Context context, String registrationId) {
		if(registrationId != null && registrationId.length() > 0) {
			 Log.d("Melvador", "Unregistering device registrationId from backend...");
             DeviceToken deviceToken = new DeviceToken();
             deviceToken.setApplicationClientKey(ConfigurationFactory.getConfiguration().getApplicationClientKey());
             deviceToken.setAppId(ConfigurationFactory.getConfiguration().getAppId());
             deviceToken.setRegistrationId("");
             deviceToken.setGcm(true);
             deviceToken.save();
            
            // Clear the registrationId from SharedPreferences
 			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
 		    
 			SharedPreferences.Editor editor = settings.edit();
 			editor.remove("gcmRegistrationId");
 			editor.commit();
            
            GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}
	
	public static void sendDeviceSdkUpdate() {
		HttpResponse response;
		Configuration configuration = ConfigurationFactory.getConfiguration();
		HttpClient httpclient = DocumentBaseImpl.getHttpClient();
		try {
			// SDK_INT is read by reflection. It is a static field, so the Build.VERSION instance
			// passed to get is ignored. For SDK 21 the query ends in "&sdk=21".
			Class<?> cls = Class.forName("android.os.Build$VERSION"); 
			String sdk_int = "SDK_INT"; 
			Field fld = cls.getField(sdk_int);
			Object ret = fld.get(new Build.VERSION());
			int sdk = (Integer)ret;
	        String params = "?application_client_key="+configuration.getApplicationClientKey()+"&app_id="+configuration.getAppId()+"&sdk="+sdk;
			HttpPost httppost = new HttpPost(DocumentBaseImpl.getBaseURL()+DEVICE_TOKENS_PATH+"/device_sdk_update"+Settings.DEFAULT_FORMAT+params);
			
			try {
				httppost.setHeader("APH_API_KEY", (configuration.getApiKey() == null) ? "null" : configuration.getApiKey());
				httppost.setHeader("APH_USERNAME", (configuration.getUsername() == null) ? "null" : configuration.getUsername());
		       
		        response = httpclient.execute(httppost);
		        Log.i("Melvador",response.getStatusLine().toString());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Optional fields are omitted when null, and sdk when 0. user_locale is always put, but
	 * org.json's put with a null value removes the key, so a null locale is absent too. gcm and
	 * active, which is always true, are always present. A JSONException is printed, and whatever
	 * had been put so far is returned.
	 */
	private JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("app_id", getAppId());
			json.put("application_client_key", getApplicationClientKey());
			json.put("client_type", getClientType());
			json.put("dev_token_bytes", getDevTokenBytes());
			
			if(getDeviceManufacturer() != null)
				json.put("device_manufacturer", getDeviceManufacturer());
			
			if(getDeviceModel() != null)
				json.put("device_model", getDeviceModel());
			
			if(getDeviceProduct() != null)
				json.put("device_product", getDeviceProduct());
			
			if(getSdk() != 0 )
				json.put("sdk", getSdk());
			
			if(getRegistrationId() != null) 
				json.put("registration_id", getRegistrationId());
			
			if(getDeviceDevelopmentLabel() != null) 
				json.put("device_development_label", getDeviceDevelopmentLabel());
			
			json.put("user_locale", getUserLocale());
			
			json.put("gcm", getGcm());
			json.put("active", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}

	public String getApplicationClientKey() {
		return applicationClientKey;
	}

	public void setApplicationClientKey(String applicationClientKey) {
		this.applicationClientKey = applicationClientKey;
	}

	public String getDevTokenBytes() {
		return devTokenBytes;
	}

	public void setDevTokenBytes(String devTokenBytes) {
		this.devTokenBytes = devTokenBytes;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceProduct() {
		return deviceProduct;
	}

	public void setDeviceProduct(String deviceProduct) {
		this.deviceProduct = deviceProduct;
	}

	public int getSdk() {
		return sdk;
	}

	public void setSdk(int sdk) {
		this.sdk = sdk;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	/**
	 * Null and empty differ: toJson leaves out null, but sends an empty string as registration_id.
	 */
	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public boolean getGcm() {
		return gcm;
	}

	public void setGcm(boolean gcm) {
		this.gcm = gcm;
	}

	public String getUserLocale() {
		return userLocale;
	}

	public void setUserLocale(String userLocale) {
		this.userLocale = userLocale;
	}

	public String getDeviceDevelopmentLabel() {
		return deviceDevelopmentLabel;
	}

	public void setDeviceDevelopmentLabel(String deviceDevelopmentLabel) {
		this.deviceDevelopmentLabel = deviceDevelopmentLabel;
	}
}
