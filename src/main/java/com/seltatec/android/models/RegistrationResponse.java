package com.seltatec.android.models;

/**
 * The panel service's answer naming a panelist: its code, or the error code of a SOAP fault.
 */
public class RegistrationResponse {
	private String panelistCode;
	private String errorCode;

	public String getPanelistCode() {
		return panelistCode;
	}

	public void setPanelistCode(String panelistCode) {
		this.panelistCode = panelistCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
