// Stand-in for the WeChat open SDK: WeChat's answer to a request (type 5 is a payment).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;

    public abstract int getType();
}
