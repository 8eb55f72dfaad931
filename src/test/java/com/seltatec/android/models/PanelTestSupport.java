package com.seltatec.android.models;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import support.TestServer;

/** The replacement server; the framework's configuration is the one the app's start set up. */
final class PanelTestSupport {

	private PanelTestSupport() {}

	static Context start() {
		TestServer.url();
		return RuntimeEnvironment.getApplication();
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
