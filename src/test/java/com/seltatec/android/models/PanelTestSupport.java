package com.seltatec.android.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import support.TestServer;

/** The replacement server and the framework's configuration, as the app's start sets it up. */
final class PanelTestSupport {

	private PanelTestSupport() {}

	static Context start() {
		TestServer.url();
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Configuration settings = ConfigurationFactory.getConfiguration(context);
		com.melvador.core.configuration.ConfigurationFactory.newConfiguration(preferences, settings.getFrameworkUsername(),
				settings.getFrameworkAppId(), settings.getFrameworkStage(), settings.getFrameworkApiKey(),
				settings.getFrameworkDevelopmentHost(), null, null);
		return context;
	}

	static User newUser(String email, String password) {
		User user = new User();
		user.setFirstname("Anna");
		user.setLastname("Berg");
		user.setEmail(email);
		user.setPassword(password);
		user.setStatus(1);
		user.setRegCode(100);
		return user;
	}
}
