/*
 * Parses a JSON object text that holds a "Data" array into a list of payment records, one
 * RecorderObjectInfo per element, in array order. Each record copies only the members that are
 * present and not JSON null. Absent values fall back to Java defaults (0, false or null);
 * ProtocolType falls back to the 0 set in its initializer. PayTime is the only value that is
 * transformed: DateUtil reformats it into the "yyyy.MM.dd-HH:mm" pattern. A null input leaves the
 * list empty rather than null.
 */
package com.fenrevan.finaassistant.ui.customPay.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenrevan.finaassistant.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayRecorderObjectBean implements Serializable {

    /**
     * Never null, because it is initialised here and only appended to.
     */
    public List<RecorderObjectInfo> Date = new ArrayList<>();

    public PayRecorderObjectBean(String JSON) {
        if (JSON != null) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(JSON).getAsJsonObject();
            JsonArray jsonArray;
            jsonArray = jsonObject.get("Data").getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                Date.add(new RecorderObjectInfo(jsonArray.get(i).getAsJsonObject()));
            }

        }
    }

    public class RecorderObjectInfo implements Serializable {
        public String CustomerName;
        public int CustomerId;
        public String CustomerFeeRecordId;
        public double Payment;
        public int PayWay;
        public int PayType;
        public String ProtocolNo;
        public boolean HasUploadProtocol;
        public int PayItem;
        public String CustomerPersonInfoId;
        public String PayUserId;
        public String PayTime;
        public int ProtocolType = 0;

        /**
         * A null subInfo leaves every field at its default.
         */
        public RecorderObjectInfo(JsonObject subInfo) {
            if (subInfo != null) {
                if (isNotNull(subInfo, "CustomerName")) {
                    CustomerName = subInfo.get("CustomerName").getAsString();
                }
                if (isNotNull(subInfo, "CustomerId")) {
                    CustomerId = subInfo.get("CustomerId").getAsInt();
                }
                if (isNotNull(subInfo, "CustomerFeeRecordId")) {
                    CustomerFeeRecordId = subInfo.get("CustomerFeeRecordId").getAsString();
                }
                if (isNotNull(subInfo, "Payment")) {
                    Payment = subInfo.get("Payment").getAsDouble();
                }
                if (isNotNull(subInfo, "PayWay")) {
                    PayWay = subInfo.get("PayWay").getAsInt();
                }
                if (isNotNull(subInfo, "PayType")) {
                    PayType = subInfo.get("PayType").getAsInt();
                }
                if (isNotNull(subInfo, "ProtocolNo")) {
                    ProtocolNo = subInfo.get("ProtocolNo").getAsString();
                }
                if (isNotNull(subInfo, "HasUploadProtocol")) {
                    HasUploadProtocol = subInfo.get("HasUploadProtocol").getAsBoolean();
                }
                if (isNotNull(subInfo, "PayItem")) {
                    PayItem = subInfo.get("PayItem").getAsInt();
                }
                if (isNotNull(subInfo, "CustomerPersonInfoId")) {
                    CustomerPersonInfoId = subInfo.get("CustomerPersonInfoId").getAsString();
                }
                if (isNotNull(subInfo, "PayUserId")) {
                    PayUserId = subInfo.get("PayUserId").getAsString();
                }

                // Stores the converted display string, not the raw server value; DateUtil decides
                // which inputs it accepts.
                if (isNotNull(subInfo, "PayTime")) {
                    PayTime = DateUtil.getServiceChangeToFormats(subInfo.get("PayTime").getAsString(), "yyyy.MM.dd-HH:mm");
                }
                if (isNotNull(subInfo, "ProtocolType")) {
                    ProtocolType = subInfo.get("ProtocolType").getAsInt();
                }
            }
        }

        /**
         * Returns true only when the member exists and is not JSON null. Each get is guarded by
         * this check, so a missing key never leads to calling a getter on a null element.
         */
        public boolean isNotNull(JsonObject json, String name) {
            if (json.has(name) && !json.get(name).isJsonNull()) {
                return true;
            }
            return false;
        }

    }
}
