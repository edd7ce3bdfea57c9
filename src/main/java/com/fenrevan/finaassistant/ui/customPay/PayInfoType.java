/*
 * Holds the payment catalogue as a lazily created singleton whose label arrays start with built-in
 * defaults until reflash replaces them from the PAY_SELECT response. The response is parsed into
 * beans. Its contClass supplies the contract names, and its Data rows are split by PayType and
 * ProtocolType into four label arrays plus xbzxPrice. The lookup methods search the parsed rows by
 * name, by key or by a type triple. The two pay-mode methods convert between codes 1–3 and their
 * display names.
 */
package com.fenrevan.finaassistant.ui.customPay;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.customPay.bean.PayItemObjectBean;
import com.fenrevan.jinduoduo100.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class PayInfoType {

    /**
     * Set by instance on first use and not reassigned by this class, so every later caller gets
     * the same object, carrying fields from the latest refresh.
     */
    static PayInfoType infoType = null;
    public float xbzxPrice = 0;
    public int zxType;
    public float zxPrice;
    public String zjAdv, ffMainAdv;
    public String[] contracts = new String[]{"A版0服务费", "B版低服务费"};
    public String[] contA = new String[]{"期望借款额度小于10万\n专家挂号费280元",
            "期望借款额度10万~30万\n专家挂号费680元",
            "期望借款额度30万~50万\n专家挂号费1280元",
            "期望借款额度大于50万\n专家挂号费1980元"
    };
    public String[] contB = new String[]{"期望借款额度小于10万(服务费5.0%)\n专家挂号费120元",
            "期望借款额度10万~30万(服务费4.0%)\n专家挂号费380元",
            "期望借款额度30万~50万(服务费2.0%)\n专家挂号费680元",
            "期望借款额度大于50万(服务费1.5%)\n专家挂号费980元"
    };
    public String[] bettA = new String[]{"保证金", "定金", "跑腿费(1%)", "专家融资推荐匹配服务年度会员费"};
    public String[] bettB = new String[]{"保证金", "定金", "融猫智能匹配技术服务费", "专家融资推荐匹配服务年度会员费"};
    public PayItemObjectBean beans;

    private PayInfoType(BaseActivity activity) {
        // Starts from a bean built from null, so beans is non-null before any response arrives.
        beans = new PayItemObjectBean(null);
    }


    public static PayInfoType instance(BaseActivity activity) {
        if (null == infoType) infoType = new PayInfoType(activity);
        return infoType;
    }

    /**
     * 刷新付费信息
     */
    public void reflash(BaseActivity activity) {
        OkHttpHelp okHttpClient = MyApplication.getInstance().getOkHttpHelp();
        // Tag 1001 is echoed back to onResponse, which ignores responses carrying any other tag.
        okHttpClient.get(ConstantValues.uri.PAY_SELECT, 1001, new OkStringCallBack(activity) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                if (tag.equals(1001)) {
                    //基本数据放在数据类
                    beans = new PayItemObjectBean(t);
                    //显示缴费信息 合同服务费
                    List<String> list = new ArrayList<>();
                    for (PayItemObjectBean.PayItemInfo key : beans.contClass) {
                        list.add(key.Value);
                    }
                    // Each array is replaced wholesale, so a group with no rows in the response
                    // becomes an empty array rather than keeping its defaults.
                    contracts = list.toArray(new String[list.size()]);

                    List<String> A1 = new ArrayList<>();
                    List<String> A2 = new ArrayList<>();
                    List<String> B1 = new ArrayList<>();
                    List<String> B2 = new ArrayList<>();
                    for (PayItemObjectBean.PayTypeDetail ptd : beans.Data) {
                        if (ptd.PayType == 1) {
                            if (ptd.ProtocolType == 1) {
                                // A PayType 1 row becomes its name, a newline, "专家挂号费", its price
                                // and "元"; ProtocolType 1 rows go to contA, and every other
                                // ProtocolType goes to contB.
                                A1.add(ptd.PayItemName + "\n专家挂号费" + ptd.Price + "元");
                            } else {
                                A2.add(ptd.PayItemName + "\n专家挂号费" + ptd.Price + "元");
                            }
                        } else if (ptd.PayType == 2) {
                            if (ptd.ProtocolType == 1) {
                                B1.add(ptd.PayItemName);
                            } else {
                                B2.add(ptd.PayItemName);
                            }
                        }else if (ptd.PayType == 3) {
                            // When several PayType 3 rows arrive, the price of the last one wins.
                            xbzxPrice = ptd.Price;
                        }
                    }
                    contA = A1.toArray(new String[A1.size()]);
                    contB = A2.toArray(new String[A2.size()]);
                    bettA = B1.toArray(new String[B1.size()]);
                    bettB = B2.toArray(new String[B2.size()]);
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {

            }
        });
        beans = new PayItemObjectBean(null);
    }

    /**
     * Maps pay-mode codes to display names: 1 is wallet balance, 2 is Alipay and 3 is WeChat Pay,
     * while any other code gives "暂无"; getpayType is the inverse and returns 0 for an unknown
     * name.
     */
    public String typepay(int type) {
        if (type == 1) {
            return "钱包余额";
        } else if (type == 2) {
            return "支付宝";
        } else if (type == 3) {
            return "微信支付";
        }
        return "暂无";
    }

    public int getpayType(String payMode) {
        // payMode must be non-null, since equals is called on it.
        if (payMode.equals("钱包余额")) {
            return 1;
        } else if (payMode.equals("支付宝")) {
            return 2;
        } else if (payMode.equals("微信支付")) {
            return 3;
        }
        return 0;
    }

    /**
     * 信息是否接收完毕
     */
    public boolean isFinished() {
        // Reads through the static instance rather than this, so the answer reflects the
        // singleton's beans.
        return infoType.beans.Data != null;
    }

    public PayItemObjectBean.PayTypeDetail getPayDetail(String name) {
        // Returns the first row whose PayItemName equals name, or null if none does; iterating a
        // null Data throws NullPointerException, a state that isFinished reports.
        for (PayItemObjectBean.PayTypeDetail ptd : infoType.beans.Data) {
            if (name.equals(ptd.PayItemName)) {
                return ptd;
            }
        }
        return null;
    }

    public String getProtoName(int t) {
        for (PayItemObjectBean.PayItemInfo key : beans.contClass) {
            // Looks up a Key in contClass and returns its Value, or an empty string when no key
            // matches.
            if (t == key.Key) {
                return key.Value;
            }
        }
        return "";
    }

    public String getObjectName(int payType, int protocolType, int itemType) {
        for (PayItemObjectBean.PayTypeDetail ptd : infoType.beans.Data) {
            // A row matches only when PayType, ProtocolType and PayItem all agree; the name of the
            // first such row is returned, otherwise an empty string.
            if (payType == ptd.PayType && protocolType == ptd.ProtocolType && itemType == ptd.PayItem) {
                return ptd.PayItemName;
            }
        }
        return "";
    }
}
