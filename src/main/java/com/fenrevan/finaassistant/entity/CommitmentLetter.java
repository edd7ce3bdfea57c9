/*
 * Paged list of customer service commitment letters, each with its file Url, expiry, and review
 * state, comment, reviewer and time.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CommitmentLetter implements Serializable {

    public Page Paging;
    public ArrayList<DataBean> Data ;

    /**
     * Static, unlike most entity inner classes here, so it needs no enclosing CommitmentLetter.
     */
    public static class DataBean implements Serializable {

        public String CustomerFinaServiceCommitmentId ;
        public String CustomerPersonInfoId ;
        public String Url ;
        public String ExpireTime ;
        public int CheckState ;
        public String CheckComment ;
        public String CreateTime ;
        public String CheckUserId ;
        public String CheckTime ;


    }
}
