/*
 * Shows one signing contract's two photo groups, the borrower's single-signed copy and the final
 * copy signed by both parties, with a count for each. Users can open either group in
 * MaterialPhotographUploadDetailActivity or add single-signed photos through
 * ChoiceImageMainActivity. The contract comes from the "Datas" intent extra, so onCreate must run
 * initData before initTopBar, and initView before setCount, which writes into value0 and value1.
 * New photos become local Credit rows with isuploaded "0" and are announced by local broadcast.
 * setCount merges the local count with an uploaded count that a network query can refresh.
 */
package com.fenrevan.finaassistant.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.ChoiceImageMainActivity;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.entity.Attachment;
import com.fenrevan.finaassistant.entity.Credit;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.entity.SignInfoContractPhotos;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadDetailActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

public class SignContractDetailActivity extends BaseActivity implements View.OnClickListener {
    private CreditDao creditDao;
    /**
     * Holds the contract read from the "Datas" extra; the title, the config id and every
     * attachment group come from it.
     */
    private SignInfoContractPhotos.SignContractPhoto ContractPhoto;

    private RelativeLayout mFinalItem, mSingleItem;
    private ImageView mCamera, mTopBack;
    private TextView mTopTitle;
    private View loading;
    private View empty;
    private TextView empty_text;
    private TextView value0, value1;
    private String personName, userId;

    private SignInfoContractPhotos.ContractAttachments contractFinal;
    private SignInfoContractPhotos.ContractAttachments contractSigle;
    public  String CreditApplicationId;
    public  String FundProductName;
    public  int ApproveStatus;
    /**
     * -1 means not yet known, so the first setCount takes it from the contract's own list; after
     * that only the query callback changes it.
     */
    private int sigleUploadedCount = -1;
    /**
     * -1 when no type-7 group was seen, 0 when that group is empty, 1 when it holds attachments;
     * only 1 enables the camera.
     */
    private int canTakePhoto=-1;
    /**
     * Tag for the archive query, so onDestroy can cancel it.
     */
    private static final String GET = "SignContractDetailActivity.Get";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_sign_contractdetail);
        initData();
        initTopBar();
        initView();
        setCount();
    }

    private void setCount() {
        // Picks groups by AttachmentType: 2 is the single-signed copy, 3 the final copy, 7 only
        // decides canTakePhoto. A later group of the same type replaces an earlier one. Code below
        // uses contractSigle and contractFinal without a null check, so the contract must carry
        // types 2 and 3.
        for (SignInfoContractPhotos.ContractAttachments c : ContractPhoto.ContractAttachments) {
            if (c.AttachmentType == 2) {
                contractSigle = c;
            } else if (c.AttachmentType == 3) {
                contractFinal = c;
            } else if (c.AttachmentType == 7) {
                if (c.Attachments == null || c.Attachments.size() == 0) {
                    canTakePhoto = 0;
                } else {
                    canTakePhoto = 1;
                }
            }
        }
        // The contract's own list gives only the first count; later calls keep the count that
        // it or a query set.
        if (sigleUploadedCount < 0) {
            if (contractSigle.Attachments != null && contractSigle.Attachments.size() != 0) {
                sigleUploadedCount = contractSigle.Attachments.size();
            } else {
                sigleUploadedCount = 0;
            }
        }
        // Counts matching rows in the local database for this application, contract config, type
        // and class, with "0" as the last filter.
        int count = creditDao.queryContractCount(CreditApplicationId, ContractPhoto.FundProductContractNameConfigId,
                "" + contractSigle.AttachmentType, contractSigle.AttachmentClass, "0");

        // Worked cases: uploaded 0 and local 0 gives grey "暂无材料"; uploaded 0 and local 2 gives
        // "2/2"; uploaded 3 and local 0 gives "3"; uploaded 3 and local 2 gives "2/5", local over
        // the total.
        if (sigleUploadedCount == 0) {
            if (count == 0) {
                value0.setTextColor(Color.parseColor("#C7C7C7"));
                value0.setText("暂无材料");
            } else {
                value0.setTextColor(Color.parseColor("#666666"));
                value0.setText(count + "/" + count);
            }
        } else {
            value0.setTextColor(Color.parseColor("#666666"));
            if (count == 0) {
                value0.setText(sigleUploadedCount + "");
            } else {
                value0.setText(count + "/" + (sigleUploadedCount + count));
            }
        }

        // The final copy's count comes only from the intent data; neither a query nor a new photo
        // changes it.
        if (contractFinal.Attachments != null && contractFinal.Attachments.size() != 0) {
            value1.setTextColor(Color.parseColor("#666666"));
            value1.setText(contractFinal.Attachments.size() + "");
        } else {
            value1.setTextColor(Color.parseColor("#C7C7C7"));
            value1.setText("暂无材料");
        }
    }

    private void initView() {
        // top_back and top_title are looked up again here after initTopBar; both calls return the
        // same views.
        mTopBack = (ImageView) findViewById(R.id.top_back);
        mTopTitle = (TextView) findViewById(R.id.top_title);
        loading = findViewById(R.id.view_loading);
        empty = findViewById(R.id.layout_prompt_empty);
        empty_text = (TextView) findViewById(R.id.tv_prompt_empty_text);

        mSingleItem = (RelativeLayout) findViewById(R.id.rl_item0);
        mFinalItem = (RelativeLayout) findViewById(R.id.rl_item1);

        mCamera = (ImageView) findViewById(R.id.iv_camera0);
        value0 = (TextView) findViewById(R.id.tv_value0);
        value1 = (TextView) findViewById(R.id.tv_value1);

        mSingleItem.setOnClickListener(this);
        mCamera.setOnClickListener(this);
        mFinalItem.setOnClickListener(this);
        empty_text.setOnClickListener(this);
    }

    private void initData() {
        creditDao = new CreditDao(this);
        ContractPhoto = (SignInfoContractPhotos.SignContractPhoto) getIntent().getSerializableExtra("Datas");
        // Name and user id come from the "UserInfo" preferences and fall back to "" when unset.
        personName = Preferences.getString(this, "UserInfo", "PERSONNAME", "");
        userId = Preferences.getString(this, "UserInfo", "USERID", "");
        CreditApplicationId = getIntent().getStringExtra("CreditApplicationId");
        FundProductName = getIntent().getStringExtra("FundProductName");
        // When the caller sends no approval status, it becomes -10.
        ApproveStatus=getIntent().getIntExtra("ApproveStatus",-10);
    }

    private void initTopBar() {
        mTopBack = (ImageView) findViewById(R.id.top_back);
        mTopTitle = (TextView) findViewById(R.id.top_title);
        mTopBack.setImageResource(R.drawable.generic_icon_back_click);
        // Padding is given in dp and converted to pixels for the screen density.
        mTopBack.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9),
                DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        mTopTitle.setText(ContractPhoto.ContractName);
        mTopBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_back:
            finish();
            break;
        case R.id.rl_item0: {
            // Opens the single-signed group read-only, with Preview on and CanAdd off. It uses
            // REQUEST, so an OK result leads to a fresh query.
            Intent sigle = new Intent(this, MaterialPhotographUploadDetailActivity.class);
            PreviewInfo info = new PreviewInfo(CreditApplicationId, null, null, contractSigle.AttachmentClass, null, contractSigle.AttachmentType + "",
                    FundProductName, personName, "0", ContractPhoto.FundProductContractNameConfigId);
            sigle.putExtra("data", info);
            sigle.putExtra("Preview", true);
            sigle.putExtra("CanAdd", false);
            sigle.putExtra("title", "《借款人单签版》");
            startActivityForResult(sigle, REQUEST);
        }
        break;
        case R.id.iv_camera0:
            // Only a non-empty type-7 group allows photos; otherwise the dialog says the
            // institution must upload the blank contract first.
            if (canTakePhoto > 0) {
                takePhoto();
                return;
            }
            PromptManager.showKownDialog(this, "金融机构上传空白合同后，您方可上传借款签约合同单签版照片", "我知道了");
            break;
        case R.id.rl_item1: {
            Intent both = new Intent(this, MaterialPhotographUploadDetailActivity.class);
            PreviewInfo previewInfo = new PreviewInfo(CreditApplicationId, null, null, contractFinal.AttachmentClass, null,
                    contractFinal.AttachmentType + "", FundProductName, personName, "0", ContractPhoto.FundProductContractNameConfigId);
            both.putExtra("data", previewInfo);
            both.putExtra("Preview", true);
            both.putExtra("CanAdd", false);
            both.putExtra("title", "《双方终签版》");
            startActivityForResult(both, REQUEST);
        }
        break;
        // Retry after a failed query: shows the spinner, hides the empty view and runs the query
        // again.
        case R.id.tv_prompt_empty_text:
            loading.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            query();
            break;

        default:
            break;
        }
    }

    /**
     * Request codes that onActivityResult uses to tell photo capture apart from a preview return.
     */
    private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private final static int REQUEST = 10;

    private void takePhoto() {
        Intent intent = new Intent(this, ChoiceImageMainActivity.class);
        // Asks the image picker for the multi-photo mode, so the result can hold several paths.
        intent.putExtra("ChoiceImageMainActivity.TakeType", ChoiceImageMainActivity.TAKETYPE_MORE);
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After capture, the photos are saved before setCount so the new local rows are counted.
        // RESULT_OK is then set for this activity's own caller.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {

            Bundle bundle = data.getExtras();
            ArrayList<String> datas = bundle.getStringArrayList("ChoiceImageMainActivity.ResultData");
            if (datas != null && datas.size() > 0) {
                savePicture(datas);
                setCount();
                setResult(RESULT_OK);
            }
        } else if (requestCode == REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            query();
        }
    }

    /**
     * Turns each chosen path into a pending local record and broadcasts its row id for upload.
     */
    private void savePicture(ArrayList<String> datas) {
        for (int i = 0; i < datas.size(); i++) {
            File pictureFile = new File(datas.get(i));
            // A missing or empty file ends the whole loop, so any paths after it are not saved; an
            // empty file is also deleted.
            if (!pictureFile.exists()) {
                return;
            }
            if (pictureFile.length() == 0) {
                pictureFile.delete();
                return;
            }
            String photoBytes = Long.toString(pictureFile.length());
            String photoLatitude = Preferences.getString(this, "Location", "Latitude", "");
            String photoLongitude = Preferences.getString(this, "Location", "Longitude", "");
            String photoRadius = Preferences.getString(this, "Location", "Radius", "");
            String photoAddress = Preferences.getString(this, "Location", "Addr", "");
            // The hash input is size, longitude and latitude joined by "|". For a 20480-byte file
            // with no stored location, it is "20480||".
            String sb = photoBytes + "|" + photoLongitude + "|" + photoLatitude;
            String photoMD5 = CharUtil.makeMD5(sb);

            Credit peerCredit = new Credit();
            // Every photo taken here is filed under the single-signed group's class and type.
            peerCredit.attachmentclass = contractSigle.AttachmentClass;
            peerCredit.attachmenttype = contractSigle.AttachmentType + "";
            peerCredit.ApplyProductName = FundProductName;
            peerCredit.PhotoName = pictureFile.getName();
            peerCredit.PhotoLatitude = photoLatitude;
            peerCredit.PhotoLongitude = photoLongitude;
            peerCredit.PhotoRadius = photoRadius;
            peerCredit.PhotoAddress = photoAddress;

            peerCredit.filePath = pictureFile.getAbsolutePath();
            peerCredit.PhotoTime = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            peerCredit.Photosize = photoBytes;
            peerCredit.PhotoMd5Hash = photoMD5;
            peerCredit.CurrentuserId = userId;
            // Stored as not yet uploaded and not archived, and linked to this application and
            // contract config.
            peerCredit.isuploaded = "0";
            peerCredit.contractConfigId = ContractPhoto.FundProductContractNameConfigId;
            peerCredit.isArchives = "0";
            peerCredit.creditapplicationid = CreditApplicationId;
            // The row id from the insert is cast to int and sent in the broadcast so the receiver
            // can find the row.
            long inserId = creditDao.add(peerCredit);
            Intent intentFinish = new Intent("com.fenrevan.finaassistant.action.upload.add");
            intentFinish.putExtra("id", (int) inserId);
            LocalBroadcastManager.getInstance(SignContractDetailActivity.this).sendBroadcast(intentFinish);
        }
    }

    /**
     * Fetches the uploaded single-signed attachments for this application, class and contract
     * config. The result reaches okCallback.
     */
    public void query() {
        loading.setVisibility(View.VISIBLE);
        okHttp.get(ConstantValues.uri.ARCHIVES_ATTACHMENT + "?CreditApplicationId=" + CreditApplicationId
                + "&AttachmentClass=" + contractSigle.AttachmentClass + "&FundProductContractNameConfigId="
                + ContractPhoto.FundProductContractNameConfigId, GET, okCallback);
    }

    /**
     * Success hides the spinner and disables the retry text. A data list replaces
     * sigleUploadedCount with its size and redraws the counts. No data shows the empty notice.
     */
    private OkCallBack<Attachment> okCallback = new OkCallBack<Attachment>(this, Attachment.class) {
        @Override
        public void onResponse(Object tag, Response response, Attachment returnBean) {
            loading.setVisibility(View.GONE);
            empty_text.setEnabled(false);
            if (returnBean.getData() != null) {
                sigleUploadedCount = returnBean.getData().size();
                setCount();
            } else {
                empty.setVisibility(View.VISIBLE);
                empty_text.setText("没有签约合同哟~");
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            loading.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            empty_text.setEnabled(true);
            empty_text.setText("数据获取失败，点我重新获取");
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels any request still pending under the GET tag before the activity is torn down.
        okHttp.cancelTag(GET);
        super.onDestroy();
    }
}
