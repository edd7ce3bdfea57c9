package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

/**
 * An honour or qualification certificate of a company.
 */
public class CompanyQualificationsInfo implements Serializable {
	public String CustomerCompanyQualificationsInfoId;
	public String CertificateName;
	public String CertificateCode;
	public String Authority;
	public String IssueDate;
	public String ExpirationDate;
	public String Remark;
}
