/*
 * Data for one product, used both as an entry in ProductList and as the Result of FindProduct;
 * most values are plain strings taken as they are, and two getters supply fallback text when a
 * value is null or empty.
 */
package com.fenrevan.finaassistant.ui.product.bean;

import com.ui.visual.apply.bean.Scopes;

import java.io.Serializable;
import java.util.List;

/**
 * 产品列表子项对象
 *
 */
public class ProductItem implements Serializable {

    public boolean IsHotSupport;
    public boolean AllowApply;
    public boolean IsNeedContractInfo;

    public String FundProductId;
    public String ProductName;
    public String ProductNo;
    public String FundCompanyId;
    public String FundCompanyName;
    public String ExtAttribute;
    public String ProductPurpose;
    public String ProductValue;
    public String MonthAverageRate;
    public String AnnualInterestRateRange;
    /**
     * Starts false, so the product reads as not favorited when no value is supplied.
     */
    public boolean IsFavorite = false;
    public String MinCreditAmount;
    public String MaxCreditAmount;
    public String TrialDesc;
    public String ApplicationCondition;
    public String MaterialsNeeded;
    public String RepaymentDesc;
    public String MonthMinRate;
    public String MonthMaxRate;
    public String ConflictCheckText;
    public String ConflictCheckTip;
    public String QuestionaireUrl;
    public boolean HasExample = false;
    public String FundCompanyLogoUrl;
    public boolean CanRepeateCase = false;

    public int[] ApplicableTypes;
    public int[] CreditAmountTypes;
    public int[] MonthInterestRateTypes;
    public int[] PeriodTypes;

    public String RepaymentType;

    public String LoanLimitRange;
    public String LoanWay;
    public String TrialVocations;
    public String ForbidVocations;
    public String FAQ;
    public String ApplyCycle;
    public String RelUrl;
    public String PraiseCount;
    public int ProductType;
    public String ExamplesForCalculation;
    public int OrderIndex;
    public String ImageUrl;
    public List<Scopes> Scopes;
    public String AdvertisingWords;

    public boolean isShow = false;//这个bean不需要解析

    /**
     * Splits ExtAttribute on semicolons: "a;b" gives ["a", "b"], and because String.split drops
     * trailing empty parts, "a;b;" gives the same two. A null or empty ExtAttribute yields a
     * single placeholder entry instead, so callers get a non-null array.
     */
    public String[] getAttrs() {
        if (ExtAttribute != null && !"".equals(ExtAttribute)) {
            String attr[] = ExtAttribute.split(";");
            return attr;
        }
        return new String[]{"暂无参数"};
    }

    /**
     * Returns AdvertisingWords unless it is null or empty, in which case a placeholder string
     * comes back, so callers never receive null.
     */
    public String getAdvertisingWords() {
        if (AdvertisingWords != null && !"".equals(AdvertisingWords)) {
            return AdvertisingWords;
        }
        return "暂无说明";
    }

}
