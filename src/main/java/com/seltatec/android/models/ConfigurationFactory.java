/*
 * Loads the settings file from the app's assets on the first request and hands the same
 * Configuration to every later caller. The method is synchronized, so concurrent first calls load
 * the file only once.
 */
package com.seltatec.android.models;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's settings file once and keeps the Configuration for the process.
 */
public final class ConfigurationFactory {
	public static final String SETTINGS_FILE = "app_settings.properties";

	private static Configuration configuration = null;

	private ConfigurationFactory() {}

	public static synchronized Configuration getConfiguration(Context context) {
		if (configuration == null) {
			Properties settings = new Properties();
			try {
				InputStream in = context.getAssets().open(SETTINGS_FILE);
				try {
					settings.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// A missing or unreadable file becomes an unchecked exception. The field stays
				// null, so the next call tries to load the file again.
				throw new IllegalStateException("Settings file " + SETTINGS_FILE + " missing", e);
			}
			configuration = new Configuration(settings);
		}
		return configuration;
	}
}
