package com.melvador.core.configuration;

public class Settings {
	/**
	 * Request and Cache settings constants
	 */
	
	public static String DEFAULT_FORMAT = ".json";
}
