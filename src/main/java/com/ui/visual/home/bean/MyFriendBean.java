/*
 * Pairs a Page of paging data with a list of friend entries, each holding id, name, phone, avatar,
 * creation time and an int recommended amount.
 */
package com.ui.visual.home.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

public class MyFriendBean implements Serializable {

    public Page Paging;
    public ArrayList<FriendInfo> Data;

    public class FriendInfo implements Serializable {

        public String CustomerPersonInfoId;
        public String PersonName;
        public int RecommondedAmount;
        public String CreateTime;
        public String Avatar;
        public String PhoneNumber;
    }
}
