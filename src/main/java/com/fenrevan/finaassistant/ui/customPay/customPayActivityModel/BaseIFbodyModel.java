/*
 * Holds the fields of a customer payment request and turns them into a form body for the payment
 * POST. Being Serializable lets a caller pass it to PayInputActivity as the "body" intent extra,
 * from which PaySelectFragment builds the request.
 */
package com.fenrevan.finaassistant.ui.customPay.customPayActivityModel;

import com.fenrevan.finaassistant.common.net.body.IFormbody;

import java.io.Serializable;

public class BaseIFbodyModel implements Serializable {

    public String CustomerPersonInfoId = "";//客户id
    public float Payment =0.0f;//支付金额
    public int PayWay = 0;//支付方式
    public int PayType = 0;//支付类型
    public String ProtocolNo = "";
    public int PayItem = 0;//支付模块
    public int ProtocolType = 0;

    public String hgtype = "";

    /**
     * A field is added only when it differs from its default, so an empty string or zero counts as
     * absent. For example, Payment 12.5f with PayWay 0 sends Payment but no PayWay, and a real
     * value of 0 can never be sent.
     */
    public  IFormbody getBody(){
        IFormbody.Builder builder = new IFormbody.Builder();

        if (!"".equals(CustomerPersonInfoId)){
            builder.add("CustomerPersonInfoId",CustomerPersonInfoId);
        }

        if (Payment != 0){
            builder.add("Payment",Payment);
        }

        if (PayWay != 0){
            builder.add("PayWay",PayWay);
        }

        if (PayType != 0){
            builder.add("PayType",PayType);
        }

        if (!"".equals(ProtocolNo)){
            builder.add("ProtocolNo",ProtocolNo);
        }

        if (PayItem != 0){
            builder.add("PayItem",PayItem);
        }

        if (ProtocolType != 0){
            builder.add("ProtocolType",ProtocolType);
        }

        return  builder.build();

    }
}
