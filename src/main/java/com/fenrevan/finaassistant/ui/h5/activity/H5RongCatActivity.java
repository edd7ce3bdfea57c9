/*
 * Opens the web page for one of three credit-quota checks, and records the kind of check and the
 * user id in static fields exposed by static getters. Each start method reads USERID from the
 * UserInfo preferences, which is empty if absent. It then sets rongCatType to the value of one
 * RONG_CAT_CORE constant and opens this activity at a page path. The fields keep the last caller's
 * values until another start method runs.
 */
package com.fenrevan.finaassistant.ui.h5.activity;

import android.content.Context;

import com.fenrevan.finaassistant.common.DCloudWebActivity;
import com.fenrevan.finaassistant.utils.H5Utils;

public class H5RongCatActivity extends DCloudWebActivity {

	public static final int RONG_CAT_CORE_Z = 3;
	public static final int RONG_CAT_CORE_COMPANY = 4;
	public static final int RONG_CAT_CORE_M_T = 5;

	private static String customerPersonInfoId;
	private static int rongCatType;

	public static String getCustomerPersonInfoId() {
		return customerPersonInfoId;
	}

	public static int getRongCatType() {
		return rongCatType;
	}

	/**
	 * 个人征信核额
	 */
	public void startCoreZH5(Context ct) {
		customerPersonInfoId = ct.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("USERID", "");
		rongCatType = 3;
		H5Utils.startH5(ct, false, "", "RongCat/CustomerCreditCoreData", H5RongCatActivity.class);
	}

	/**
	 * 纯贷核额
	 */
	public void startCoreZTH5(Context ct) {
		customerPersonInfoId = ct.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("USERID", "");
		rongCatType = 5;
		H5Utils.startH5(ct, false, "", "RongCat/CustomerCreditCoreData", H5RongCatActivity.class);
	}

	/**
	 * 公司征信核额
	 */
	public void startCoreQH5(Context ct) {
		customerPersonInfoId = ct.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("USERID", "");
		rongCatType = 4;
		// The company check opens a company-selection page instead of the customer data page used
		// by the other two checks.
		H5Utils.startH5(ct, false, "", "RongCat/SelectCompany", H5RongCatActivity.class);
	}

}
