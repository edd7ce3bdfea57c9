/*
 * Lazily created single instance offering error-code lookups through ge against a static
 * code-to-message map. The constructor takes the shared OkHttpHelp from the application.
 */
package com.fenrevan.finaassistant.entity;

import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.net.listener.RYHttpListener;
import com.fenrevan.jinduoduo100.MyApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 错误码字典
 */
public class ERR implements RYHttpListener {

    static Map<String,String> errMap = new HashMap<>();
    private OkStringCallBack okStringCallBack;
    private OkHttpHelp okHttp;
    private static ERR err = null;

    private ERR(){
        okHttp = MyApplication.getInstance().getOkHttpHelp();
        String path = "file:///android_asset/ErrorConfig.js";
        new File(path) ;
    }

    /**
     * Builds the instance on the first call and returns that same one afterwards.
     */
    public static ERR instance(){
        if(err==null){
            err = new ERR();
        }
        return err;
    }

    @Override
    public void onLogin(String url) {

    }

    @Override
    public void noPermission(String url) {

    }

    public void loadErrorconfig(){

    }

    /**
     * Returns the message mapped to code, or null when the map has no entry for it.
     */
    public String ge(String code)
    {
        return errMap.get(code);
    }

}
