/*
 * A user is stored as a document in the "users" datasource, with lookups by id or username and a
 * login that matches username and password together. Each setter writes both a field and the
 * document's value map. Each getter prefers the field and falls back to the map, so an instance
 * whose fields were never set still reads its stored values. gravatarUrl builds an avatar address
 * from an MD5 hash of the email.
 */
package com.melvador.core.webservice;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

public class User extends Document {

	private String username;

	private String password;

	private String firstname;

	private String lastname;

	private String email;

	public static Document findById(String id) {
		return User.findUserById(id);
	}

	public static User findUserById(String id) {
		return (User) Document.findById(id, new User());
	}

	public static User findByUsername(String username) {
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("datasource", "users");
		options.put("conditions[values.username]", username);
		List<DocumentBase> users = Document.findAllByOptions(options, User.class);
		// Returns null when the lookup yields null or no match, and the first user when there are
		// several.
		return (users != null && users.size() > 0) ? (User) users.get(0) : null;
	}

	public boolean exists() {
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("datasource", "users");
		options.put("conditions[values.username]", getUsername());
		List<DocumentBase> users = Document.findAllByOptions(options, User.class);
		// Only exactly one match counts, so both zero and duplicate usernames give false.
		return users.size() == 1;
	}
	
	public static User login(String username, String password) {
		User user = null;
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("datasource", "users");
		options.put("conditions[values.username]", username);
		options.put("conditions[values.password]", password);
		// With the limit of 1, any match gives a list of size one; with no match the method
		// returns null.
		options.put("limit", "1");
		List<DocumentBase> users = Document.findAllByOptions(options, User.class);
		if (users.size() == 1) {
			user = (User) users.get(0);
		}
		return user;
	}

	public static List<DocumentBase> findAll() {
		return Document.findAllByDataSource(User.class, "users");
	}

	public String getUsername() {
		// A field that was set to null falls back to the map, and the setter also stored null
		// there.
		return (username == null) ? (String) this.getValue("username")
				: username;
	}

	public void setUsername(String username) {
		this.username = username;
		this.setValue("username", username);
	}

	public String getPassword() {
		return (password == null) ? (String) this.getValue("password")
				: password;
	}

	public void setPassword(String password) {
		this.password = password;
		this.setValue("password", password);
	}

	public String getFirstname() {
		return (firstname == null) ? (String) this.getValue("firstname")
				: firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
		this.setValue("firstname", firstname);
	}

	public String getLastname() {
		return (lastname == null) ? (String) this.getValue("lastname")
				: lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
		this.setValue("lastname", lastname);
	}

	public String getEmail() {
		return (email == null) ? (String) this.getValue("email") : email;
	}

	public void setEmail(String email) {
		this.email = email;
		this.setValue("email", email);
	}

	@Override
	public boolean save() {
		return super.save("users");
	}

	/**
	 * Generates Gravatar url based on the user's email address.
	 * @param size
	 * @return
	 */
	public String gravatarUrl(int size) {
		String gravatarUrl = "";
		if (getEmail() != null) {
			// The email is hashed exactly as stored, without trimming or changing case. For size
			// 80 the URL ends in ".jpg?s=80"; with no email the result is "".
			gravatarUrl += "http://www.gravatar.com/avatar/"
					+ md5Hex(getEmail()) + ".jpg?s=" + size;
		}
		return gravatarUrl;
	}

	private String hex(byte[] array) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; ++i) {
			// Masking with 0xFF removes sign extension, and OR with 0x100 forces three hex digits,
			// so substring(1,3) gives two padded digits: 0x0A becomes "10a" and then "0a", and -1
			// becomes "1ff" and then "ff".
			sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
					.substring(1, 3));
		}
		return sb.toString();
	}

	private String md5Hex(String message) {
		String hex = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The text is encoded as CP1252 before hashing. If either exception is swallowed, hex
			// stays null, and string concatenation in gravatarUrl would insert "null".
			hex = hex(md.digest(message.getBytes("CP1252")));
		} catch (NoSuchAlgorithmException ignored) {
		} catch (UnsupportedEncodingException ignored) {
		}
		return hex;
	}

}
