/*
 * Checked exception that adds nothing to Exception except a fixed serial version id.
 */
package com.melvador.core.webservice;

public class ValueUnsupportedException extends Exception {

	/** SerialVersionUID */
	private static final long serialVersionUID = -4289680180771147138L;

}
