/*
 * Validates one form field value against a rule chosen by form type and field key. check sends the
 * four ID-card keys to IdCard.IDCardValidate, and an empty result from it counts as a pass. Any
 * other key goes through selectFlag, which maps the flag to a rule list in GlobleParams.ryRegular
 * and stores the matching cell's regex in the rule field. check then requires the whole value to
 * match that regex, and passes the field when no rule was found. The single instance and its rule
 * field are shared across calls, so check clears rule before each lookup.
 */
package com.fenrevan.finaassistant.ui.archives;

import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.RYRegular;
import com.fenrevan.finaassistant.utils.IdCard;
import com.fenrevan.finaassistant.utils.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularCheck {
    private static RegularCheck mInstance;

    private RegularCheck() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static RegularCheck getRegularInstance() {
        if (mInstance == null) {
            mInstance = new RegularCheck();
        }
        return mInstance;
    }

    /**
     * Output slot of selectFlag, read by check right after the call; null means no rule applies.
     */
    private String rule = null;

    /**
     * Returns false for an empty key and when validation throws, because isOK starts false and the
     * catch blocks leave it unchanged.
     */
    public boolean check(int flag, Element ele) {
        boolean isOK = false;
        String key = ele.getKey();
        if (StringUtil.isNotEmpty(key)) {
            if ("IDCard".equals(key) || "SpouseIDCard".equals(key) || "LegalPersonIDCard".equals(key) || "ActualOperatorIDCard".equals(key)) {
                try {
                    String isValidate = IdCard.IDCardValidate(ele.getValue());
                    // An empty string from IDCardValidate means the number passed; a non-empty one
                    // means it failed.
                    if (StringUtil.isEmpty(isValidate)) {
                        isOK = true;
                    } else {
                        isOK = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reset so that a rule found for an earlier field cannot be applied to this one.
                rule = null;
                selectFlag(flag, ele);
                if (StringUtil.isNotEmpty(rule)) {
                    try {
                        // matches() needs the whole value to fit the regex, not just a substring.
                        // An invalid regex or a null value throws here and leaves isOK false.
                        Pattern pattern = Pattern.compile(rule);
                        Matcher ma = pattern.matcher(ele.getValue());
                        if (ma.matches()) {
                            isOK = true;
                        } else {
                            isOK = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // No rule was found for this key, the flag is unknown, or the rules are not
                    // loaded, so the field passes.
                    isOK = true;
                }
            }
        }
        return isOK;
    }

    /**
     * Looks up the rule list for flag and sets rule to the rule of the cell whose name equals the
     * field key.
     */
    private void selectFlag(int flag, Element ele) {
        List<RYRegular.Cell> list = null;
        // If the rules are not loaded or flag matches no case, list stays null and rule is left as
        // check set it.
        if (GlobleParams.ryRegular != null) {
            switch (flag) {
                case CODE_PERSONAL_BASIC:
//                    个人基本信息
                    list = GlobleParams.ryRegular.CreditPersonInfo;
                    break;
                case CODE_PERSONAL_LIVE:
//                    居住信息
                    list = GlobleParams.ryRegular.CreditLivingInfo;
                    break;
                case CODE_PERSONAL_FAMILY:
//                    个人家庭
                    list = GlobleParams.ryRegular.CreditFamilyInfo;
                    break;
                case CODE_PERSONAL_ASSETS:
//                    个人资产
                    list = GlobleParams.ryRegular.CreditAssetsInfo;
                    break;
                case CODE_PERSONAL_CONCACT:
//                    个人联系人
                    list = GlobleParams.ryRegular.CreditLinkman;
                    break;
                case CODE_COMPANY_BASIC:
//                  公司基本信息
                    list = GlobleParams.ryRegular.CreditCompanyInfo;;
                    break;
                case CODE_COMPANY_OFFICE:
//                    注册办公信息
                    list = GlobleParams.ryRegular.CreditCompanyOfficeInfo;
                    break;
                case CODE_COMPANY_ASSETS:
//                    公司/机构资产
                    list = GlobleParams.ryRegular.CreditCompanyAssetsInfo;
                    break;
                case CODE_COMPANY_CORPORATION:
//                    公司/机构法人
                    list = GlobleParams.ryRegular.CreditCompanyCorporationInfo;
                    break;
                case CODE_COMPANY_QUALIFICATIONS:
//                    公司/机构资质
                    list = GlobleParams.ryRegular.CreditCompanyQualificationsInfo;
                    break;
                case CODE_COMPANY_CUSTOMER:
//                    公司/机构客户
                    list = GlobleParams.ryRegular.CreditCompanyCustomerInfo;
                    break;
                case CODE_COMPANY_SIGN:
//                    公司/机构签约信息
                    list = GlobleParams.ryRegular.CreditCompanySigningInfo;
                    break;
                case CODE_COMPANY_MEMBERFEE:
//                    公司/机构会员费用信息
                    list = GlobleParams.ryRegular.CreditCompanyMemberFee;
                    break;
                case CODE_APPLICATIONGENERAL:
//                    授信申请基本信息
                    list = GlobleParams.ryRegular.CreditApplicationGeneral;
                    break;
                case CODE_CREDITBORROWGUARANTMAN:
//                    授信申请借款担保人信息
                    list = GlobleParams.ryRegular.CreditBorrowGuarantMan;
                    break;
                case CREDITMORTGAGEHOUSINGINFO:
//                    授信申请借款抵押房产信息
                    list = GlobleParams.ryRegular.CreditMortgageHousingInfo;
                    break;
                case MORTGAGEHOUSINGGUARANTMANINFO:
//                    授信申请借款抵押房产担保人信息
                    list = GlobleParams.ryRegular.MortgageHousingGuarantManInfo;
                    break;
                case CODE_CREDITMORTGAGECAR:
//                    授信申请借款抵押车辆信息
                    list = GlobleParams.ryRegular.CreditMortgageCar;
                    break;
                case CODE_CREDITMORTGAGECARINSURANCE:
//                    授信申请借款抵押车辆保险信息
                    list = GlobleParams.ryRegular.CreditMortgageCarInsurance;
                    break;

            }
        }
        String key = ele.getKey();
        if (list != null) {
            // The loop has no break, so when several cells share the key the last one's rule wins.
            // For example, two cells named Phone with rules A then B give rule B.
            for (RYRegular.Cell each : list) {
                if (key.equals(each.name)) {
                    rule = each.rule;
                }
            }
        }
    }

    /**
     * Form type codes read by selectFlag's switch, one per case, with distinct values 0 to 18.
     * PersonalInfoActivity passes some of them to the edit screen as the ArchivesFlag extra.
     */
    public static final int CODE_PERSONAL_BASIC = 0;
    public static final int CODE_PERSONAL_LIVE = 1;
    public static final int CODE_PERSONAL_FAMILY = 2;
    public static final int CODE_PERSONAL_ASSETS = 3;
    public static final int CODE_PERSONAL_CONCACT = 4;
    public static final int CODE_COMPANY_BASIC = 5;
    public static final int CODE_COMPANY_OFFICE = 6;
    public static final int CODE_COMPANY_ASSETS = 7;
    public static final int CODE_COMPANY_CORPORATION = 8;
    public static final int CODE_COMPANY_QUALIFICATIONS = 9;
    public static final int CODE_COMPANY_CUSTOMER = 10;
    public static final int CODE_COMPANY_SIGN = 11;
    public static final int CODE_COMPANY_MEMBERFEE = 12;
    public static final int CODE_APPLICATIONGENERAL = 13;
    public static final int CODE_CREDITBORROWGUARANTMAN = 14;
    public static final int CREDITMORTGAGEHOUSINGINFO = 15;
    public static final int MORTGAGEHOUSINGGUARANTMANINFO = 16;
    public static final int CODE_CREDITMORTGAGECAR = 17;
    public static final int CODE_CREDITMORTGAGECARINSURANCE = 18;
}
