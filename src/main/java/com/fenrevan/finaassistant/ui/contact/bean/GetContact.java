/*
 * One page of uploaded contacts, with paging info in Paging and the entries in Data.
 */
package com.fenrevan.finaassistant.ui.contact.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.List;

/**
 * 上传的联系人
 */
public class GetContact implements Serializable{

    public Page Paging;
    public List<ContactInfo> Data;
}
