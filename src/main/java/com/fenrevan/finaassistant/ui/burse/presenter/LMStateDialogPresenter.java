/*
 * Builds a fixed-size dialog from the dialog_rebpacket_state layout and lets callers change its
 * state image, title, tip and button. The constructor inflates the views first and then creates
 * the dialog around them, so every setter works right after construction. Callers show or dismiss
 * the dialog through getDialog(). The three to* methods switch the image's background and both
 * texts in one call.
 */
package com.fenrevan.finaassistant.ui.burse.presenter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.MyApplication;
import com.fenrevan.jinduoduo100.R;

public class LMStateDialogPresenter {

    private  Context context;
    private  Dialog dialog ;

    private  View rootView ;
    private  ImageView stateBg;
    private  TextView title ;
    private  TextView tip ;
    private  Button mButton;

    public LMStateDialogPresenter(Context context) {
        this.context = context;
        initView();
        initDialog();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.dialog_rebpacket_state,null);
        stateBg = (ImageView) rootView.findViewById(R.id.iv_burse_redstate_bg);
        title = (TextView) rootView.findViewById(R.id.tv_burse_redstate_title);
        tip = (TextView) rootView.findViewById(R.id.tv_burse_redstate_tip);
        mButton = (Button) rootView.findViewById(R.id.btn_burse_konwn);
    }
    /**
     * Must run after initView, because setContentView uses the rootView that initView inflates.
     */
    private void initDialog() {
        this.dialog = new Dialog(context,R.style.Dialog);
        dialog.setContentView(rootView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The height is a fixed 380dp converted to pixels. The width is 85% of
        // MyApplication.sWidthPix, so a 1080-pixel width gives (int) 918.0 = 918.
        lp.height = DensityUtil.dip2px(context, 380);
        lp.width = (int) ( MyApplication.sWidthPix * 0.85);
        dialogWindow.setAttributes(lp);

    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setStateBackground(int resId) {
        // This sets the image content. The to* methods set the background of the same ImageView,
        // so an image set here stays drawn over their background.
        stateBg.setImageResource(resId);
    }

    public void setTitleText (String str) {
        title.setText(str);
    }
    public void setTipText (String str) {
        tip.setText(str);
    }

    public void setClickListener(View.OnClickListener clickListener){
        mButton.setOnClickListener(clickListener);
    }

    /**
     * 马上操作 红包
     */
    public void toWhat(String title, String tip) {
        stateBg.setBackgroundResource(R.drawable.ic_burse_what);
        this.title.setText(title);
        // When StringUtil.isEmpty reports the tip empty, it is replaced by "" before display, so
        // the old tip text is cleared.
        tip = StringUtil.isEmpty(tip) ? "" : tip;
        this.tip.setText(tip);
    }

    /**
     * 操作红包成功
     */
    public void toYea(String title, String tip) {
        stateBg.setBackgroundResource(R.drawable.ic_burse_yea);
        this.title.setText(title);
        tip = StringUtil.isEmpty(tip) ? "" : tip;
        this.tip.setText(tip);
        // Only toYea changes the button label. toWhat and toNo leave whatever label the button
        // already has.
        this.mButton.setText("确定");
    }

    /**
     * 操作红包失败
     */
    public void toNo(String title, String tip) {
        stateBg.setBackgroundResource(R.drawable.ic_burse_no);
        this.title.setText(title);
        tip = StringUtil.isEmpty(tip) ? "" : tip;
        this.tip.setText(tip);
    }

}
