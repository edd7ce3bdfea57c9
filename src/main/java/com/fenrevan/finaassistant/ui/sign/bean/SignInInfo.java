/*
 * Holds one page of sign-in records together with its paging data.
 */
package com.fenrevan.finaassistant.ui.sign.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 签到类
 */
public class SignInInfo implements Serializable {
    public ArrayList<SignInList> Data;
    public Page Paging;
}
