package com.fenrevan.finaassistant.ui.archives.bean;

/**
 * A county (district) of the address tree.
 */
public class RYCounty {
	public String countyCName;
	public String countyId;
}
