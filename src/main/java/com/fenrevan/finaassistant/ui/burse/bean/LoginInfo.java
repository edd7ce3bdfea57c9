/*
 * Holds a status flag, message, string Result and status code, and toString prints all four in one
 * line.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class LoginInfo implements Serializable {
	public boolean Status;
	public String Message;
	public String Result;
	public String StatusCode;
	@Override
	public String toString() {
		return "LoginInfo [Status=" + Status + ", Message=" + Message
				+ ", Result=" + Result + ", StatusCode=" + StatusCode + "]";
	}

	
}
