package com.melvador.core.webservice;

/**
 * A crash report that ErrorCatcher fills; saving it sends it to the "exception_items" datasource.
 */
public class ExceptionItem extends Document {

	@Override
	public boolean save() {
		return save("exception_items");
	}
}
