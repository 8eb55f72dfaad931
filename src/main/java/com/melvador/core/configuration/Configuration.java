/*
 * Builds the framework's settings object through setupApp, which checks the required inputs,
 * copies them and reads or creates the persistent client key. The host and tracking setters fill
 * in the rest afterwards. The web service code reads these getters on every request, so the stage
 * and hosts kept here decide where requests go.
 */
package com.melvador.core.configuration;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The framework's settings for one app: who calls the web service, on which stage and host. The
 * application client key is made once and kept in the preferences under "application_config_key".
 */
public class Configuration {

	private String username;
	private String appId;
	private String stage;
	private String apiKey;
	/**
	 * Read from the preferences on setup. After the first run it is a stored UUID string, so every
	 * later setupApp call on this device gets the same key.
	 */
	private String applicationClientKey;
	/**
	 * When left null, DocumentBaseImpl.getBaseURL falls back to its built-in development host.
	 */
	private String developmentHost;
	private String productionHost;
	private String productionTrackingHost;
	private String trackingUrl;

	/**
	 * Throws when settings, appId or stage is null. Username and apiKey may be null, and the
	 * request headers then send the text "null".
	 */
	public static Configuration setupApp(SharedPreferences settings, String username, String appId, String stage, String apiKey) throws ConfigurationException {
		if(settings == null || appId == null || stage == null) {
			throw new ConfigurationException();
		}
		
		Configuration configuration = new Configuration();
		configuration.username = username;
		configuration.appId = appId;
		configuration.stage = stage;
		configuration.apiKey = apiKey;
		configuration.applicationClientKey = settings.getString("application_config_key", "");
		
		// An empty string is the getString default, so a missing key, or one stored empty, gets a
		// fresh random UUID. commit writes it synchronously before setupApp returns.
		if(configuration.applicationClientKey.equals("")) {
			configuration.applicationClientKey = UUID.randomUUID().toString();
			settings.edit().putString("application_config_key", configuration.applicationClientKey).commit();
		}
		
		return configuration;
	}

	public String getApplicationClientKey() {
		return applicationClientKey;
	}

	public String getAppId() {
		return appId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getUsername() {
		return username;
	}

	public String getStage() {
		return stage;
	}

	public String getDevelopmentHost() {
		return developmentHost;
	}

	public void setDevelopmentHost(String developmentHost) {
		this.developmentHost = developmentHost;
	}

	public String getProductionHost() {
		return productionHost;
	}

	public void setProductionHost(String productionHost) {
		this.productionHost = productionHost;
	}

	public void setProductionTrackingHost(String productionTrackingHost) {
		this.productionTrackingHost = productionTrackingHost;
	}

	public void setTrackingUrl(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}
}
