package com.fenrevan.finaassistant.ui.archives.bean;

import java.util.List;

/**
 * The co-owners of a house.
 */
public class HouseOwer {
	public List<Ower> Result;
}
