package com.fenrevan.finaassistant.ui.contact.bean;

import java.io.Serializable;

/**
 * 通讯录联系人：本机读取后上传，或从服务器取回（GetContact.Data）。
 */
public class ContactInfo implements Serializable {
    public String UserName;
    public String CompanyName;
    public String PhoneNum1;
    public String PhoneNum2;
    public String Email;
    public String CompanyAddress;
}
