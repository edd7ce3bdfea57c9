package com.fenrevan.finaassistant.ui.archives.bean;

/**
 * Reply of an emergency-contact save; Result carries the contact's server id.
 */
public class ContactResult {
	public boolean Status;
	public String Message;
	public Result Result;

	public static class Result {
		public String CustomerLinkmanId;
	}
}
