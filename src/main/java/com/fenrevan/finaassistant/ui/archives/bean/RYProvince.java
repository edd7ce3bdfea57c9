package com.fenrevan.finaassistant.ui.archives.bean;

import java.util.List;

/**
 * A province of the address tree, with its cities.
 */
public class RYProvince {
	public String provinceName;
	public String provinceId;
	public List<RYCity> cities;
}
