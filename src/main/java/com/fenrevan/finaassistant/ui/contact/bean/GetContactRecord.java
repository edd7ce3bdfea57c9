/*
 * One page of sync records; a list of these LastTimeResult entries is what ContactRecordAdapter
 * displays.
 */
package com.fenrevan.finaassistant.ui.contact.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.List;

public class GetContactRecord implements Serializable{

    public Page Paging;
    public List<LastTimeResult> Data;
}
