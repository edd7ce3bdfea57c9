package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

/**
 * A company found by the business-registration search; isCheck marks the one picked.
 */
public class MoreCompanyListInfo implements Serializable {
	public String id;
	public String name;
	public boolean isCheck;
}
