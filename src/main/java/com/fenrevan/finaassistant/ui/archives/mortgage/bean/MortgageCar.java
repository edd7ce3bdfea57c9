package com.fenrevan.finaassistant.ui.archives.mortgage.bean;

import java.io.Serializable;

/**
 * Mortgageable car record. Dates, amounts and yes/no flags are all strings, so parse them before
 * computing.
 */
public class MortgageCar implements Serializable{
	public String OwnerName;			//所有人
	public String OwnerCertificateType;	//所有人证件类型
	public String OwnerCertificateNo;	//所有人证件号码
	public String Brand;				//品牌
	public String Model;				//型号
	public String VINNo;				//车架号
	public String EngineNo;				//发动机
	public String ManufactureDate;		//出厂日期
	public String FirstLicenseVechicleDate;//初登日期
	public String IsOnBusiness;			//是否营运
	public String RegisterDate;			//上牌日期
	public String LicesencePlateNo;		//牌照号
	public String DrivenDistance;		//行驶距离
	public String SeatAmountType;		//座位数
	public String IsUnPaiedOffCredit;	//是否有未结清的信用
	public String UnPaiedOffMoney;		//未结清的信用金额
	public String AnnualCheckExpirationDate;//年检到期时间
	public String Comment;				//备注
	public String CreditApplicationId;		//授信申请ID
	public String CreditMortgageCarId;		//可抵押车辆ID
	public String CustomerPersonInfoId;	//客户ID
	
	/**
	 * A primitive, so a new instance starts unselected.
	 */
	public boolean isSelect;//是否为选中模式
}
