/*
 * Screen for taking and managing application material photos, split across three lazily created
 * fragment tabs. On start it first fetches the sample/help images for the product, and only after
 * that succeeds does it fetch the material list. It then filters out excluded items, fills in
 * local photo counts from the database, and tells every created fragment to refresh. Fragments
 * call back into the public methods and fields (mAttachment, showSureDialog, onItemClick,
 * deleteMaterial). Captured photos are written to the local database, and a local upload-finished
 * broadcast or a result from a child screen reloads the list.
 */
package com.ui.visual.apply.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.image.ChoiceImageMainActivity;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.AttachmentSampleImage;
import com.fenrevan.finaassistant.entity.Credit;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.entity.TABLEphoto;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AttachmentResult;
import com.ui.visual.apply.fragment.ApplyMaterialOptionalFragment;
import com.ui.visual.apply.fragment.ApplyMaterialRequiredFragment;
import com.ui.visual.apply.fragment.ApplyMaterialSupplementFragment;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadDetailActivity;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadListActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现场上传材料
 */
public class ApplyMaterialNewActivity extends BaseActivity implements TransitionLayout.ReloadListener {
    // 布局
    private TransitionLayout transitionLayout;
    //Tab
    private LinearLayout apply_material_ll_tab;
    private LinearLayout apply_material_ll_tab_bi;
    private LinearLayout apply_material_ll_tab_xuan;
    private LinearLayout apply_material_ll_tab_bu;
    //碎片
    private Fragment[] fragment = new Fragment[3];
    /**
     * Icons are indexed by tab number (0 to 2): the normal icon for inactive tabs and the pressed
     * icon for the selected tab, read by changeStyles.
     */
    private int[] imageNomal = new int[]{R.drawable.ic_apply_material_bi_nomal, R.drawable.ic_apply_material_xuan_nomal, R.drawable.ic_apply_material_bu_nomal};
    private int[] imagePress = new int[]{R.drawable.ic_apply_material_bi_blue, R.drawable.ic_apply_material_xuan_blue, R.drawable.ic_apply_material_bi_blue};
    //标题
    private ToolBarUtil barUtil;
    /**
     * True while the explanation panel is slid up out of view; onClick reads it to decide whether
     * a title tap opens or closes the panel.
     */
    private boolean isClose = false;
    //上传详情说明
    private LinearLayout apply_material_ll_explain;
    private View apply_material_iv_cover;
    private View apply_material_iv_close;
    private View apply_aterial_new_ll_bottom;
    private TextBorderView apply_aterial_new_tb_bottom;
    private ObjectAnimator oa1;
    private ObjectAnimator oa2;
    /**
     * One-shot flag so the pre-draw listener builds the panel animators only on the first draw,
     * once the panel's height is known.
     */
    private boolean isRefushContenTag = true;
    /**
     * Negative translationY that hides the panel, computed on first draw as minus (panel height
     * plus 50dp).
     */
    private int heightExplain = 0;
    private final int animationTime = 500;
    //权限
    public boolean CanAddAttach;
    //申请产品标识（PD）
    public String FundProductId;
    //申请产品名称
    public String FundProductName;
    //经办人
    public String PersonName;
    //用户Id
    public String UserId;
    //授信Id
    public String CreditApplicationId;
    //产品名称
    public String ApplyProductName;
    //审核状态
    public int approveStatus;
    //数据库
    private CreditDao dao;
    //TAb位置
    private int mTab = 0;
    //帮助数据
    private AttachmentSampleImage[] sample;
    //获取上传材料列表数据
    public AttachmentResult attachmentResult = new AttachmentResult();
    /**
     * Item the user is working on; it is never assigned in this class, so it must be set before
     * showSureDialog, onItemClick or a CAPTURE_IMAGE result are reached, or those paths throw on
     * null.
     */
    public AttachmentResult.Attachment mAttachment;
    //不需要的材料
    private String[] noNeedAttachment = new String[]{
            "App获取简版央行征信报告",
            "App获取申请人本机通讯录",
            "App通过运营商获取申请人通话记录",
            "抵押房屋房产证",
            "抵押房屋实物照片",
            "抵押车辆登记证",
            "抵押车辆行驶证",
            "抵押车辆实物照片"
    };

    //接口
    public static final String GETMATERIALLIST = "ApplyMaterialActivity.GetMaterialList";
    /**
     * The three constants serve as okHttp request tags: onDestroy cancels by tag, and okCallBack
     * branches on them.
     */
    public static final String GETMATERIALEXAMPLE = "ApplyMaterialActivity.GetMaterialExample";
    public static final String DELETEMATERIAL = "ApplyMaterialActivity.DeleteMaterial";

    //请求码
    public static final int REQUEST = 10;
    /**
     * REQUEST is shared by the upload list and the detail screen; a RESULT_OK on it reloads the
     * material list.
     */
    public static final int CAPTURE_IMAGE = 11;
    /**
     * REFRESH and DELETE are never returned by another activity; they are passed straight into the
     * fragments' onActivityResult as notifications.
     */
    public final static int REFRESH = 12;
    public final static int DELETE = 13;
    //当前用户ID
    public String userId;

    /**
     * List_OK and Sample_OK gate getData: the sample request goes first, then the list; a caller
     * must clear List_OK before reload to fetch the list again.
     */
    private boolean List_OK = false;
    private boolean Sample_OK = false;

    /**
     * Message 1 comes from assembleList after 300ms and refreshes the fragments; message 2 comes
     * from the upload-finished broadcast and forces a list reload.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshView();
                    break;
                case 2:
                    List_OK = false;
                    reload();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_apply_material_new);
        // The order matters: initView reads CanAddAttach set by initParameter, listeners need the
        // views found, and changeTab/getData need the tab layout and transitionLayout.
        initParameter();
        initView();
        initListener();
        initExplainAnimation();
        changeTab(0);
        getData();
        //注册广播
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        //注销广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        //取消获取资质数据请求
        okHttp.cancelTag(GETMATERIALLIST);
        // Cancelling every tag keeps late responses from touching views and fragments after the
        // activity is gone.
        okHttp.cancelTag(GETMATERIALEXAMPLE);
        okHttp.cancelTag(DELETEMATERIAL);
        super.onDestroy();
    }

    /** 注册广播 */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Local broadcast only, so only senders in this app reach the receiver; onDestroy
        // unregisters it.
        filter.addAction("com.fenrevan.finaassistant.action.upload.finish");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /** 初始化数据 */
    private void initView() {
        dao = new CreditDao(this);
        //标题
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("材料拍摄上传", R.drawable.generic_icon_back_click, this, "上传列表", this);
        barUtil.setFollow(R.drawable.generic_icon_question_click, this);
        //布局
        transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
        //Tab
        apply_material_ll_tab = (LinearLayout) findViewById(R.id.apply_material_ll_tab);
        apply_material_ll_tab_bi = (LinearLayout) findViewById(R.id.apply_material_ll_tab_bi);
        apply_material_ll_tab_xuan = (LinearLayout) findViewById(R.id.apply_material_ll_tab_xuan);
        apply_material_ll_tab_bu = (LinearLayout) findViewById(R.id.apply_material_ll_tab_bu);
        //动画
        apply_material_ll_explain = (LinearLayout) findViewById(R.id.apply_material_ll_explain);
        apply_material_iv_cover = findViewById(R.id.apply_material_iv_cover);
        apply_material_iv_close = findViewById(R.id.apply_material_iv_close);
        apply_aterial_new_ll_bottom = findViewById(R.id.apply_aterial_new_ll_bottom);
        apply_aterial_new_tb_bottom = (TextBorderView) findViewById(R.id.apply_aterial_new_tb_bottom);

        // Without the add permission, both entry points to the upload list are hidden: the toolbar
        // right button and the bottom bar.
        if (!CanAddAttach) {
            barUtil.getRight().setVisibility(View.GONE);
            apply_aterial_new_ll_bottom.setVisibility(View.GONE);
        }

    }

    /** 设置监听 */
    private void initListener() {
        apply_material_ll_tab_bi.setOnClickListener(this);
        apply_material_ll_tab_xuan.setOnClickListener(this);
        apply_material_ll_tab_bu.setOnClickListener(this);
        apply_material_iv_cover.setOnClickListener(this);
        apply_material_iv_close.setOnClickListener(this);
        apply_aterial_new_tb_bottom.setOnClickListener(this);
        transitionLayout.setReloadListener(this);
    }

    /** 初始化参数 */
    private void initParameter() {
        CanAddAttach = getIntent().getBooleanExtra("CanAddAttach", false);
        // UserId and userId read the same preference; UserId keys the database queries and
        // deletes, and userId is stored on saved photos.
        UserId = Preferences.getString(this, "UserInfo", "USERID", "");
        FundProductId = getIntent().getStringExtra("FundProductId");
        PersonName = getIntent().getStringExtra("PersonName");
        FundProductName = getIntent().getStringExtra("ApplyProductName");
        // Defaults to -10 when the extra is absent.
        approveStatus = getIntent().getIntExtra("ApproveStatus", -10);
        CreditApplicationId = getIntent().getStringExtra("CreditApplicationId");
        ApplyProductName = getIntent().getStringExtra("ApplyProductName");
        userId = Preferences.getString(this, "UserInfo", "USERID", "");
    }

    /** 获取数据 */
    private void getData() {
        // Sample data is fetched first; its success callback calls getData again, which then
        // fetches the list. When both flags are true nothing is requested.
        if (!Sample_OK) {
            getMaterialExample();
        } else if (!List_OK) {
            getMaterialList();
        }
    }

    /** 获取材料 */
    private void getMaterialList() {
        okHttp.get(ConstantValues.uri.getMaterialList(CreditApplicationId), GETMATERIALLIST, okCallBack);
    }

    /** 获取材料例子说明 */
    private void getMaterialExample() {
        // The product id is appended directly to the path; a null FundProductId would be appended
        // as the text null.
        String path = ConstantValues.uri.GETMATERIALEXAMPLE + FundProductId;
        okHttp.get(path, GETMATERIALEXAMPLE, new OkCallBack<AttachmentSampleImage[]>(this, AttachmentSampleImage[].class) {
            @Override
            public void onResponse(Object tag, Response response, AttachmentSampleImage[] t) {
                Sample_OK = true;
                sample = t;
                getData();
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // Sample_OK stays false, so the reload button path retries the sample request
                // before the list.
                transitionLayout.showReload();
            }
        });
    }

    /**
     * 材料列表组装总入口
     */
    private synchronized void assembleList() {
        // Runs on the UI thread through the handler, so the lists are never changed while the
        // fragments read them. attachmentResult is changed in place, and the fragments only see
        // the result after message 1.
        handler.post(new Runnable() {
            @Override
            public void run() {
                /**
                 ** 必须提供的材料
                 */
                if (attachmentResult.getResult() != null) {
                    // 遍历，判断该材料是否为不需要的材料
                    List<AttachmentResult.Attachment> lists = new ArrayList<AttachmentResult.Attachment>();
                    // Iterates over a copy and removes from the real list, so removals don't shift
                    // the indices of the loop being walked.
                    lists.addAll(attachmentResult.getResult().Must);
                    for (int i = 0; i < lists.size(); i++) {
                        if (isContainAttachment(lists.get(i)))
                            attachmentResult.getResult().Must.remove(lists.get(i));
                    }
                    // Per-item counts of local photos are only looked up when adding is allowed.
                    // The filter "0","false" matches the isuploaded and isArchives values
                    // savePicture writes, so fresh unuploaded photos are counted.
                    if (CanAddAttach) {
                        for (AttachmentResult.Attachment attachment : attachmentResult.getResult().Must) {
                            attachment.UploadCount = dao.queryMaterailCount(UserId, CreditApplicationId, "" + attachment.AttachmentType, attachment.DisplayName, "0", "false");
                        }
                    }
                }
                /**
                 ** 二选一的材料
                 */
                if (attachmentResult.getResult() != null) {
                    // Each choose-one group gets the same filtering and counting, applied to its
                    // own ClassType list.
                    for (AttachmentResult.MustChooseOne chooseOne : attachmentResult.getResult().MustChooseOne) {
                        // 遍历，判断该材料是否为不需要的材料
                        List<AttachmentResult.Attachment> lists = new ArrayList<AttachmentResult.Attachment>();
                        lists.addAll(chooseOne.ClassType);
                        for (int i = 0; i < lists.size(); i++) {
                            if (isContainAttachment(lists.get(i)))
                                chooseOne.ClassType.remove(lists.get(i));
                        }
                        if (CanAddAttach) {
                            for (AttachmentResult.Attachment attachment : chooseOne.ClassType) {
                                attachment.UploadCount = dao.queryMaterailCount(UserId, CreditApplicationId, "" + attachment.AttachmentType, attachment.DisplayName, "0", "false");
                            }
                        }
                    }
                }
                //可提供可不提供的材料
                if (attachmentResult.getResult() != null) {
                    // 遍历，判断该材料是否为不需要的材料
                    List<AttachmentResult.Attachment> lists = new ArrayList<AttachmentResult.Attachment>();
                    lists.addAll(attachmentResult.getResult().NotRequired);
                    for (int i = 0; i < lists.size(); i++) {
                        if (isContainAttachment(lists.get(i)))
                            attachmentResult.getResult().NotRequired.remove(lists.get(i));
                    }
                    if (CanAddAttach) {
                        for (AttachmentResult.Attachment attachment : attachmentResult.getResult().NotRequired) {
                            attachment.UploadCount = dao.queryMaterailCount(UserId, CreditApplicationId, "" + attachment.AttachmentType, attachment.DisplayName, "0", "false");
                        }
                    }
                }
                // Fragments learn of the new data only through message 1, which calls refreshView
                // 300ms later. If getResult() is null, all three sections are skipped but the
                // refresh still fires.
                handler.sendEmptyMessageDelayed(1, 300);
            }
        });
    }

    /**
     * 判断该资质是否为不需要的材料
     *
     * @param attachment
     */
    private boolean isContainAttachment(AttachmentResult.Attachment attachment) {
        // Matches by DisplayName against noNeedAttachment; the first hit ends the loop.
        boolean isExist = false;
        for (String str : noNeedAttachment) {
            if (StringUtil.isSame(str, attachment.DisplayName)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_material_ll_tab_bi:
                changeTab(0);
                break;
            case R.id.apply_material_ll_tab_xuan:
                changeTab(1);
                break;

            case R.id.apply_material_ll_tab_bu:
                changeTab(2);
                break;
            /** 上传列表查看 */
            case R.id.apply_aterial_new_tb_bottom:
                openUploadList();
                break;
            /** 说明 */
            case R.id.toolbar_ll_title:
                // When the panel is hidden, a title tap slides it back with oa2 and breaks.
                // Otherwise execution falls through into the close case and hides it with oa1.
                if (isClose) {
                    isClose = false;
                    oa2.start();
                    break;
                }
            case R.id.apply_material_iv_close:
            case R.id.apply_material_iv_cover:
                isClose = true;
                oa1.start();
                break;
            /** 返回 */
            case R.id.toolbar_iv_back:
                finish();
                break;
            /** 上传列表查看 */
            case R.id.toolbar_tv_right:
                openUploadList();
                break;
        }
    }

    /**
     * 跳转到上传列表界面
     */
    public void openUploadList() {
        Intent intent = new Intent(this, MaterialPhotographUploadListActivity.class);
        intent.putExtra("uploadType", MaterialPhotographUploadListActivity.APPLY_ALL_UPLOAD);
        intent.putExtra("CreditApplicationId", CreditApplicationId);
        // Uses REQUEST so that returning with RESULT_OK reloads the list.
        startActivityForResult(intent, REQUEST);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        Intent intent = new Intent(this, ChoiceImageMainActivity.class);
        // Requests multi-image mode; the chosen paths come back in onActivityResult under
        // CAPTURE_IMAGE.
        intent.putExtra("ChoiceImageMainActivity.TakeType", ChoiceImageMainActivity.TAKETYPE_MORE);
        startActivityForResult(intent, CAPTURE_IMAGE);
    }

    /** 刷新 */
    private void refreshView() {
        // Only tabs already opened have fragments; the others are built fresh when first shown, so
        // they skip this refresh.
        for (int a = 0; a < fragment.length; a++) {
            if (fragment[a] != null) {
                fragment[a].onActivityResult(REFRESH, RESULT_OK, null);
            }
        }
    }

    /**
     * 切换Tab
     *
     * @param tab
     */
    public void changeTab(int tab) {
        changeStyles(tab);
        // Each fragment is created once per tab and kept in the array, so switching tabs later
        // only hides and shows existing instances.
        if (fragment[tab] == null) {
            Bundle bundle = new Bundle();
            switch (tab) {
                case 0:
                    fragment[tab] = new ApplyMaterialRequiredFragment();
                    break;
                case 1:
                    fragment[tab] = new ApplyMaterialOptionalFragment();
                    break;
                case 2:
                    fragment[tab] = new ApplyMaterialSupplementFragment();
                    break;
            }
            fragment[tab].setArguments(bundle);
        }
        // Hides whichever fragment is current (mTab) before showing or adding the target.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        if (fragment[tab].isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(fragment[mTab]).show(fragment[tab]).commitAllowingStateLoss();
        } else {
            // True only on the very first call from onCreate (mTab starts at 0): there is nothing
            // to hide yet, so the fragment is just added.
            if (mTab == tab && mTab == 0) {
                getSupportFragmentManager().beginTransaction().add(R.id.apply_material_fl_container, fragment[tab], "" + tab).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().hide(fragment[mTab]).add(R.id.apply_material_fl_container, fragment[tab], "" + tab).commitAllowingStateLoss();
            }
        }
        mTab = tab;
    }

    /**
     * 切换Tab的样式
     *
     * @param tab
     */
    private void changeStyles(int tab) {
        // Only LinearLayout children count as tabs, and tab n is expected at child index n*2. For
        // example, tab 1 highlights child 2, while child 4 gets imageNomal[4/2] = imageNomal[2].
        for (int a = 0; a < apply_material_ll_tab.getChildCount(); a++) {
            View view = apply_material_ll_tab.getChildAt(a);
            if (view instanceof LinearLayout) {
                // Each tab layout must hold an ImageView at index 0 and a TextView at index 1, or
                // these casts fail.
                ImageView image = (ImageView) ((ViewGroup) view).getChildAt(0);
                TextView text = (TextView) ((ViewGroup) view).getChildAt(1);
                if (a == tab * 2) {
                    view.setBackgroundResource(R.drawable.msg_list_tab_bg);
                } else {
                    view.setBackgroundColor(Color.WHITE);
                }
                image.setImageResource(a == tab * 2 ? imagePress[tab] : imageNomal[a / 2]);
                text.setTextColor(a == tab * 2 ? Color.parseColor("#53B5FF") : Color.parseColor("#7E7E7E"));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST) {
                List_OK = false;
                // Sets RESULT_OK on this activity as well, so the screen that opened it also sees
                // a change.
                setResult(RESULT_OK);
                reload();
            } else if (requestCode == CAPTURE_IMAGE) {
                // Results are used only when at least one path came back; the photos are saved
                // under the current mAttachment and the counts are rebuilt.
                ArrayList<String> urls = data.getStringArrayListExtra("ChoiceImageMainActivity.ResultData");
                if (urls != null && urls.size() > 0) {
                    savePicture(urls, mAttachment.AttachmentType, mAttachment.DisplayName);
                    assembleList();
                }
            } else {
                // Any other request code, e.g. one started by a fragment, is passed to the
                // fragment on the current tab.
                fragment[mTab].onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** 保存图片数据 */
    private void savePicture(ArrayList<String> urls, String attachmentType, String displayName) {
        // Paths for files that do not exist are skipped silently; zero-length files are deleted
        // and not recorded.
        for (int i = 0; i < urls.size(); i++) {
            File file = new File(urls.get(i));
            if (file.exists()) {
                if (file.length() == 0) {
                    file.delete();
                } else {
                    // Size in bytes as a decimal string, used both as Photosize and as part of the
                    // hash input.
                    String photoBytes = java.lang.Long.toString(file.length());
                    // 取出缓存中的经纬度
                    String latitude = Preferences.getString(this, "Location", "Latitude", "");
                    String longitude = Preferences.getString(this, "Location", "Longitude", "");
                    String radius = Preferences.getString(this, "Location", "Radius", "");
                    String addr = Preferences.getString(this, "Location", "Addr", "");
                    // 拼接文件信息
                    String photoMD5 = CharUtil.makeMD5(photoBytes + "|" + longitude + "|" + latitude);
                    // 存入数据库的对象
                    Credit photo = new Credit();
                    photo.attachmentclass = displayName;
                    photo.attachmenttype = attachmentType;
                    photo.ApplyProductName = ApplyProductName;
                    photo.PhotoName = file.getName();
                    photo.PhotoLatitude = latitude;
                    photo.PhotoLongitude = longitude;
                    photo.PhotoRadius = radius;
                    photo.PhotoAddress = addr;
                    photo.filePath = file.getAbsolutePath();
                    photo.PhotoTime = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                    photo.Photosize = photoBytes;
                    photo.PhotoMd5Hash = photoMD5;
                    photo.CurrentuserId = userId;
                    // isuploaded "0" and isArchives "false" are the values assembleList's count
                    // query and deleteMaterial's lookup filter on.
                    photo.isuploaded = "0";
                    photo.creditapplicationid = CreditApplicationId;
                    photo.isArchives = "false";
                    // The return value of add is checked, but nothing is done in either case.
                    if (dao.add(photo) != -1) {
                    }
                }
            }
        }
    }

    /**
     * 获取当前选择附件的样例图
     *
     * @return
     */
    public AttachmentSampleImage getAttachmentSampleImage() {
        // Returns the first sample whose AttachmentClass matches the current item's DisplayName,
        // or null if the sample list is absent, empty or has no match.
        if (sample != null && sample.length > 0) {
            for (int a = 0; a < sample.length; a++) {
                if (StringUtil.isSame(sample[a].AttachmentClass, mAttachment.DisplayName)) {
                    return sample[a];
                }
            }
        }
        return null;
    }

    /**
     * 点击对应的附件
     */
    public void onItemClick() {
        Intent intent = new Intent(this, MaterialPhotographUploadDetailActivity.class);
        intent.putExtra("CanAdd", CanAddAttach);
        // Also opened with REQUEST, so a RESULT_OK from the detail screen reloads the list.
        intent.putExtra("AttachmentSampleImage", getAttachmentSampleImage());
        // 封装数据
        PreviewInfo dataInfo = new PreviewInfo(CreditApplicationId,
                null, null, mAttachment.DisplayName, mAttachment.DisplayDescription,
                mAttachment.AttachmentType, FundProductName, PersonName, "false", null);
        intent.putExtra("data", dataInfo);
        startActivityForResult(intent, REQUEST);
    }

    /**
     * Shows the current item's description when its sample has a non-empty note, otherwise the
     * placeholder text. The left button opens the help screen when the sample has file URLs and
     * just closes otherwise; the right button always starts takePhoto.
     */
    public void showSureDialog() {
        final AttachmentSampleImage Sample = getAttachmentSampleImage();
        String message;
        if (Sample != null && !StringUtil.isEmpty(Sample.NoteOrDescription)) {
            message = mAttachment.DisplayDescription;
        } else {
            message = "暂无说明";
        }
        if (Sample != null && Sample.FileUrls != null && Sample.FileUrls.size() > 0) {
            PromptManager.showSureDialog(this, message, "查看样例", "拍照", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(ApplyMaterialNewActivity.this, AttachmentHelpActivity.class);
                    intent.putExtra("AttachmentSampleImage", Sample);
                    startActivity(intent);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    takePhoto();
                }
            });
        } else {
            PromptManager.showSureDialog(this, message, "取消", "拍照", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    takePhoto();
                }
            });
        }
    }

    /**
     * 点击删除
     */
    public void deleteMaterial(AttachmentResult.Attachment attachment, boolean isDeleteServer) {
        if (attachment == null)
            return;

        // Local cleanup runs only when this device holds photos for the item. It removes each
        // matching database row and its file, then rebuilds the counts through assembleList.
        if (attachment.UploadCount > 0) {
            List<TABLEphoto> lists = dao.queryMaterail(UserId, CreditApplicationId, "" + attachment.AttachmentType, attachment.DisplayName, "false");
            for (int i = 0; i < lists.size(); i++) {
                dao.delete(lists.get(i).getId().intValue());
                File file = new File(lists.get(i).getFilepath());
                if (file.exists()) {
                    file.delete();
                }
            }
            //同时删除服务器资质时通知补充材料页
            if (isDeleteServer) {
                // Indexes fragment[2] directly; that slot is filled only once tab 2 has been
                // opened through changeTab.
                fragment[2].onActivityResult(DELETE, RESULT_OK, null);
            }
            assembleList();
        }

        // The server delete is independent of the local one and runs only for items the server
        // reports files for; okCallBack's DELETEMATERIAL branch closes the progress dialog.
        if (attachment.FileCount > 0 && isDeleteServer) {
            IFormbody.Builder formBody = new IFormbody.Builder();
            formBody.add("CreditApplicationId", CreditApplicationId);
            formBody.add("AttachmentClass", attachment.DisplayName);
            PromptManager.showProgressDialog(this, null, "删除中...");
            okHttp.post(ConstantValues.uri.DELETE_ATTACHMENT, formBody.build(), DELETEMATERIAL, okCallBack);
        }
    }

    /** 说明 */
    private void initExplainAnimation() {
        ViewTreeObserver vto = apply_material_ll_explain.getViewTreeObserver();
        // The listener stays attached and returns true on every pass so drawing is never blocked;
        // the flag limits the setup to the first pass with a measured height.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (isRefushContenTag) {
                    isRefushContenTag = false;
                    // For example, a 300px panel at density 2 gives -300 - 100 = -400, moving the
                    // panel fully above its slot plus a margin.
                    heightExplain = -apply_material_ll_explain.getHeight() - DensityUtil.dip2px(ApplyMaterialNewActivity.this, 50);
                    oa1 = ObjectAnimator.ofFloat(apply_material_ll_explain, "translationY", 0, heightExplain);
                    // The first run lasts 10ms, so the panel is hidden almost at once on first
                    // draw; the end listener then switches oa1 to the normal 500ms for later
                    // closes.
                    oa1.setDuration(10);
                    oa1.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            apply_material_iv_cover.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            apply_material_iv_cover.setVisibility(View.GONE);
                            oa1.setDuration(animationTime);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    // Marks the panel as hidden so the first title tap opens it with oa2.
                    isClose = true;
                    oa1.start();
                    oa2 = ObjectAnimator.ofFloat(apply_material_ll_explain, "translationY", heightExplain, 0);
                    oa2.setDuration(animationTime);
                    oa2.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            apply_material_iv_cover.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The cover is shown only once the panel is fully open, so tapping it
                            // (or close) runs oa1, which hides the cover as soon as it starts.
                            apply_material_iv_cover.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                }
                return true;
            }
        });
    }

    @Override
    public void reload() {
        // Shows the loading state, then fetches whichever of sample or list is not yet loaded.
        transitionLayout.showLoading();
        getData();

    }

	/* 回调 */

    /** 网络请求回调 */
    private OkStringCallBack okCallBack = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            if (tag.equals(GETMATERIALLIST)) {
                // 获取列表成功
                List_OK = true;
                transitionLayout.showContent();
                attachmentResult = GsonUtils.jsonToBean(t, AttachmentResult.class);
                if (null == attachmentResult)
                    attachmentResult = new AttachmentResult();
                assembleList();
            } else if (tag.equals(DELETEMATERIAL)) {
                //删除资质返回
                PromptManager.closeProgressDialog();

                JSONObject json;
                try {
                    json = new JSONObject(t);
                    // Status true tells the supplement fragment about the delete and reloads the
                    // list; false shows the server Message if it has one. A malformed body only
                    // prints the exception, after the dialog has been closed.
                    if (json.getBoolean("Status")) {

                        fragment[2].onActivityResult(DELETE, RESULT_OK, null);
                        List_OK = false;
                        reload();
                    } else {
                        if (StringUtil.isNotEmpty(json.getString("Message"))) {
                            PromptManager.showToast(ApplyMaterialNewActivity.this, json.getString("Message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            if (tag.equals(GETMATERIALLIST)) {
                //网络失败
                transitionLayout.showReload();
            } else if (tag.equals(DELETEMATERIAL)) {
                //删除资质失败
                PromptManager.closeProgressDialog();
                PromptManager.showToast(ApplyMaterialNewActivity.this, R.string.fail_message);
            }
        }
    };

    /** 广播接受者 */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fenrevan.finaassistant.action.upload.finish")) {
                String applicationId = intent.getStringExtra("CreditApplicationId");
                // Only reacts to uploads for this application. The 100ms delayed message 2 clears
                // List_OK and reloads on the handler's thread.
                if (CreditApplicationId.equals(applicationId)) {
                    handler.sendEmptyMessageDelayed(2, 100);
                }
            }
        }
    };

}
