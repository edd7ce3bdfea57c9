/*
 * Reply listing the signers. Result starts as an empty list rather than null.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 签约人列表
 */
public class SignCustomerList implements Serializable {
    public boolean Status;
    public String Message;
    public List<SignCustomer> Result = new ArrayList<SignCustomer>();
}
