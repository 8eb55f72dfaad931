/*
 * Wraps a Properties object and reads the key for a setting on every call, with no caching and no
 * defaults. String getters return null for a missing key. The boolean getters parse the text, so a
 * missing key or anything other than "true" (case ignored) reads as false.
 */
package com.seltatec.android.models;

import java.util.Properties;

/**
 * The app's settings, as read from assets/app_settings.properties.
 */
public class Configuration {
	private Properties settings;

	public Configuration(Properties settings) {
		this.settings = settings;
	}

	/**
	 * Boolean.parseBoolean gives false for null, "yes" or "1", and true for "TRUE".
	 */
	public boolean isDevelopment() {
		return Boolean.parseBoolean(settings.getProperty("development"));
	}

	public String getTestAccountEmail() {
		return settings.getProperty("test_account_email");
	}

	public String getTestAccountPassword() {
		return settings.getProperty("test_account_password");
	}

	/**
	 * Panelist.getPageUrl joins this host directly to a page URI, adding no separator, so the
	 * slash has to come from one of the two values.
	 */
	public String getWebsiteHost() {
		return settings.getProperty("website_host");
	}

	public String getForgottenPasswordUri() {
		return settings.getProperty("forgotten_password_uri");
	}

	public String getTermsUri() {
		return settings.getProperty("terms_uri");
	}

	public String getScoreUri() {
		return settings.getProperty("score_uri");
	}

	public String getSettingsUri() {
		return settings.getProperty("settings_uri");
	}

	public String getRulesUri() {
		return settings.getProperty("rules_uri");
	}

	public String getFaqUri() {
		return settings.getProperty("faq_uri");
	}

	public String getPrivacyUri() {
		return settings.getProperty("privacy_uri");
	}

	public String getContactUri() {
		return settings.getProperty("contact_uri");
	}

	public String getImprintUri() {
		return settings.getProperty("imprint_uri");
	}

	public String getImageFileUploadUri() {
		return settings.getProperty("image_file_upload_uri");
	}

	public String getRewardsUri() {
		return settings.getProperty("rewards_uri");
	}

	public String getIntroUri() {
		return settings.getProperty("intro_uri");
	}

	public String getListHeaderUri() {
		return settings.getProperty("list_header_uri");
	}

	/**
	 * Panelist appends the service path and query to this host to form the SOAP endpoint.
	 */
	public String getSoapHost() {
		return settings.getProperty("soap_host");
	}

	public String getClientApiKey() {
		return settings.getProperty("client_api_key");
	}

	/**
	 * Integer.parseInt throws NumberFormatException when reg_code is missing or not a whole
	 * number, such as "12a". "0042" gives 42.
	 */
	public int getRegCode() {
		return Integer.parseInt(settings.getProperty("reg_code"));
	}

	public String getRssFeedUrl() {
		return settings.getProperty("rss_feed_url");
	}

	public boolean isUseTracking() {
		return Boolean.parseBoolean(settings.getProperty("use_tracking"));
	}

	public String getAppName() {
		return settings.getProperty("app_name");
	}

	public String getAppVersion() {
		return settings.getProperty("app_version");
	}
}
