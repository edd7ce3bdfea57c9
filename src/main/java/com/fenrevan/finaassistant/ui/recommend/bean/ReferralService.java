/*
 * Response of the service-availability check: RecommendUtils parses it from JSON, branches on
 * Status, and passes Result to the next activity as the serializable "bean" extra.
 */
package com.fenrevan.finaassistant.ui.recommend.bean;

import java.io.Serializable;

public class ReferralService implements Serializable {
    public String Message;
    public boolean Status;
    public String StatusCode;
    public ServiceBean Result;

    public class ServiceBean implements Serializable {
        public boolean IsInRongCatService;// 正在享受财神智能服务
        public boolean IsInExpertService; //正在享受金脑专家推荐服务
        public boolean IsLastFinaCommitmentUnCheck; //上次金脑专家领投承诺是否备案
        public String ExpertMobile;//专家电话
        /**
         * RecommendUtils parses both expiry strings with the pattern yyyy-MM-dd'T'HH:mm:ss to
         * compare them.
         */
        public String RongCatExpiredTime;// 财神过期时间
        public String ExpertExpiredTime; // 金脑专家过期时间
    }

}
