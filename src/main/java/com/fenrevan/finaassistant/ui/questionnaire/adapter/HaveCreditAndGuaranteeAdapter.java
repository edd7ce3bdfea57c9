/*
 * Binds records of unsettled loans and guarantees to list rows, each showing a number, a
 * holder-type label, a loan-type label, the loan amount and, unless browsing, edit and delete
 * buttons. The two labels are found by turning the record's numeric code strings into indexes of
 * local label arrays. Edit opens AddHaveCreditAndGuaranteeActivity for a result with the record as
 * the "data" extra. Delete confirms, posts through the host BaseActivity's okHttp client, and
 * calls reload on the host HaveCreditAndGuaranteeActivity, so the host Activity must be both
 * types. Rows are recycled through a ViewHolder kept in each row view's tag.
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
import com.fenrevan.finaassistant.ui.questionnaire.AddHaveCreditAndGuaranteeActivity;
import com.fenrevan.finaassistant.ui.questionnaire.HaveCreditAndGuaranteeActivity;
import com.fenrevan.finaassistant.ui.questionnaire.entity.HaveCreditAndGuaranteeInfo;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @explain 未结清贷款及担保 adapter
 */
public class HaveCreditAndGuaranteeAdapter extends BaseAdapter {
    private Activity context;
    private ArrayList<HaveCreditAndGuaranteeInfo> datas = new ArrayList<>();//数据source
    /**
     * Indexed by CreditLoanHolderType minus one: "1" gives 借款人, "2" gives 借款公司 and "3" gives 担保人.
     */
    private String[] creditLoanHolderType = new String[]{"借款人", "借款公司", "担保人"};
    /**
     * Indexed by CreditLoanType minus one, so only "1" and "2" are valid codes.
     */
    private String[] creditLoanType = new String[]{"自身贷款", "对外担保"};
    /**
     * When true, the edit/delete container is hidden and no listeners are attached.
     */
    private boolean isBrowse;

    public HaveCreditAndGuaranteeAdapter(Activity context, ArrayList<HaveCreditAndGuaranteeInfo> datas, boolean isBrowse) {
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
        // Returns null for every position; rows read from datas directly.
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
            convertView = View.inflate(context, R.layout.item_have_credit_and_guarantee, null);
            holder.use_tv_number = (TextView) convertView.findViewById(R.id.use_tv_number);
            holder.tv_item_value = (TextView) convertView.findViewById(R.id.tv_item_value);
            holder.use_tv_type1 = (TextView) convertView.findViewById(R.id.use_tv_type1);
            holder.use_tv_type2 = (TextView) convertView.findViewById(R.id.use_tv_type2);
            holder.use_rl_write = (RelativeLayout) convertView.findViewById(R.id.use_rl_write);
            holder.use_rl_delete = (RelativeLayout) convertView.findViewById(R.id.use_rl_delete);
            holder.use_ll_can_write = (LinearLayout) convertView.findViewById(R.id.use_ll_can_write);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HaveCreditAndGuaranteeInfo haveCreditAndGuaranteeInfo = datas.get(position);

        // Numbering starts at 1 here: position 0 shows "1".
        holder.use_tv_number.setText((position + 1) + "");

        // The code string is parsed and shifted to a zero-based index, e.g. "2" gives index 1. A
        // null or non-numeric code throws NumberFormatException, and a number outside the array's
        // range throws ArrayIndexOutOfBoundsException, so getView fails for that row.
        holder.use_tv_type1.setText(creditLoanHolderType[Integer.parseInt(haveCreditAndGuaranteeInfo.CreditLoanHolderType) - 1]);
        holder.use_tv_type2.setText(creditLoanType[Integer.parseInt(haveCreditAndGuaranteeInfo.CreditLoanType) - 1]);

        // An empty amount shows a grey placeholder; any other value gets the yuan unit and dark
        // text. Both colours are set because the row may be recycled.
        if (StringUtil.isEmpty(haveCreditAndGuaranteeInfo.LoadAmount)) {
            holder.tv_item_value.setText("暂无");
            holder.tv_item_value.setTextColor(Color.parseColor("#c7c7c7"));
        } else {
            holder.tv_item_value.setText(haveCreditAndGuaranteeInfo.LoadAmount + "元");
            holder.tv_item_value.setTextColor(Color.parseColor("#333333"));
        }

        // Visibility is set in both branches because a recycled row may come from the other mode.
        if (isBrowse) {
            holder.use_ll_can_write.setVisibility(View.GONE);
        } else {
            holder.use_ll_can_write.setVisibility(View.VISIBLE);
            // Listeners are rebound on every bind so that a recycled row edits or deletes the
            // record at its current position.
            holder.use_rl_write.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddHaveCreditAndGuaranteeActivity.class);
                    intent.putExtra("data", haveCreditAndGuaranteeInfo);
                    context.startActivityForResult(intent, 10);
                }
            });

            // Final copy of the holder so the dialog and network callbacks can reach this row's
            // delete button.
            final ViewHolder finalHolder = holder;
            holder.use_rl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromptManager.showSureDialog(context, "确定删除未结清贷款及担保情况吗？", "取消", "删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the dialog and re-enables the button without sending
                            // any request.
                            dialog.dismiss();
                            finalHolder.use_rl_delete.setEnabled(true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete URL is built from the record's loan id, and the request
                            // is posted with null as the body argument and 10 as the tag.
                            dialog.dismiss();
                            ((BaseActivity) context).okHttp.post(ConstantValues.uri.deleteHaveCreditAndGuarantee(haveCreditAndGuaranteeInfo.FundProJiMuQuestionnaireCreditLoanId), null, 10, new OkStringCallBack((BaseActivity) context) {
                                @Override
                                public void onResponse(Object tag, Response response, String t) {

                                    try {
                                        // The body must be JSON with a boolean "Status" and a
                                        // string "Message". A non-JSON body or a missing key
                                        // throws JSONException, which shows a failure toast and
                                        // reloads the list so it reflects the server state.
                                        JSONObject jsonObject = new JSONObject(t);
                                        boolean status = jsonObject.getBoolean("Status");
                                        String message = jsonObject.getString("Message");

                                        // On success a toast is shown and the host reloads. On
                                        // failure only the server's Message is shown in a dialog,
                                        // without a reload.
                                        if (status) {
                                            finalHolder.use_rl_delete.setEnabled(true);
                                            PromptManager.showToast(context, "删除成功");
                                            ((HaveCreditAndGuaranteeActivity) context).reload();
                                        } else {
                                            finalHolder.use_rl_delete.setEnabled(true);
                                            PromptManager.showKownDialog(context, message + "", "我知道了");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        finalHolder.use_rl_delete.setEnabled(true);
                                        PromptManager.showToast(context, "删除失败");
                                        ((HaveCreditAndGuaranteeActivity) context).reload();
                                    }

                                }

                                @Override
                                public void onFailure(Object tag, IOException e) {
                                    // A network failure re-enables the button and shows a toast
                                    // but, unlike the JSON error path, does not reload the list.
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
     * Holds the row's seven child views so they are looked up only once per inflated row.
     */
    class ViewHolder {
        TextView use_tv_number;
        TextView use_tv_type1;
        TextView use_tv_type2;
        TextView tv_item_value;
        RelativeLayout use_rl_write;
        RelativeLayout use_rl_delete;
        LinearLayout use_ll_can_write;
    }
}
