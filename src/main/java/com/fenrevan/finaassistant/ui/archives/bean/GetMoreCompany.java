/*
 * Serializable result of a company lookup that may ask for a captcha image and carries a task id
 * and a list of matching companies.
 */
package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GetMoreCompany  implements Serializable {
public boolean NeedCaptcha ;
public String Image;
public String TaskId;
public ArrayList<MoreCompanyListInfo> baseinfoList;
/**
 * Calls size() on baseinfoList, so the list must be non-null before printing.
 */
@Override
public String toString() {
	return "model [NeedCaptcha=" + NeedCaptcha + ", Image=" + Image
			+ ", TaskId=" + TaskId + ", baseinfoList.size()="
			+ baseinfoList.size() + "]";
}
}
