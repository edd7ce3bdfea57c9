/*
 * Shows a warning dialog over an activity. One button just closes it, finishing the host with
 * RESULT_OK when isFinish is set. The other opens the warning list for the given customer id. Part
 * of the message can be coloured to stand out as a phone number.
 */
package com.ui.visual.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.R;

/**
 * 预警提示弹窗
 */
public class EarlyWarningDialog {
    /**
     * 预警提示弹窗
     *
     * @param context
     * @param msg
     * @param customerPersonInfoId
     * @param isFinish
     */
    public void showSureDialog(final Activity context, String msg,final String customerPersonInfoId,final boolean isFinish) {

        // Title-less dialog filled with a custom inflated layout.
        final FinaManagerDialog dialog = new FinaManagerDialog(context,
                R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.mydialog_layout, null);
        layout.findViewById(R.id.ll_title);
        final Button positive = (Button) layout.findViewById(R.id.positiveButton);
        final Button negative = (Button) layout.findViewById(R.id.negativeButton);
        final TextView title = (TextView) layout.findViewById(R.id.title);
        final TextView message = (TextView) layout.findViewById(R.id.message);
        positive.setText("我知道了");
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With isFinish, the host activity reports RESULT_OK and closes. The dialog is
                // dismissed either way.
                if (isFinish) {
                    context.setResult(Activity.RESULT_OK);
                    context.finish();
                }
                dialog.dismiss();
            }
        });
        negative.setText("查看详情");
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the warning list for the same customer id, sliding in from the bottom.
                Intent intent = new Intent(context, EarlyWarningListActivity.class);
                intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.enter_bottom, R.anim.empty);
                dialog.dismiss();
            }
        });
        // The title stays blank. The message is msg, with the phone number coloured when msg
        // contains a '4' with at least 12 characters from it to the end.
        title.setText("");
        message.setText(msg);
        if (StringUtil.isNotEmpty(msg) && msg.contains("4")) {
            // Only the first '4' counts. For example, "Tel 4001234567890" has it at index 4,
            // leaving 13 characters, so indices 4 to 15 ("400123456789") are coloured.
            String phone = msg.substring(msg.indexOf("4"));
            // With fewer than 12 characters from that '4' onward, the plain message set above
            // stays.
            if (phone.length() >= 12) {
                SpannableStringBuilder builder = new SpannableStringBuilder(msg);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2196f3")), msg.indexOf("4"), msg.indexOf("4") + 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                message.setText(builder);
            }
        }
        dialog.setContentView(layout);
        dialog.show();
    }
}
