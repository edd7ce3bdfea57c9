package com.fenrevan.finaassistant.ui.archives.bean;

/**
 * Reply of an archive save or delete: Status tells success, Message the server's text.
 */
public class SavaResult {
	public boolean Status;
	public String Message;
}
