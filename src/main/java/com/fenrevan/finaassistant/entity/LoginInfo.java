/*
 * Models a login response whose Result carries the user's profile, permission flags and function
 * list; saveUserInfo copies a chosen subset of that Result, plus the screen size, into the private
 * "UserInfo" preferences so other code can read them back by key. ResultInfo, FunctionsInfo and
 * AgentCompany are non-static inner classes, so each instance holds a reference to its enclosing
 * object, and serializing one also serializes that enclosing object.
 */
package com.fenrevan.finaassistant.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginInfo implements Serializable {

    public boolean Status;
    public String StatusCode;
    public String Message;
    public ResultInfo Result;

    public class ResultInfo implements Serializable {

        public String UserName;
        public String PersonName;
        public String PhoneNumber;
        public String UserType;
        public boolean NeedChangePassword;
        public String CompanyId;
        public String PersonId;
        public AgentCompany AgentCompany;
        public boolean IsManager;
        public boolean IsAllowViewAll;
        public boolean IsAllowAllAgent;
        public boolean IsAllowAllFundCompany;
        public String CustomerPersonInfoId;
        public boolean CanBeFundPartnerDirectly;
        public boolean IsCustomerBelongToFinancePartner;
        public String Avator;
        public String IDCard;
        public ArrayList<FunctionsInfo> Functions;

        public class FunctionsInfo implements Serializable {
            public String SystemFunctionId;
            public String FunctionName;
            public String Url;
            public boolean HasFunction;
            public int FunctionType;
            public int UserType;
        }
    }

    public class AgentCompany implements Serializable {
        public String AgentType;
    }

    /**
     * 保存用户的信息
     */
    public void saveUserInfo(Context context, LoginInfo userinfo) {
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE); //私有数据
        SharedPreferences.Editor editor = sp.edit();//获取编辑器

        // Reads only from the userinfo argument, never from this object, and userinfo.Result must
        // be non-null or this first put throws. Keys do not mirror field names: BELONGTOPARTNER
        // holds CanBeFundPartnerDirectly and ISPARTNER holds IsCustomerBelongToFinancePartner, so
        // readers must use these exact keys.
        editor.putBoolean("BELONGTOPARTNER", userinfo.Result.CanBeFundPartnerDirectly);
        editor.putBoolean("ISPARTNER", userinfo.Result.IsCustomerBelongToFinancePartner);
        editor.putString("USERID", userinfo.Result.CustomerPersonInfoId);
        editor.putBoolean("LOGINSTATUS", userinfo.Status);
        editor.putString("USERNAME", userinfo.Result.UserName);
        editor.putString("PERSONNAME", userinfo.Result.PersonName);
        editor.putString("IDCARD", userinfo.Result.IDCard);


        // Pixel sizes follow the display configuration at call time, so a rotated screen stores
        // width and height swapped.
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        int widthPixels= metric.widthPixels;       //宽带（单位：像素px）
        int heightPixels = metric.heightPixels; //高度（单位：像素px）

        editor.putInt("WIDTHPIXELS", widthPixels);
        editor.putInt("HEIGHTPIXELS", heightPixels);



        editor.putString("USERPICTURE", userinfo.Result.Avator);


        // commit writes synchronously before returning; keys not put here keep their earlier
        // stored values.
        editor.commit();//提交修改
    }
}
