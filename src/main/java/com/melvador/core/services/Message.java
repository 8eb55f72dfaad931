/*
 * Maps backend message JSON objects, each with id, application_client_key and message fields, onto
 * Message instances. It uses the inherited getOne and getAll lookups under MESSAGES_PATH.
 */
package com.melvador.core.services;

import com.melvador.core.webservice.DocumentBaseImpl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message extends DocumentBaseImpl {

	protected static String MESSAGES_PATH = "/messages";
	
	private String applicationClientKey;
	private String id;
	private String message;

	
	/**
	 * Returns null when the lookup yields nothing or the JSON lacks a required field, because the
	 * JSONException is swallowed.
	 */
	public static Message findById(String id) {
		Message message = null;
		JSONObject json;
		try {
			// Get the JSON
			json = getOne(MESSAGES_PATH+"/", id);
			// if we got something mapp it...
			if(json != null) {
				message = fromJSON(json);
			}
		} catch (JSONException e) {
			
		}
		return message;
	}

	public static ArrayList<Message> findAll() {
		ArrayList<Message> messages = new ArrayList<Message>();

		JSONArray array;
		try {
			array = getAll(Message.MESSAGES_PATH, null);
			// if we got something mapp it...
			if(array != null) {
				for(int i = 0; i < array.length(); i++) {
					messages.add(fromJSON(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			// One bad element discards the messages already mapped, so the result is all or
			// nothing. The method never returns null.
			messages = new ArrayList<Message>();
		}
		
		return messages;
	}
	
	/**
	 * getString throws JSONException when any of the three keys is missing, and that exception
	 * goes to the caller.
	 */
	protected static Message fromJSON(JSONObject json) throws JSONException {
		Message message = new Message();
		message.setId(json.getString("id"));
		message.setApplicationClientKey(json.getString("application_client_key"));
		message.setMessage(json.getString("message"));
		
		return message;
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}
	public String getApplicationClientKey() {
		return applicationClientKey;
	}

	public void setApplicationClientKey(String applicationClientKey) {
		this.applicationClientKey = applicationClientKey;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
