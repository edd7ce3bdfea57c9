/*
 * Collects questionnaire answers in one static JSON array that every caller shares until
 * clearRecords runs. Each answer is an object with FundProdQuestColumnName and ColumnValue keys.
 * Answers are appended to the top level, either singly or from an AddInfo list. To group answers,
 * call addRecordNumber to append an empty nested array first, then add answers into it by index.
 */
package com.fenrevan.finaassistant.ui.questionnaire.entity;

import com.fenrevan.finaassistant.ui.archives.bean.Element;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundProQuestColumnInputRecords {
    public static JSONArray inputRecords = new JSONArray();

    public static void createRecord(Element ele) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FundProdQuestColumnName", ele.getKey());
            jsonObject.put("ColumnValue", ele.getValue());
            inputRecords.put(jsonObject);
        } catch (JSONException e) {

        }
    }

    /**
     * pos is an index into the top-level array and must name an array added by addRecordNumber. If
     * it does not, getJSONArray throws, the exception is swallowed, and the answer is dropped.
     */
    public static void createRecord(Element ele, int pos) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FundProdQuestColumnName", ele.getKey());
            jsonObject.put("ColumnValue", ele.getValue());
            inputRecords.getJSONArray(pos).put(jsonObject);
        } catch (JSONException e) {

        }
    }


    /**
     * A null or empty list adds nothing. If a put fails partway through, the answers already
     * appended stay in the array.
     */
    public static void createRecord(ArrayList<AddInfo> datas) {
        try {
            if (null != datas && datas.size() > 0) {
                for (int i = 0; i < datas.size(); i++) {
                    AddInfo addInfo = datas.get(i);
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("FundProdQuestColumnName", addInfo.FundProdQuestColumnName);
                    jsonObject.put("ColumnValue", addInfo.ColumnValue);
                    inputRecords.put(jsonObject);
                }
            }
        } catch (JSONException e) {

        }
    }

    public static void addRecordNumber() {
        JSONArray jsonArray = new JSONArray();
        inputRecords.put(jsonArray);
    }

    public static void clearRecords() {
        // Replaces the array instead of emptying it, so a reference to inputRecords taken earlier
        // keeps the old answers.
        inputRecords = new JSONArray();
    }
}
