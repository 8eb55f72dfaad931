/*
 * Holds a panelist's registration details and provides static helpers that manage the login
 * session kept in SharedPreferences. That session lives under the keys user_email, user_password
 * (encrypted by SimpleCrypto with the email as key), panelist_code and the device_assoc flag.
 * isValidPanelistLogin checks credentials through UserXmlParser and writes or clears these keys,
 * and reloadSession decrypts the stored password and replays that login. sessionNeedsReload and
 * getAppUser only read the keys, while logout clears them and undoes the device association.
 * addNewPanelist sends this instance's fields to the registration operation.
 */
package com.seltatec.android.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.melvador.core.services.DeviceToken;
import com.seltatec.android.utils.SimpleCrypto;

import de.velvilia.app.Constants;
import de.velvilia.app.RespondiApplication;

import java.net.UnknownHostException;
import java.util.HashMap;

public class User {
	private String email;
	private String password;
	private String firstname;
	private String lastname;
	private int status;
	private int regCode;

	/**
	 * Check if valid panelist login and store the session on success.
	 * 
	 * @param ctx
	 * @param sharedPreferences
	 * @param loginType
	 * @param userEmail
	 * @param password
	 * @param loadPanelistCode whether the panelist data is loaded afterwards
	 * @return whether the login is valid
	 */
	public static boolean isValidPanelistLogin(Context ctx, SharedPreferences sharedPreferences, String loginType, String userEmail, String password, boolean loadPanelistCode) {
		// Starts as the login answer and, when loadPanelistCode is set, is replaced by the
		// panelist-data result, so true then means both steps succeeded.
		boolean result = false;

		// Check if device assoc was ever done
		boolean deviceAssoc = sharedPreferences.getBoolean("device_assoc",
				false);

		// The email is stored whatever the outcome, and every edit made here is written by the
		// single commit at the end.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("user_email", userEmail);

		// SOAP request
		Configuration configuration = ConfigurationFactory
				.getConfiguration(ctx);
		String url = configuration.getSoapHost() + "/ws_rpc.php?wsdl&client="
				+ configuration.getClientApiKey() + "&actor=panel_actions";

		UserXmlParser userXmlParser = new UserXmlParser(url);
		// Each credential passes through String.valueOf and HTML encoding, so a null is sent as
		// the text null and markup characters cannot break the envelope.
		String soapRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://www.global-park.com/OPST/services\"><soapenv:Header/><soapenv:Body><ser:is_valid_panelist_login><login_type>"
				+ TextUtils.htmlEncode(String.valueOf(loginType))
				+ "</login_type><login_value1>"
				+ TextUtils.htmlEncode(String.valueOf(userEmail))
				+ "</login_value1><login_value2>"
				+ TextUtils.htmlEncode(String.valueOf(password))
				+ "</login_value2></ser:is_valid_panelist_login></soapenv:Body></soapenv:Envelope>";
		// The request body holds the plain password, so only the operation name is logged.
		Log.d(Constants.TAG, "SOAP Request: is_valid_panelist_login");

		// Request web service
		try {
			// UserXmlParser returns false for a rejected login or a protocol error, and throws a
			// RuntimeException on an I/O failure or an unparsable reply.
			result = userXmlParser.parse(soapRequest);

			// Check result of login
			if (result) {
				// Set encrypted password
				try {
					// The email is the key, so the stored password can only be decrypted with the
					// same email, as reloadSession and getAppUser do. If encryption fails the
					// login still counts as valid and user_password is simply not updated.
					String encryptedPassword = SimpleCrypto.encrypt(userEmail,
							password);

					editor.putString("user_password", encryptedPassword);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The flag is set after the call and cleared again by logout, so association
				// happens on the first successful login after each logout.
				if (deviceAssoc == false) {
					final HashMap<String, String> options = new HashMap<String, String>();
					options.put("email", userEmail);
					DeviceToken.associateDevice(options);
					editor.putBoolean("device_assoc", true);
				}

				// Load panelist data
				if (loadPanelistCode) {
					// With loadPanelistCode false, as reloadSession passes it, the login answer
					// alone decides the result.
					result = Panelist.getPanelist(ctx, sharedPreferences,
							userEmail);
				}
			} else {
				// A rejected login drops the stored password, so sessionNeedsReload, reloadSession
				// and getAppUser stop treating the user as logged in.
				editor.remove("user_password");
			}
		} catch (final RuntimeException e) {
			// The result keeps whatever was set before the throw, false if the parser itself
			// threw, and the stored password is left in place.
			Log.d(Constants.TAG, "SOAP Call failed: " + e.getMessage());
		}

		// commit writes synchronously and also persists the email when the call failed.
		editor.commit();
		return result;
	}

	/**
	 * Reloads panelists session
	 * 
	 * @param sharedPreferences
	 * @return
	 */
	public static boolean reloadSession(Context ctx,
			SharedPreferences sharedPreferences) {
		// Stays false when either key is missing, which is the state after logout or a rejected
		// login.
		boolean result = false;

		String userEmail = sharedPreferences.getString("user_email", null);
		String userPassword = sharedPreferences.getString("user_password", null);

		if (userEmail != null && userPassword != null) {
			// Decrypt password
			try {
				String decryptedPassword = SimpleCrypto.decrypt(userEmail,
						userPassword);

				// Replays the login with an auto-detected login type and without loading panelist
				// data; that method handles RuntimeExceptions itself, so this catch mainly sees
				// decryption errors.
				result = isValidPanelistLogin(ctx, sharedPreferences,
						"login_type_auto_detect", userEmail,
						decryptedPassword, false);
			} catch (Exception e) {
				e.printStackTrace();

				// Keep the session when offline
				if (e instanceof UnknownHostException) {
					result = true;
				} else {
					// Any other failure, such as a password that no longer decrypts with this
					// email, invalidates the session and removes the stored password so it is not
					// tried again.
					result = false;

					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.remove("user_password");
					editor.commit();
				}
			}
		}

		return result;
	}
	
	/**
	 * Check if Session needs a reload e.g. autologin
	 * 
	 * @param sharedPreferences
	 * @return
	 */
	public static boolean sessionNeedsReload(SharedPreferences sharedPreferences) {
		boolean needsReload = false;
		
		String userEmail = sharedPreferences.getString("user_email", null);
		String userPassword = sharedPreferences.getString("user_password", null);
		String userPanelistCode = sharedPreferences.getString("panelist_code", null);
		
		// All three keys must be present; none of the helpers here writes panelist_code, so a
		// login alone does not make this true.
		if(userEmail != null && userPassword != null && userPanelistCode != null) {
			needsReload = true;
		}
		
		return needsReload;
	}

	/**
	 * Log out
	 * 
	 * @param sharedPreferences
	 */
	public static void logout(SharedPreferences sharedPreferences) {
		// The flag is cleared even when disassociateDevice throws, so the next login associates
		// the device again.
		boolean deviceAssoc = sharedPreferences.getBoolean("device_assoc",
				false);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (deviceAssoc) {
			editor.putBoolean("device_assoc", false);
			try {
				DeviceToken.disassociateDevice();
			} catch (RuntimeException e) {
			}
		}

		// Removing these keys makes sessionNeedsReload and reloadSession return false and
		// getAppUser return null.
		editor.remove("user_email");
		editor.remove("user_password");
		editor.remove("panelist_code");

		editor.commit();
	}

	/**
	 * Return current logged in user.
	 * 
	 * @param sharedPreferences
	 * @return
	 */
	public static User getAppUser(SharedPreferences sharedPreferences) throws Exception {
		// Null when no session is stored; otherwise the password is decrypted with the email as
		// key, and a decryption failure reaches the caller as the declared Exception.
		User user = null;

		String userEmail = sharedPreferences.getString("user_email", null);
		String userPassword = sharedPreferences.getString("user_password", null);
		
		if(userEmail != null && userPassword != null) {
			user = new User();
			user.setEmail(userEmail);
			user.setPassword(SimpleCrypto.decrypt(userEmail, userPassword));
		}

		return user;
	}	
	
	/**
	 * Adds a new panelist via the web service
	 * 
	 * @param ctx
	 * @return
	 */
	public RegistrationResponse addNewPanelist(Context ctx) {
		// SOAP request
		Configuration configuration = ConfigurationFactory
				.getConfiguration(ctx);
		String url = configuration.getSoapHost() + "/ws_rpc.php?wsdl&client="
				+ configuration.getClientApiKey() + "&actor=panel_actions";

		// Stays null when the call throws a RuntimeException, so callers must check for null
		// before reading it.
		RegistrationResponse response = null;

		// Create SOAP request
		RegistrationXmlParser registrationXmlParser = new RegistrationXmlParser(
				url);
		// Fields go as pairs of internal id and value; the text fields are HTML encoded, while
		// status, reg code and the site id from RespondiApplication.getSiteIdForLocale are
		// inserted as they are, and the service is asked to return the panelist code.
		String soapRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://www.global-park.com/OPST/services\"><soapenv:Header/><soapenv:Body><ser:add_new_panelist><panelist_record> <panelist_record_field>  <internal_id>u_firstname</internal_id>  <value>"
				+ TextUtils.htmlEncode(String.valueOf(this.getFirstname()))
				+ "</value> </panelist_record_field> <panelist_record_field>  <internal_id>u_name</internal_id>  <value>"
				+ TextUtils.htmlEncode(String.valueOf(this.getLastname()))
				+ "</value> </panelist_record_field> <panelist_record_field>  <internal_id>u_email</internal_id>  <value>"
				+ TextUtils.htmlEncode(String.valueOf(this.getEmail()))
				+ "</value> </panelist_record_field> <panelist_record_field>  <internal_id>u_passwd</internal_id>  <value>"
				+ TextUtils.htmlEncode(String.valueOf(this.getPassword()))
				+ "</value> </panelist_record_field> <panelist_record_field>  <internal_id>pstatus</internal_id>  <value>"
				+ this.getStatus()
				+ "</value> </panelist_record_field> <panelist_record_field>  <internal_id>reg_code</internal_id>  <value>"
				+ this.getRegCode()
				+ "</value> </panelist_record_field> <panelist_record_field>  <internal_id>site_id</internal_id>  <value>"
				+ RespondiApplication.getSiteIdForLocale()
				+ "</value> </panelist_record_field></panelist_record><panelist_identifier_return_type>panelist_code</panelist_identifier_return_type></ser:add_new_panelist></soapenv:Body></soapenv:Envelope>";
		Log.d(Constants.TAG, "SOAP Request: add_new_panelist");

		// Request web service
		try {
			response = registrationXmlParser.parse(soapRequest);
		} catch (final RuntimeException e) {
			Log.d(Constants.TAG, "SOAP Call failed: " + e.getMessage());
		}

		return response;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRegCode() {
		return regCode;
	}

	public void setRegCode(int regCode) {
		this.regCode = regCode;
	}
}
