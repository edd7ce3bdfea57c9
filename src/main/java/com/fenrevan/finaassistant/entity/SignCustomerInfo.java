/*
 * Plain serializable holder for the borrower's name, ID card and phone number.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

/**
 * 借款人信息
 */
public class SignCustomerInfo implements Serializable {
    public String PersonName;
    public String IDCard;
    public String PhoneNumber;
}
