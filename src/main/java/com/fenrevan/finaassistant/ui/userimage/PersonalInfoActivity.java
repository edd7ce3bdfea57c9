/*
 * Shows the signed-in user's account profile, lets the user change the avatar or verify the ID
 * card, and handles logout. onCreate binds the views, loads the cached avatar, requests the
 * account data into okCallback and registers a local receiver that reloads the avatar. Every other
 * request goes through the shared okStringCallBack, and its string tag picks the branch that
 * handles the reply. A verification lookup either only updates the ID icon, or goes on to fetch
 * the price list and open the verification screen. onDestroy cancels all five tags and unregisters
 * the receiver.
 */
package com.fenrevan.finaassistant.ui.userimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.image.ChoiceImageMainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.servers.GestureService;
import com.fenrevan.finaassistant.entity.CurrentAccountInfo;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.Configuration;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.MyIntent;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.CircleImageView;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.IDVerificationActivity;
import com.ui.visual.warning.bean.VerifyPriceBean;
import com.ui.visual.warning.bean.VerifyTimeBean;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * <个人信息界面>
 *
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, TransitionLayout.ReloadListener {

    private ToolBarUtil barUtil;
    private TransitionLayout transitionLayout;// 全局包裹布局

    private View personal_info_rl_head;//头像模块
    private TextView topName;//用户名称（中上部姓名）
    private CircleImageView head;//头像
    private TextView name;//姓名
    private TextView sex;//性别
    private TextView phone;//电话号码
    private TextView idcard;//身份证号
    private ImageView mIdCardIcon; // 视氪认证的提示图标
    private TextView exit;//退出登录

    /**
     * Request tags: each callback compares them with equals to route a reply, and onDestroy uses
     * them to cancel requests.
     */
    private final static String GET = "PersonalInfoActivity.GET";
    private final static String LOGOUT = "PersonalInfoActivity.LOGOUT";

    private final static String GET_VERIFY_TIME = "PersonalInfoActivity.GET_VERIFY_TIME";
    /**
     * Same lookup as GET_VERIFY_TIME, but its success branch goes on to request the price list
     * instead of stopping.
     */
    private final static String GET_VERIFY_TIME_GO_VERIFY = "PersonalInfoActivity.GET_VERIFY_TIME_GO_VERIFY";
    private final static String GET_VERIFY_PRICE_LIST = "PersonalInfoActivity.GET_VERIFY_PRICE_LIST";

    /**
     * Registered only through LocalBroadcastManager in registerbrodcast, so it gets local
     * broadcasts with the headimage action and then reloads the avatar from preferences.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fenrevan.finaassistant.set.headimage")) {
                setHeadImage();
            }
        }
    };

    /**
     * Request code that onActivityResult checks to recognise the crop result from
     * ChoiceImageMainActivity.
     */
    private static final int REQUEST_TAKE_CROP = 100;//拍照返回

    /**
     * Gets the account request (tag GET) with the body already parsed into CurrentAccountInfo; a
     * null result shows the empty state instead of the fields.
     */
    private OkCallBack<CurrentAccountInfo> okCallback = new OkCallBack<CurrentAccountInfo>(PersonalInfoActivity.this, CurrentAccountInfo.class) {

        @Override
        public void onResponse(Object tag, Response response, CurrentAccountInfo data) {
            if (data != null) {
                topName.setText(CheckIsNull(data.PersonName));
                name.setText(CheckIsNull(data.PersonName));
                // 性别
                Integer gender = parseGender(data.Gender);
                // parseGender returns null for null or non-numeric input, which shows 未填写; the
                // value 1 shows 男 and any other number shows 女, so "0" or "2" both give 女.
                sex.setText(gender == null ? "未填写" : (gender == 1 ? "男" : "女"));
                phone.setText(CheckIsNull(data.PhoneNumber));
                // With no ID card the text is set to "", and that empty text is what later makes a
                // tap on idcard open WriteIdCardActivity.
                if (StringUtil.isEmpty(data.IDCard)) {
                    idcard.setText("");
                    mIdCardIcon.setImageResource(R.drawable.ic_arrow_blue);
                } else {
                    idcard.setText(data.IDCard);
                    // 判断用户视氪认证情况
                    getVerifyTime(false);
                }
                String customName = data.PersonName;
                // Caches the name under UserInfo/PERSONNAME even when it is null or empty; only
                // the view text is replaced with 未填写.
                Preferences.putString(PersonalInfoActivity.this, "UserInfo", "PERSONNAME", customName);
                transitionLayout.showContent();
            } else {
                transitionLayout.showEmpty("抱歉，没有找到关于您的信息");
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // The reload view lets the user retry, which calls reload() and so getData() again.
            transitionLayout.showReload();
        }
    };

    /**
     * 获取是否已视氪核验
     */
    private void getVerifyTime(boolean isGoVerify) {
        // An empty default USERID still sends the request, with an empty verifierUserId query
        // value.
        String USERID = Preferences.getString(PersonalInfoActivity.this, "UserInfo", "USERID", "");
        // The dialog cannot be cancelled, so each callback branch must close it. In the go-verify
        // success path it stays open until the price list reply closes it.
        PromptManager.showProgressNoCancleDialog(PersonalInfoActivity.this, "", "加载中...");
        if (isGoVerify) {
            okHttp.get(ConstantValues.uri.getVerifyTime() + "?verifierUserId=" + USERID, GET_VERIFY_TIME_GO_VERIFY, okStringCallBack);
        } else {
            okHttp.get(ConstantValues.uri.getVerifyTime() + "?verifierUserId=" + USERID, GET_VERIFY_TIME, okStringCallBack);
        }
    }

    /**
     * 按类型筛选费用
     */
    private ArrayList<VerifyPriceBean.VerifyPriceInfo> getCost(int type, VerifyPriceBean data) {
        // Builds a new list of the entries whose ValidateType equals type, keeping their order;
        // null data or an empty Data list gives an empty list. For example, types [1, 2, 1] with
        // type 1 return the first and third entries.
        ArrayList<VerifyPriceBean.VerifyPriceInfo> list;
        if (data != null && data.Data != null && data.Data.size() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < data.Data.size(); i++) {
                VerifyPriceBean.VerifyPriceInfo costData = data.Data.get(i);
                if (type == costData.ValidateType) {
                    list.add(costData);
                }
            }
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 获取视氪收费详情
     */
    private void getVerifyPriceList() {
        okHttp.get(ConstantValues.uri.getVerifyPriceList(), GET_VERIFY_PRICE_LIST, okStringCallBack);
    }

    /**
     * One handler for logout, both verification lookups and the price list. An unknown tag is
     * ignored in both onResponse and onFailure.
     */
    private OkStringCallBack okStringCallBack = new OkStringCallBack(PersonalInfoActivity.this) {
        @Override
        public void onResponse(Object tag, Response response, String resultJson) {
            // Logout is treated as done on any successful reply, whatever the body contains.
            if (LOGOUT.equals(tag)) {
                PromptManager.closeProgressDialog();
                onLoginOut();
            } else if (GET_VERIFY_TIME.equals(tag)) {
                VerifyTimeBean data = GsonUtils.jsonToBean(resultJson, VerifyTimeBean.class);
                // The user counts as verified only if the parsed body has a non-empty
                // LastValIDCardTime. The icon's tag records the result as the string "true" or
                // "false".
                if (data != null && StringUtil.isNotEmpty(data.LastValIDCardTime)) {
                    mIdCardIcon.setImageResource(R.drawable.icon_idcard_verify);
                    mIdCardIcon.setTag("true");
                } else {
                    mIdCardIcon.setImageResource(R.drawable.icon_idcard_no_verify);
                    mIdCardIcon.setTag("false");
                }
                PromptManager.closeProgressDialog();
            } else if (GET_VERIFY_TIME_GO_VERIFY.equals(tag)) {
                VerifyTimeBean data = GsonUtils.jsonToBean(resultJson, VerifyTimeBean.class);
                if (data != null && StringUtil.isNotEmpty(data.LastValIDCardTime)) {
                    mIdCardIcon.setImageResource(R.drawable.icon_idcard_verify);
                    mIdCardIcon.setTag("true");
                } else {
                    mIdCardIcon.setImageResource(R.drawable.icon_idcard_no_verify);
                    mIdCardIcon.setTag("false");
                }
                // No closeProgressDialog here: the dialog from getVerifyTime(true) stays up across
                // this second request.
                getVerifyPriceList();
            } else if (GET_VERIFY_PRICE_LIST.equals(tag)) {
                PromptManager.closeProgressDialog();
                VerifyPriceBean data = GsonUtils.jsonToBean(resultJson, VerifyPriceBean.class);
                Intent mIntent = new Intent(PersonalInfoActivity.this, IDVerificationActivity.class);
                mIntent.putExtra("ActivityTransmitKey.SHOW_TYPE", true);
                // Cost is the first type-1 entry's Price times DiscountRate, or 0.0 if there is
                // none. For example, Price 10 and DiscountRate 0.8 give 8.0. getCost filters the
                // list again on each of its three calls.
                mIntent.putExtra("cost", getCost(1, data).size() > 0 ? getCost(1, data).get(0).Price * getCost(1, data).get(0).DiscountRate : 0.0);
                startActivity(mIntent);
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // Every failure branch closes the progress dialog and shows prompt_fail. The
            // verification branches also set the icon tag to "false" but leave the icon image
            // unchanged.
            if (LOGOUT.equals(tag)) {
                PromptManager.closeProgressDialog();
                PromptManager.showToast(PersonalInfoActivity.this, R.string.prompt_fail);
            } else if (GET_VERIFY_TIME.equals(tag)) {
                mIdCardIcon.setTag("false");
                PromptManager.closeProgressDialog();
                PromptManager.ToastMessage(PersonalInfoActivity.this, R.string.prompt_fail);
            } else if (GET_VERIFY_TIME_GO_VERIFY.equals(tag)) {
                mIdCardIcon.setTag("false");
                PromptManager.closeProgressDialog();
                PromptManager.ToastMessage(PersonalInfoActivity.this, R.string.prompt_fail);
            } else if (GET_VERIFY_PRICE_LIST.equals(tag)) {
                PromptManager.closeProgressDialog();
                PromptManager.ToastMessage(PersonalInfoActivity.this, R.string.prompt_fail);
            }
        }
    };

    /**
     * Maps null or "" to 未填写 for display and returns any other string as it is.
     */
    public String CheckIsNull(String str) {
        if (TextUtils.isEmpty(str)) {
            return "未填写";
        } else {
            return str;
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException for null as well as for non-numeric text, so
     * both cases return null.
     */
    private Integer parseGender(String gender) {
        try {
            return Integer.valueOf(gender);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because setHeadImage and the account callback write to the views
        // it binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_personal_info);
        initView();
        setHeadImage();
        getData();
        registerbrodcast();
    }

    private void setHeadImage() {
        String userPicture = Preferences.getString(this, "UserInfo", "USERPICTURE", "");
        // The stored picture value is appended to ConstantValues.HOST; head_icon_default is passed
        // in the image options for the avatar.
        ImageLoader.getInstance().displayImage(ConstantValues.HOST + userPicture,
                head, ImageOptions.getOption(R.drawable.head_icon_default));
    }

    private void registerbrodcast() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.fenrevan.finaassistant.set.headimage");
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Cancels the requests under each tag before the receiver is unregistered and the activity
        // is destroyed.
        okHttp.cancelTag(GET);
        okHttp.cancelTag(LOGOUT);
        okHttp.cancelTag(GET_VERIFY_TIME);
        okHttp.cancelTag(GET_VERIFY_TIME_GO_VERIFY);
        okHttp.cancelTag(GET_VERIFY_PRICE_LIST);
        LocalBroadcastManager.getInstance(PersonalInfoActivity.this).unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    private void getData() {
        // The reply arrives in okCallback, which fills the profile fields and decides whether to
        // run the verification lookup.
        okHttp.get(ConstantValues.uri.CURRENT_ACCOUNT, GET, okCallback);
    }

    private void initView() {
        //头部
        barUtil = new ToolBarUtil(PersonalInfoActivity.this);
        // The activity is passed as the toolbar's listener; onClick handles toolbar_iv_back by
        // calling finish.
        barUtil.setToolBar("我的账户", this);

        //全局
        transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
        //头像模块
        personal_info_rl_head = findViewById(R.id.personal_info_rl_head);
        topName = (TextView) findViewById(R.id.personal_info_tv_topname);
        head = (CircleImageView) findViewById(R.id.personal_info_iv_head);


        name = (TextView) findViewById(R.id.personal_info_tv_name);
        sex = (TextView) findViewById(R.id.personal_info_tv_sex);
        phone = (TextView) findViewById(R.id.personal_info_tv_phone);
        idcard = (TextView) findViewById(R.id.personal_info_tv_idcard);
        mIdCardIcon = (ImageView) findViewById(R.id.personal_info_iv_idcard_icon);
        exit = (TextView) findViewById(R.id.personal_info_tv_exit);
        //设置监听事件
        transitionLayout.setReloadListener(this);
        // The avatar block, ID text, ID icon and logout text all route to onClick; the reload
        // listener routes to reload().
        personal_info_rl_head.setOnClickListener(this);
        idcard.setOnClickListener(this);
        mIdCardIcon.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;

            case R.id.personal_info_rl_head:
                ShowSingleChoice();
                break;

            case R.id.personal_info_iv_idcard_icon:
                // Starts the lookup chain that ends in IDVerificationActivity: verification time,
                // then price list, then the new screen.
                getVerifyTime(true);
                break;

            case R.id.personal_info_tv_idcard:
                // Text is empty only when the account has no ID card, because the callback sets ""
                // in that case, so only then does a tap open the ID form.
                if (StringUtil.isEmpty(idcard.getText().toString())) {
                    Intent writeIdCardActivity = new Intent(PersonalInfoActivity.this, WriteIdCardActivity.class);
                    startActivity(writeIdCardActivity);
                }
                break;

            case R.id.personal_info_tv_exit:
                // The reply comes back on okStringCallBack: success runs onLoginOut, and failure
                // closes the dialog and shows a toast.
                PromptManager.showProgressDialog(PersonalInfoActivity.this, null, "退出中...");
                okHttp.get(ConstantValues.uri.ONLOGOUT, LOGOUT, okStringCallBack);
                break;

            default:
                break;
        }
    }

    private void onLoginOut() {
        // Clears all UserInfo preferences, including USERID, PERSONNAME and USERPICTURE, before
        // showing the login screen.
        Preferences.clear(PersonalInfoActivity.this, "UserInfo");
        if (Configuration.currentStage < 3) {
            Intent RYService = new Intent(PersonalInfoActivity.this, GestureService.class);
            stopService(RYService);
        }
        // sendBroadcastSync runs the local receivers before it returns, so they handle the exit
        // action before finishAllActivity closes the activities.
        LocalBroadcastManager.getInstance(PersonalInfoActivity.this).sendBroadcastSync(new Intent("com.fenrevan.finaassistant.exit"));
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(PersonalInfoActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    private void ShowSingleChoice() {

        // Items 0 to 2 open the camera/crop, photo picker and history screens. Item 3 (取消) falls
        // to default, and the dialog is dismissed for every choice.
        final SingleChoiceDialog dialog = new SingleChoiceDialog(PersonalInfoActivity.this);
        dialog.showFooterView(false);
        String[] items = {"拍照", "选择手机照片", "历史头像", "取消"};

        dialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        Intent take = new Intent(PersonalInfoActivity.this, ChoiceImageMainActivity.class);
                        take.putExtra("ChoiceImageMainActivity.IsCrop", true);
                        // Only this option uses startActivityForResult; the cropped path comes
                        // back through onActivityResult.
                        startActivityForResult(take, REQUEST_TAKE_CROP);
                        break;

                    case 1:
                        Intent phoneIntent = new Intent(PersonalInfoActivity.this, SelectPhotoActivity.class);
                        startActivity(phoneIntent);
                        break;

                    case 2:
                        Intent historyIntent = new Intent(PersonalInfoActivity.this, HistoryHeadActivity.class);
                        startActivity(historyIntent);
                        break;

                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful crop result goes on: the first path in the returned list and
        // MyIntent.getDataTaken() are passed to PreviewImageActivity.
        if (requestCode == REQUEST_TAKE_CROP && resultCode == RESULT_OK) {
            ArrayList<String> arrayExtra = data.getStringArrayListExtra(
                    "ChoiceImageMainActivity.ResultData");
            Intent intent = new Intent(PersonalInfoActivity.this, PreviewImageActivity.class);
            intent.putExtra("FilePath", arrayExtra.get(0));
            intent.putExtra("DataTaken", MyIntent.getDataTaken());
            startActivity(intent);
        }
    }

    @Override
    public void reload() {
        // Switches to the loading view first, so the next okCallback result replaces it with
        // content, empty or reload.
        transitionLayout.showLoading();
        getData();
    }

    /**
     * Skips the fetch on the first onResume because onCreate has already called getData; later
     * resumes, such as coming back from the ID form, fetch the profile again.
     */
    private boolean isFirstIn = true;

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstIn) {
            isFirstIn = false;
        } else {
            getData();
        }
    }
}
