package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

/**
 * Registered and office addresses of a company (table CreditCompanyOfficeInfo). The form reads
 * these fields by the names in R.array.ArchivesCompanyOfficeInfoKey, in this order: each
 * Province/City/DistrictCounty triple shows as one address row. The comments give the label.
 */
public class CompanyOfficeInfo implements Serializable {
	public String BusinessLicenseProvince;// 营业执照注册地址 (PCC)
	public String BusinessLicenseCity;
	public String BusinessLicenseDistrictCounty;
	public String BusinessLicenseAddress;// 营业执照详细地址
	public String BusinessLicenseZipCode;// 注册地邮编
	public String IsSameOfficeAndRegistrationAddress;// 办公地址与注册地址是否相同, "true"/"false"
	public String OfficeProvince;// 办公地址 (PCC)
	public String OfficeCity;
	public String OfficeDistrictCounty;
	public String OfficeAddress;// 办公详细地址
	public String OfficeAddressType;// 办公场所类型, item text of R.array.OfficeType
	public String OfficeArea;// 办公面积
	public String OfficeZipCode;// 办公地邮编
	public String OfficeLandlordPhone;// 房东电话
	public String OfficePropertyPhone;// 物业电话
	public String IsAnyOtherOffice;// 有无其他经营场所, "true"/"false"
	public String OtherOfficeProvince;// 其他经营场所地址 (PCC)
	public String OtherOfficeCity;
	public String OtherOfficeDistrictCounty;
	public String OtherOfficeAddress;// 其他经营场所详细地址
	public String OtherOfficeAddressType;// 其他经营场所类型, item text of R.array.OfficeType
	public String OtherPlaceOfBusinessCategory;// 其他经营场所性质, item text of R.array.HousingSituation
}
