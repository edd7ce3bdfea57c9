/*
 * Collects a second-generation ID card number in a dialog, checks it locally, posts it to the
 * server and, on success, caches it in the UserInfo preferences under IDCARD before notifying the
 * caller. A separate lookup reads USERID from the same preferences, asks the server for the
 * person's record and reports whether an ID card is already on file, caching it when one is. Both
 * network calls go through the activity's okHttp client with the tags declared here, and results
 * reach callers only through the listener interfaces.
 */
package com.fenrevan.finaassistant.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.text.ParseException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelIDCardRegisterDialog {
    /**
     * Lookup callbacks; getIDCardSuccess gets false and an empty string when the record's IDCard
     * is empty.
     */
    public interface isHaveIDCardListener {
        void getIDCardSuccess(boolean ishaveIDCard, String IDCard);

        void getIDCardError();
    }

    public interface saveIDCardListener {
        void saveIDCardSuccess(String IDCard);

        void saveIDCardError();
    }


    /**
     * Passed as the request tags of the lookup and save calls.
     */
    public static final String GETIDCARD = "CancelIDCardRegisterDialog.GetIdCard";
    public static final String SAVEDATA = "CancelIDCardRegisterDialog.SaveData";

    public static final void showCancelIDCardResgisterDialog(final BaseActivity activity, final saveIDCardListener listener, final String customerPersonId) {

        final FinaManagerDialog dialog = new FinaManagerDialog(activity, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View notitleLayout = inflater.inflate(R.layout.mydialog_write_idcard, null);
        Button positive = (Button) notitleLayout.findViewById(R.id.positiveButton);
        Button negative = (Button) notitleLayout.findViewById(R.id.negativeButton);
        final EditText message = (EditText) notitleLayout.findViewById(R.id.message);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is pressed, not when the dialog opens.
                final String idcard = message.getText().toString();

                try {
                    String errorInfo = IdCard.IDCardValidate(idcard);
                    // IDCardValidate returns an empty string for a valid number; any other result
                    // shows a fixed hint rather than errorInfo.
                    if (!"".equals(errorInfo)) {
                        PromptManager.showKownDialog(activity, "身份证仅支持二代身份证\n（18位字母与数字组合）", "我知道了");
                        // keep the dialog open so the user can correct the input
                        return;
                    } else {
                        // The save is asynchronous, so the dialog closes below before the server
                        // answers.
                        saveIDCard(idcard, activity, listener, customerPersonId);
                    }
                } catch (ParseException e) {
                    // On ParseException nothing is saved, but control still falls through and the
                    // dialog closes.
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(notitleLayout);
        dialog.show();

    }


    private static void saveIDCard(final String idcard, final BaseActivity activity, final saveIDCardListener listener, String CustomerPersonid) {
        // Both the person id and the number travel in the URI built by saveIdCardRegister.
        activity.okHttp.post(ConstantValues.uri.saveIdCardRegister(CustomerPersonid, idcard), null, SAVEDATA, new OkStringCallBack(activity) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                JSONObject js = null;
                try {
                    js = new JSONObject(t);
                    // With a null listener the reply is parsed but nothing is cached or shown.
                    if (listener != null) {
                        // A true Status caches the number locally before notifying; false shows
                        // the server's Message and calls no listener method. A missing Status or
                        // Message throws and reports saveIDCardError.
                        if (js.getBoolean("Status")) {
                            saveIdCard(activity, idcard);
                            listener.saveIDCardSuccess(idcard);
                        } else {
                            PromptManager.showKownDialog(activity, js.getString("Message"), "我知道了");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.saveIDCardError();
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // Network failures skip the cache and only report an error.
                if (listener != null) {
                    listener.saveIDCardError();
                }
            }
        });
    }

    /**
     * 查询是否存在
     *
     * @param listener
     */

    public static void isHaveIdCard(final BaseActivity activity, final isHaveIDCardListener listener) {
        SharedPreferences sp = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Falls back to an empty string when no USERID is stored, and the request is still sent
        // with it.
        String customerPersonInfoId = sp.getString("USERID", "");
        activity.okHttp.get(ConstantValues.uri.getArchivesPersonalBasicUri(customerPersonInfoId, true), GETIDCARD, new OkStringCallBack(activity) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                JSONObject js = null;
                String iDCard = "";
                try {
                    js = new JSONObject(t);
                    // A missing IDCard field throws and ends in the catch, which reports an error.
                    iDCard = js.getString("IDCard");
                    if (StringUtil.isNotEmpty(iDCard)) {
                        // Unlike the save path, listener is not checked for null here, so callers
                        // must pass one.
                        listener.getIDCardSuccess(true, iDCard);
                        saveIdCard(activity, iDCard);
                    } else {
                        listener.getIDCardSuccess(false, "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.getIDCardError();
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                listener.getIDCardError();
            }
        });
    }

    public static void saveIdCard(Activity activity, String idCard) {
        SharedPreferences sp = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // commit writes synchronously and its result is ignored; a later call overwrites the
        // value.
        sp.edit().putString("IDCARD", idCard).commit();
    }
}
