package com.fenrevan.finaassistant.ui.archives.bean;

/**
 * Reply of a corporate tax save; Result is the saved record.
 */
public class GetCorporateTax {
	public CorporateTax Result;
}
