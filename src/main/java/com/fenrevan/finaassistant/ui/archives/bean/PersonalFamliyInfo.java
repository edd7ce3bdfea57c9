package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

/**
 * Family information of a person (table CreditFamilyInfo). The form reads these fields by the
 * names in R.array.ArchivesPersonalFamliyKey; the comments give the matching label.
 */
public class PersonalFamliyInfo implements Serializable {
	public String MarriageStatus;// 婚姻状况, 1-based index into R.array.MarriageInfo
	public String FamilySupportNumber;// 家庭供养人口
	public String ChildrenNumber;// 子女人数, item text of R.array.LivingNumber
	public String ChildrenEducation;// 子女教育情况, item text of R.array.educationInfo
	public String SpouseIDCard;// 配偶身份证号
	public String SpousePhone;// 配偶手机号
	public String SpousePhoneIsRealNameAuth;// 配偶手机号是否实名认证, "true"/"false"
}
