/*
 * Declares the contract collection results are typed by: an id, named values with a meta map, and
 * the Configuration that supplies app id and client key when a document is serialized.
 */
package com.melvador.core.webservice;

import com.melvador.core.configuration.Configuration;

import java.util.HashMap;

public interface DocumentBase
{
	public void setId(String id);
	public void setValue(String propertyName, Object valueObject) throws ValueUnsupportedException;
	public String[] getValuePropertyNames();
	public Object getValue(String propertyName);
	public HashMap<String, Object> getValues();
	public void setValues(HashMap<String, Object> values);
	public HashMap<String, Object> getMeta();
	public void setMeta(HashMap<String, Object> values);
	public Configuration getConfiguration();
}
