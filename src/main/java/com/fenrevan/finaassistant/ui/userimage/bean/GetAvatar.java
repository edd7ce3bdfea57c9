/*
 * Server reply envelope whose Result holds one Avatar. Avatar is the history record that the grid
 * adapter, the preview extra and the add-avatar reply all share.
 */
package com.fenrevan.finaassistant.ui.userimage.bean;

import java.io.Serializable;

public class GetAvatar implements Serializable{
    public boolean Status;
    public String StatusCode;
    public String Message;
    public Avatar Result;
    public class Avatar implements Serializable{
        public String UserAvatarId;    //，历史记录ID
        public String UserId;  // ，操作用户ID
        public String AvatarUrl;   //，头像URL
        public String SystemApplication;   //，系统从何而单
        public String CreateTime;      //，创建时间
        public String IsUsed;      //，是否启用
        public String ShotTime;    //，拍摄时间
        public String Longitude;   //，经度
        public String Latitude;    //，纬度
        public String Address; //，地址

        /**
         * Client-side selection flag for the grid's edit mode; it starts false and, not being
         * transient, is serialized with the rest.
         */
        public boolean isSelect;
    }
}
