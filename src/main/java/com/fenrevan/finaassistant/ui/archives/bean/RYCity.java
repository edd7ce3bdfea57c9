package com.fenrevan.finaassistant.ui.archives.bean;

import java.util.List;

/**
 * A city of the address tree, with its counties.
 */
public class RYCity {
	public String cityName;
	public String cityId;
	public List<RYCounty> counties;
}
