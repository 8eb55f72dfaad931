/*
 * Static helpers around the stored panelist code: reading it, building website page URLs that
 * carry it, and two SOAP calls to the panel service. getPanelist looks up the panelist by email
 * and stores the returned code in the preferences, where the page URL helpers read it. update
 * sends the device type. Both SOAP calls use the endpoint built from the configuration's SOAP host
 * and client key.
 */
package com.seltatec.android.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import de.velvilia.app.Constants;
import de.velvilia.app.RespondiApplication;

public class Panelist {

	/**
	 * The panelist code stored on registration or login, or null.
	 */
	public static String getPanelistCode(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString("panelist_code", null);
	}

	public static String getRewardsUrl(Context ctx, SharedPreferences sharedPreferences) {
		return getPageUrl(ctx, sharedPreferences, ConfigurationFactory.getConfiguration(ctx).getRewardsUri());
	}

	public static String getIntroUrl(Context ctx, SharedPreferences sharedPreferences) {
		return getPageUrl(ctx, sharedPreferences, ConfigurationFactory.getConfiguration(ctx).getIntroUri());
	}

	public static String getListHeaderUrl(Context ctx, SharedPreferences sharedPreferences) {
		return getPageUrl(ctx, sharedPreferences, ConfigurationFactory.getConfiguration(ctx).getListHeaderUri());
	}

	/**
	 * A page of the website for the logged in panelist, on the site of the device's language.
	 */
	private static String getPageUrl(Context ctx, SharedPreferences sharedPreferences, String uri) {
		// Defaults to an empty code, unlike getPanelistCode, so before login the URL still forms
		// with an empty panelist_code. Uri.encode escapes the code for the query string.
		String panelistCode = sharedPreferences.getString("panelist_code", "");
		// Example: host "H" and uri "/r" give H/r?chosen_site=<site>&panelist_code=<code>. The
		// host and uri are joined with no separator.
		return ConfigurationFactory.getConfiguration(ctx).getWebsiteHost() + uri + "?chosen_site="
				+ RespondiApplication.getSiteIdForLocale() + "&panelist_code=" + Uri.encode(panelistCode);
	}

	/**
	 * Loads the panelist code for the email and stores it.
	 * 
	 * @return whether the panelist was found
	 */
	public static boolean getPanelist(Context ctx, SharedPreferences sharedPreferences, String email) {
		RegistrationXmlParser parser = new RegistrationXmlParser(getSoapUrl(ctx));
		// The email is HTML-escaped so characters such as < and & keep the XML well formed.
		// String.valueOf turns a null email into the text "null".
		String soapRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://www.global-park.com/OPST/services\"><soapenv:Header/><soapenv:Body><ser:get_panelist_identifier><panelist_identifier_type>email</panelist_identifier_type><panelist_identifier_value>"
				+ TextUtils.htmlEncode(String.valueOf(email))
				+ "</panelist_identifier_value><panelist_identifier_return_type>panelist_code</panelist_identifier_return_type></ser:get_panelist_identifier></soapenv:Body></soapenv:Envelope>";
		Log.d(Constants.TAG, "SOAP Request: get_panelist_identifier");

		RegistrationResponse response = parser.parse(soapRequest);
		// A missing answer, or a fault, which sets only the error code, leaves the code empty.
		// Either case returns false and leaves the stored code untouched.
		if (response == null || TextUtils.isEmpty(response.getPanelistCode())) {
			return false;
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("panelist_code", response.getPanelistCode());
		// commit writes synchronously, so the code is in the preferences before true is returned
		// and the page URL helpers can read it at once.
		editor.commit();
		return true;
	}

	/**
	 * Tells the panel service which kind of device the panelist uses.
	 * 
	 * @return whether the service took the update
	 */
	public static boolean update(Context ctx, String email, boolean isTablet) {
		UpdatePanelistXmlParser parser = new UpdatePanelistXmlParser(getSoapUrl(ctx));
		// The same email escaping as in getPanelist. The device type is one of two fixed words
		// chosen by isTablet.
		String soapRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://www.global-park.com/OPST/services\"><soapenv:Header/><soapenv:Body><ser:update_panelist><panelist_identifier_type>email</panelist_identifier_type><panelist_identifier_value>"
				+ TextUtils.htmlEncode(String.valueOf(email))
				+ "</panelist_identifier_value><panelist_record> <panelist_record_field>  <internal_id>app_device</internal_id>  <value>"
				+ (isTablet ? "tablet" : "smartphone")
				+ "</value> </panelist_record_field></panelist_record></ser:update_panelist></soapenv:Body></soapenv:Envelope>";
		Log.d(Constants.TAG, "SOAP Request: update_panelist");
		return parser.parse(soapRequest);
	}

	/**
	 * Rebuilt on each call from the configuration, so getPanelist and update post to the same
	 * endpoint.
	 */
	private static String getSoapUrl(Context ctx) {
		Configuration configuration = ConfigurationFactory.getConfiguration(ctx);
		return configuration.getSoapHost() + "/ws_rpc.php?wsdl&client="
				+ configuration.getClientApiKey() + "&actor=panel_actions";
	}
}
