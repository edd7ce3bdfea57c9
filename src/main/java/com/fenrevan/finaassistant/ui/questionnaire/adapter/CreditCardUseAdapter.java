/*
 * Binds a list of credit card use records to list rows, each showing a row number, the used amount
 * and, outside browse mode, edit and delete buttons. Edit opens AddCreditCardUseActivity for a
 * result, passing the record as the "data" extra. Delete asks for confirmation, posts a delete
 * request through the host BaseActivity's okHttp client, and on a true Status calls reload on the
 * host CreditCardUseActiviy. Because of these casts, delete only works when the host Activity is
 * both a BaseActivity and a CreditCardUseActiviy. Rows are recycled through a ViewHolder kept in
 * each row view's tag.
 */
package com.fenrevan.finaassistant.ui.questionnaire.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.questionnaire.AddCreditCardUseActivity;
import com.fenrevan.finaassistant.ui.questionnaire.CreditCardUseActiviy;
import com.fenrevan.finaassistant.ui.questionnaire.entity.CreditCardUseInfo;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @explain 信用卡使用情况 adapter
 */
public class CreditCardUseAdapter extends BaseAdapter {
    private Activity context;
    /**
     * The constructor replaces this empty list with the caller's list, so the adapter reads the
     * same list object the caller holds; a null argument makes getCount throw.
     */
    private ArrayList<CreditCardUseInfo> datas = new ArrayList<>();//数据
    /**
     * When true, the edit/delete container is hidden and no click listeners are installed on the
     * row.
     */
    private boolean isBrowse; //是否为浏览状态

    public CreditCardUseAdapter(Activity context, ArrayList<CreditCardUseInfo> datas, boolean isBrowse) {
        this.context = context;
        this.datas = datas;
        this.isBrowse = isBrowse;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads records from datas directly instead of
        // going through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_credit_card_use, null);
            holder.use_tv_number = (TextView) convertView.findViewById(R.id.use_tv_number);
            holder.tv_item_value = (TextView) convertView.findViewById(R.id.tv_item_value);
            holder.use_rl_write = (RelativeLayout) convertView.findViewById(R.id.use_rl_write);
            holder.use_rl_delete = (RelativeLayout) convertView.findViewById(R.id.use_rl_delete);
            holder.use_ll_can_write = (LinearLayout) convertView.findViewById(R.id.use_ll_can_write);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CreditCardUseInfo creditCardUseInfo = datas.get(position);

        // Numbering starts at 2, so position 0 shows "2" and position 3 shows "5".
        holder.use_tv_number.setText("" + (position + 2));

        // An empty amount shows a grey placeholder, and any other value gets the yuan unit
        // appended, e.g. "5000" shows "5000元". Both branches set the colour because a recycled row
        // may still carry the previous record's colour.
        if (StringUtil.isEmpty(creditCardUseInfo.UseAmount)) {
            holder.tv_item_value.setText("暂无");
            holder.tv_item_value.setTextColor(Color.parseColor("#c7c7c7"));
        } else {
            holder.tv_item_value.setText(creditCardUseInfo.UseAmount + "元");
            holder.tv_item_value.setTextColor(Color.parseColor("#333333"));
        }

        // Visibility is set in both branches because a recycled row may come from the other mode.
        if (isBrowse) {
            holder.use_ll_can_write.setVisibility(View.GONE);
        } else {
            holder.use_ll_can_write.setVisibility(View.VISIBLE);
            // Listeners are reattached on every bind so that a recycled row acts on the record now
            // at this position, which the listeners capture as a final local.
            holder.use_rl_write.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddCreditCardUseActivity.class);
                    intent.putExtra("data", creditCardUseInfo);
                    // The host activity receives the edit result under request code 10.
                    context.startActivityForResult(intent, 10);
                }
            });

            // Final copy of the holder so the anonymous dialog and network callbacks can reach
            // this row's delete button.
            final ViewHolder finalHolder = holder;
            holder.use_rl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromptManager.showSureDialog(context, "确定删除信用卡使用情况吗？", "取消", "删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only re-enables the delete button and closes the dialog; no
                            // request is sent.
                            finalHolder.use_rl_delete.setEnabled(true);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog closes before the request is posted to the delete URL
                            // built from the record's id, with null as the body argument and 10 as
                            // the tag.
                            dialog.dismiss();
                            ((BaseActivity) context).okHttp.post(ConstantValues.uri.deleteCreditCard(creditCardUseInfo.FundProJiMuQuestionnaireCreditId), null, 10, new OkStringCallBack((BaseActivity) context) {
                                @Override
                                public void onResponse(Object tag, Response response, String t) {

                                    // The body is parsed as JSON with a boolean "Status" and a
                                    // string "Message". On a JSONException the stack trace is
                                    // printed and nothing else runs, so the button is not
                                    // re-enabled and no message is shown.
                                    try {
                                        JSONObject jsonObject = new JSONObject(t);
                                        boolean status = jsonObject.getBoolean("Status");
                                        String message = jsonObject.getString("Message");

                                        // On success the host list is reloaded. On failure the
                                        // server's Message is shown in a dialog and the list is
                                        // left as it is.
                                        if (status) {
                                            finalHolder.use_rl_delete.setEnabled(true);
                                            PromptManager.showToast(context, "删除成功");
                                            ((CreditCardUseActiviy) context).reload();
                                        } else {
                                            finalHolder.use_rl_delete.setEnabled(true);
                                            PromptManager.showKownDialog(context, message + "", "我知道了");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Object tag, IOException e) {
                                    // On a network failure the button is re-enabled and a toast is
                                    // shown; the list is not reloaded.
                                    finalHolder.use_rl_delete.setEnabled(true);
                                    PromptManager.showToast(context, "删除失败");
                                }
                            });
                        }
                    });
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        TextView use_tv_number;
        TextView tv_item_value;

        RelativeLayout use_rl_write;
        RelativeLayout use_rl_delete;

        LinearLayout use_ll_can_write;
    }
}
