/*
 * One signer as a plain serializable holder. Type selects the role, e.g. Type 2 picks item 1 of
 * SignBaseInfoType.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

/**
 * 签约人（共借人、担保人）
 */
public class SignCustomer implements Serializable {
    public String UserName;
    public int Type;//签约人类型，对应 SignBaseInfoType 的第 Type-1 项
    public String IDCard;
    public String PhoneNum;
    public String CreditAppContratctSignatoryId;
    public String CreditBorrowGuarantManId;
}
