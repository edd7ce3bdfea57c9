package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

/**
 * A membership fee a company paid to a network platform.
 */
public class CompanyMemberFeeInfo implements Serializable {
	public String CustomerCompanyMemberFeeId;
	public String NetworkPlatformName;
	public String PaymentYear;
	public String MembershipFeeAmount;
}
