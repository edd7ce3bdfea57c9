package com.fenrevan.finaassistant.ui.archives.bean;

/**
 * Reply of a network-platform signing save; Result is the record as the server now holds it.
 */
public class SignSavaResutl {
	private boolean Status;
	private String Message;
	private CompanySigningInfo Result;

	public boolean isStatus() {
		return Status;
	}

	public String getMessage() {
		return Message;
	}

	public CompanySigningInfo getResult() {
		return Result;
	}
}
