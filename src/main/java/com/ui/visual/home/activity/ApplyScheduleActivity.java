/*
 * Shows the progress of one credit application as a strip of step labels in a list header, above a
 * list of approval records fetched from the server. onCreate sets up the toolbar, views, data and
 * listener in that order. initData reads the application id and status from the launching Intent,
 * colours the strip once from the status, then requests the records. Each response clears and
 * refills the list the adapter holds. A failed first load shows the reload view, whose reload()
 * repeats the request, and an OK result from the message screen also refreshes the records.
 */
package com.ui.visual.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.entity.CreditApproveStatusDetailInfo;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.adapter.ApplyScheduleAdapter;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

public class ApplyScheduleActivity extends BaseActivity implements TransitionLayout.ReloadListener {

    private final String GETPROGRESS = "ApplyScheduleActivity.GETPROGRESS";
    /**
     * Request code for the message screen; onActivityResult refreshes the records only when this
     * code comes back with RESULT_OK.
     */
    private final int leaveMessage = 10;
    private TextView mScheduleTvPiece1;
    private TextView mScheduleTvPiece2;
    private TextView mScheduleTvPiece3;
    private TextView mScheduleTvPiece4;
    private TextView mScheduleTvPiece5;
    private TextView mScheduleTvPiece6;
    private String creditapplicationid;

    private ImageView mScheduleIvLast;
    private ListView mScheduleLvDetail;
    private ApplyScheduleAdapter adapter;
    private ArrayList<CreditApproveStatusDetailInfo> datas = new ArrayList<>();

    int index = 1;
    private TransitionLayout mLoading;
    /**
     * True until the first response arrives and never reset afterwards, so it decides whether a
     * failure shows the full-screen reload view (first load) or only a toast (later refreshes).
     */
    private boolean isFirstIn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_apply_schedule);
        initToolBar();
        initView();
        initData();
        initListener();
    }

    private void initToolBar() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        // The activity is passed as the click listener for the back icon and the right-hand text,
        // and both are handled in onClick.
        toolBarUtil.setToolBar("申请进度", R.drawable.generic_icon_back_click, this, "留言", this);
    }

    private void initView() {
        mScheduleLvDetail = (ListView) findViewById(R.id.schedule_lv_detail);
        View head = View.inflate(this, R.layout.ac_apply_schedule_head, null);//进度条的view
        // Added as a header so the strip scrolls with the records; the six labels and the last
        // icon are therefore looked up inside head, not in the activity layout.
        mScheduleLvDetail.addHeaderView(head);
        mScheduleTvPiece1 = (TextView) head.findViewById(R.id.schedule_tv_piece1);
        mScheduleTvPiece2 = (TextView) head.findViewById(R.id.schedule_tv_piece2);
        mScheduleTvPiece3 = (TextView) head.findViewById(R.id.schedule_tv_piece3);
        mScheduleTvPiece4 = (TextView) head.findViewById(R.id.schedule_tv_piece4);
        mScheduleTvPiece5 = (TextView) head.findViewById(R.id.schedule_tv_piece5);
        mScheduleTvPiece6 = (TextView) head.findViewById(R.id.schedule_tv_piece6);

        mScheduleIvLast = (ImageView) head.findViewById(R.id.schedule_iv_last);
        mLoading = (TransitionLayout) findViewById(R.id.report_tl_loading);
    }

    private void initData() {
        //获取是否是借款成功模式
        boolean isLoanSuccessfullyMode = getIntent().getBooleanExtra("IsLoanSuccessfullyMode", false);
        creditapplicationid = getIntent().getStringExtra("CreditApplicationId");
        // Without the extra the status defaults to 111, which matches none of the special cases in
        // initProgress, so only the first two steps get the blue background.
        int approveType = getIntent().getIntExtra("ApproveStatus", 111);
        adapter = new ApplyScheduleAdapter(this, datas);
        mScheduleLvDetail.setAdapter(adapter);
        initProgress(isLoanSuccessfullyMode, approveType);
        getCreditApplicationInformation();
    }

    /**
     * Sets all labels first, then each branch only adds backgrounds or relabels. For example,
     * status 7 turns steps 1 to 5 blue. Status -5 turns steps 1 to 3 blue, and step 4 red with a
     * new label.
     */
    private void initProgress(boolean isLoanSuccessfullyMode, int approveType) {
        mScheduleTvPiece1.setText("借款申请编辑");
        mScheduleTvPiece2.setText("示例平台审核");
        mScheduleTvPiece3.setText("金融机构信审");
        mScheduleTvPiece4.setText("金融机构授信");
        mScheduleTvPiece5.setText("金融机构发卡/放款");
        mScheduleTvPiece6.setText("金融机构发卡/放款");

        // The sixth label and the trailing icon are hidden in every case, and nothing below makes
        // them visible again.
        mScheduleTvPiece6.setVisibility(View.INVISIBLE);
        mScheduleIvLast.setVisibility(View.INVISIBLE);

        mScheduleTvPiece1.setBackgroundResource(R.drawable.shape_bg_blue_corner);
        if (approveType == -1) {
            //借款申请 改变背景色为红色 置为作废
            mScheduleTvPiece1.setBackgroundResource(R.drawable.shape_bg_red_corner);
            mScheduleTvPiece1.setText("借款申请作废");
        } else {
            //平台审核
            if (approveType != 0) {
                // Status 0 leaves the second step uncoloured; any other status colours it, though
                // the rejection statuses just below overwrite it with yellow.
                mScheduleTvPiece2.setBackgroundResource(R.drawable.shape_bg_blue_corner);
            }
            if (approveType == -21 || approveType == -3 || approveType == -32) {//驳回
                mScheduleTvPiece2.setBackgroundResource(R.drawable.shape_bg_yellow_corner);
                mScheduleTvPiece2.setText("示例平台驳回");
            } else if (approveType == 3 || approveType == 4 || approveType == 5 || approveType == 6 || approveType == 7
                    || approveType == -70 || approveType == -5 || approveType == -6) {
                mScheduleTvPiece3.setBackgroundResource(R.drawable.shape_bg_blue_corner);
            }
            //金融机构信审
            //金融机构授信,拒贷
            if (approveType == 6 || approveType == 7 || approveType == -70) {
                mScheduleTvPiece4.setBackgroundResource(R.drawable.shape_bg_blue_corner);
            }
            // These cases exclude each other, and step 5 is only coloured for 7 or -70, both of
            // which also turned step 4 blue above.
            if (approveType == -5 || approveType == -6) {
                mScheduleTvPiece4.setBackgroundResource(R.drawable.shape_bg_red_corner);
                mScheduleTvPiece4.setText("金融机构拒贷");
            } else if (approveType == 7) {
                //金融机构发卡/放款完成
                mScheduleTvPiece5.setBackgroundResource(R.drawable.shape_bg_blue_corner);
            } else if (approveType == -70) {
                mScheduleTvPiece5.setBackgroundResource(R.drawable.shape_bg_red_corner);
                mScheduleTvPiece5.setText("借款人放弃");
            }

        }
    }

    /**
     * Connects the reload action of the loading layout to reload() below.
     */
    private void initListener() {
        mLoading.setReloadListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                this.finish();
                break;
            case R.id.toolbar_tv_right://跳转到留言板
                Intent intent = new Intent(this, LeaveAMessageActivity.class);
                intent.putExtra("creditapplicationid", creditapplicationid);
                // Started for a result so that returning from the message screen with RESULT_OK
                // triggers a records refresh in onActivityResult.
                startActivityForResult(intent, leaveMessage);
                break;

        }
    }

    /**
     * Fetches the approval records for creditapplicationid; called on start, from reload() and
     * after the message screen returns OK.
     */
    private void getCreditApplicationInformation() {
        //获得审批结果的通知记录
        okHttp.get(ConstantValues.uri.getApprovalRecord(creditapplicationid), GETPROGRESS, new OkCallBack<CreditApproveStatusDetailInfo[]>(this, CreditApproveStatusDetailInfo[].class) {
            @Override
            public void onResponse(Object tag, Response response, CreditApproveStatusDetailInfo[] creditApproveStatusDetailInfo) {
                // Only the first response swaps the loading layout for the content; later ones
                // just refresh the list.
                if (isFirstIn) {
                    mLoading.showContent();
                    isFirstIn = false;
                }
                // Clearing before copying keeps repeated refreshes from duplicating rows; an empty
                // array leaves the list empty.
                datas.clear();
                for (int i = 0; i < creditApproveStatusDetailInfo.length; i++) {
                    datas.add(creditApproveStatusDetailInfo[i]);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (isFirstIn) {
                    mLoading.showReload();
                } else {
                    PromptManager.showToast(ApplyScheduleActivity.this, R.string.fail_message);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        if (arg0 == leaveMessage && arg1 == RESULT_OK) {
            getCreditApplicationInformation();
        }
    }

    /**
     * Shows the spinner and repeats the request; isFirstIn is still true here, so another failure
     * brings the reload view back instead of a toast.
     */
    @Override
    public void reload() {
        mLoading.showLoading();
        getCreditApplicationInformation();
    }
}
