package com.fenrevan.finaassistant.ui.archives.bean;

/**
 * One entry of the reply to a house co-owner save; Result is the saved owner.
 */
public class SaveOwer {
	public boolean Status;
	public String Message;
	public Ower Result;
}
