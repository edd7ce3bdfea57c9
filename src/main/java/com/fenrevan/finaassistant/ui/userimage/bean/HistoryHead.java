/*
 * One page of avatar history: paging info plus the Avatar records, whose list starts empty rather
 * than null.
 */
package com.fenrevan.finaassistant.ui.userimage.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryHead implements Serializable{
    public Page Paging;
    public List<GetAvatar.Avatar> Data = new ArrayList<GetAvatar.Avatar>();
}
