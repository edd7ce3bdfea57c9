package com.fenrevan.finaassistant.ui.archives.bean;

/**
 * An occupation of the server's occupation list.
 */
public class Occupation {
	public String OccupationId;
	public String OccupationName;
}
