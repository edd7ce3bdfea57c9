/*
 * Parses one JSON object text into three lists: two lists of key/value options, taken from the
 * "EnumCustomerFeePayType" and "EnumCustomerFeeProtocolType" arrays, and one list of price
 * entries, taken from the "Price" array. All parsing happens once, in the constructor, through
 * Gson's tree API. The inner classes each turn one array element into an object. When the input
 * string is null, all three lists stay null, so callers must check them before iterating.
 */
package com.fenrevan.finaassistant.ui.customPay.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;

public class PayItemObjectBean implements Serializable {

    /**
     * Filled from "EnumCustomerFeePayType", one PayItemInfo per element, in array order.
     */
    public ArrayList<PayItemInfo>payClass;
    /**
     * Filled from "EnumCustomerFeeProtocolType", one PayItemInfo per element, in array order.
     */
    public ArrayList<PayItemInfo>contClass;
    /**
     * Filled from the "Price" array, one PayTypeDetail per element, in array order.
     */
    public ArrayList<PayTypeDetail>Data;


    public PayItemObjectBean(String jsonStr) {
        if (jsonStr != null) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(jsonStr).getAsJsonObject();
            JsonArray payItem = jsonObject.get("EnumCustomerFeePayType").getAsJsonArray();
            if (payItem != null) {
                payClass = new ArrayList<>();
                for (int i = 0; i < payItem.size(); i++) {
                    payClass.add(new PayItemInfo(payItem.get(i).getAsJsonObject()));
                }
            }
            JsonArray htItem = jsonObject.get("EnumCustomerFeeProtocolType").getAsJsonArray();
            if (htItem != null) {
                contClass = new ArrayList<>();
                for (int i = 0; i < htItem.size(); i++) {
                    contClass.add(new PayItemInfo(htItem.get(i).getAsJsonObject()));
                }
            }


            JsonArray data = jsonObject.get("Price").getAsJsonArray();
            if (data != null) {
                Data = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    Data.add(new PayTypeDetail(data.get(i).getAsJsonObject()));
                }
            }

        }
    }
    /**
     * One price entry. A field keeps its initializer default (0, an empty string or 0.0f) when its
     * JSON member holds JSON null. This is a non-static inner class, so each instance holds a
     * reference to its outer bean.
     */
    public class PayTypeDetail implements Serializable {
        public int CustomerFeeConfigId=0;
        public int PayType=0;
        public int ProtocolType=0;
        public int PayItem=0;
        public String PayItemName="";
        public float Price=0.00f;
        public PayTypeDetail(JsonObject jsonObject){
            if (!jsonObject.get("PayItemName").isJsonNull()){
                PayItemName = jsonObject.get("PayItemName").getAsString();
            }
            if (!jsonObject.get("PayItem").isJsonNull()){
                PayItem = jsonObject.get("PayItem").getAsInt();
            }
            if (!jsonObject.get("ProtocolType").isJsonNull()){
                ProtocolType = jsonObject.get("ProtocolType").getAsInt();
            }
            if (!jsonObject.get("PayType").isJsonNull()){
                PayType = jsonObject.get("PayType").getAsInt();
            }
            if (!jsonObject.get("CustomerFeeConfigId").isJsonNull()){
                CustomerFeeConfigId = jsonObject.get("CustomerFeeConfigId").getAsInt();
            }
            if (!jsonObject.get("Price").isJsonNull()){
                Price = jsonObject.get("Price").getAsFloat();
            }
        }
    }
    public class PayItemInfo implements Serializable {
        public int Key;
        public String Value;
        public PayItemInfo(JsonObject json){
            // With a null object, Key stays 0 and Value stays null.
            if (json!=null){
                Key = json.get("Key").getAsInt();
                Value = json.get("Value").getAsString();
            }
        }
    }
}
