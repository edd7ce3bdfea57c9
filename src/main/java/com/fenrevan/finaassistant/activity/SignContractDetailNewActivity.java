/*
 * Shows the signing-photo detail screen for one contract: it reads the contract record from the
 * launching intent and splits its attachment groups into borrower-only (type 2), both-party (type
 * 3) and a type-7 group whose attachments decide whether photos may be taken. onCreate must call
 * initData, initView, setCount and queryContract in that order, because each step reads fields the
 * step before it fills. Photos returned from the picker are stored as pending rows through
 * CreditDao and announced by local broadcast. The local pending count feeds the handler, which
 * enables or disables the upload-list button and the toolbar entry. A server query of uploaded
 * attachments updates the uploaded count and then recounts pending rows.
 */
package com.fenrevan.finaassistant.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.image.ChoiceImageMainActivity;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.adapter.SignContractDetailAdapter;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.entity.Attachment;
import com.fenrevan.finaassistant.entity.Credit;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.entity.SignInfoContractPhotos;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.MyGridView;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadDetailActivity;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadListActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

//签约影像详情界面
public class SignContractDetailNewActivity extends BaseActivity implements TransitionLayout.ReloadListener, AdapterView.OnItemClickListener {

    /**
     * Request code for the multi-image picker started by takePhoto; onActivityResult matches on it
     * to save the returned paths.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;// 拍照
    /**
     * Request code shared by the upload list and both detail screens; a RESULT_OK under it sets
     * this screen's result and re-queries the server.
     */
    private static final int	REQUEST			= 10;

    /**
     * Tag on the attachment query so onDestroy can cancel it.
     */
    private static final String GET = "SignContractDetailActivity.Get";
    private ToolBarUtil barUtil;
    private TransitionLayout transitionLayout;
    private String personName;
    /**
     * Set by setCount from the type-2 group; queryContract, savePicture, query and onItemClick
     * read its class and type, so setCount must find a type-2 group before they run.
     */
    private SignInfoContractPhotos.ContractAttachments contractSigle;
    /**
     * Set by setCount from the type-3 group; only setCount and the both-party branch of
     * onItemClick read it.
     */
    private SignInfoContractPhotos.ContractAttachments contractFinal;
    private TextView tv_btn;
    private View rl_btn;
    public String CreditApplicationId;
    public String FundProductName;
    public int sigleUploadedCount;//单方已经上传了个数
    public int sigleNotCount;//单方未上传个数
    public int finalUploadedCount;//双方已经上传了个数
    public int finalNotCount;//双方未上传个数
    /**
     * initView clears it when ApproveStatus is 7, and onItemClick passes it as CanAdd and its
     * negation as Preview.
     */
    public boolean sigleCanTake = true;//单方是否可以操作 默认可以操作 后期根据审批环节再次初始化
    public boolean finalCanTake = false;//双方是否可以操作 默认不可以操作
    public int ApproveStatus;
    private CreditDao creditDao;
    private String userId;
    private MyGridView myGridView;
    private SignContractDetailAdapter adapter;
    private SignInfoContractPhotos.SignContractPhoto ContractPhoto;
    /**
     * setCount sets it from the type-7 group; with no such group it stays -1, which showSureDialog
     * and onItemClick treat the same as 0.
     */
    private int canTakePhoto = -1;// 是否可以拍照 0 不可以 1 可以 默认-1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_sign_contractdetail_new);
        // initData must run first: initView reads ContractPhoto.ContractName and ApproveStatus,
        // and setCount reads ContractPhoto.ContractAttachments.
        initData();
        initView();
        // setCount fills contractSigle, whose type and class queryContract passes as query
        // arguments.
        setCount();
        queryContract();
    }

    private void setCount() {
        // Scans every attachment group; if two groups share a type, the later one overwrites the
        // earlier.
        ArrayList<SignInfoContractPhotos.ContractAttachments> ContractAttachments = ContractPhoto.ContractAttachments;
        for(int i=0;i<ContractAttachments.size();i++){
            SignInfoContractPhotos.ContractAttachments contractAttachments = ContractAttachments.get(i);
            if(contractAttachments.AttachmentType == 2){
                //单方签约
                contractSigle = contractAttachments;
            }else if(contractAttachments.AttachmentType == 3){
                //双方签约
                contractFinal = contractAttachments;
            }else if(contractAttachments.AttachmentType == 7){
                //合同拍照
                if(contractAttachments.Attachments == null || contractAttachments.Attachments.size() == 0){
                    canTakePhoto = 0;
                }else{
                    canTakePhoto = 1;
                }
            }
        }
        // A null or empty list counts as zero uploaded; a list of three attachments gives 3.
        if(contractSigle.Attachments == null || contractSigle.Attachments.size() == 0){
            sigleUploadedCount = 0;
        }else{
            sigleUploadedCount = contractSigle.Attachments.size();
        }
        if(contractFinal.Attachments == null || contractFinal.Attachments.size() == 0){
            finalUploadedCount = 0;
        }else{
            finalUploadedCount = contractFinal.Attachments.size();
        }
        // No pending count is kept for the both-party group, so the handler's sum depends only on
        // sigleNotCount.
        finalNotCount = 0;
    }

    //获取未上传个数
    private void queryContract() {
        // Counts local rows for this application, contract config and the type-2 group's type and
        // class, with "0" as the last filter; savePicture stores new rows with isuploaded "0".
        ArrayList<Credit> creditArrayList;
        //把单方未上传 合同 查询出来并显示
        creditArrayList = (ArrayList<Credit>) creditDao.queryContract(CreditApplicationId,ContractPhoto.FundProductContractNameConfigId,contractSigle.AttachmentType+"",contractSigle.AttachmentClass,0+"");
        sigleNotCount = creditArrayList.size();
        // The view update goes through the handler, which also ends any loading state started by
        // query.
        handler.sendEmptyMessage(100);
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        // The toolbar's right text opens the upload list; it and tv_btn both route to onClick.
        barUtil.setToolBar(ContractPhoto.ContractName, this, "上传列表", this);
        transitionLayout = ((TransitionLayout) findViewById(R.id.transitionLayout));
        rl_btn = findViewById(R.id.rl_btn);
        tv_btn = (TextView) findViewById(R.id.tv_btn);
        myGridView = (MyGridView) findViewById(R.id.sign_contract_gv_list);
        adapter = new SignContractDetailAdapter(this);
        myGridView.setAdapter(adapter);
        myGridView.setOnItemClickListener(this);
        tv_btn.setOnClickListener(this);

        // Only the borrower-only side changes here; the grid still opens, but onItemClick then
        // passes Preview true and CanAdd false.
        if (ApproveStatus == 7) {// 审批状态为7时 单方不可操作 隐藏上传入口
            sigleCanTake = false;
            rl_btn.setVisibility(View.GONE);
            barUtil.getRight().setVisibility(View.GONE);
        }
    }

    private void initData() {
        creditDao = new CreditDao(this);
        // Every later step dereferences this record, so the launching screen must supply it under
        // "Datas".
        ContractPhoto = (SignInfoContractPhotos.SignContractPhoto) getIntent().getSerializableExtra("Datas");
        personName = Preferences.getString(this, "UserInfo", "PERSONNAME", "");
        userId = Preferences.getString(this, "UserInfo", "USERID", "");
        CreditApplicationId = getIntent().getStringExtra("CreditApplicationId");
        FundProductName = getIntent().getStringExtra("FundProductName");
        // -10 is the fallback when the extra is absent; only the value 7 is checked here.
        ApproveStatus = getIntent().getIntExtra("ApproveStatus", -10);
    }

    /**
     * A successful server query replaces sigleUploadedCount and then recounts local pending rows.
     * Failures keep the current counts and only show the content again.
     */
    private OkCallBack<Attachment> okCallback = new OkCallBack<Attachment>(this,Attachment.class){

        @Override
        public void onResponse(Object tag, Response response, Attachment data) {
            if(data.getData() !=null){
                sigleUploadedCount = data.getData().size();
                queryContract();
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            transitionLayout.showContent();
        }
    };

    @Override
    public void onClick(View v) {
        // The toolbar back icon and right text reach this method because ToolBarUtil is given this
        // activity as the listener.
        switch (v.getId()) {

            case R.id.tv_btn:
                openUploadList();
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_tv_right:
                openUploadList();
                break;
            default:
                break;
        }
    }

    // 打开上传列表 type 6 为上传
    public void openUploadList() {
        // Limits the list to contract uploads for this application and contract config; its
        // RESULT_OK comes back under REQUEST.
        Intent intent = new Intent(this, MaterialPhotographUploadListActivity.class);
        intent.putExtra("uploadType", MaterialPhotographUploadListActivity.contract_UPLOAD);
        intent.putExtra("CreditApplicationId", CreditApplicationId);
        intent.putExtra("contractConfigId",ContractPhoto.FundProductContractNameConfigId);
        startActivityForResult(intent, REQUEST);
    }

    // 拍照
    private void takePhoto() {
        Intent intent = new Intent(SignContractDetailNewActivity.this, ChoiceImageMainActivity.class);
        intent.putExtra("ChoiceImageMainActivity.TakeType", ChoiceImageMainActivity.TAKETYPE_MORE);
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Only type 0 (take photo) is handled; when canTakePhoto is 0 or still -1 the user sees a
     * notice instead of the picker.
     */
    public void showSureDialog(int type) {
        switch (type)
        {
            case 0:
                // 点击拍照
                if(canTakePhoto == 1){
                    //可以拍照
                    takePhoto();
                }else{
                    DialogManager.showKnowDialog(this,"金融机构上传空白合同后，您方可上传借款签约合同单签版照片","我知道了");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns without RESULT_OK, so nothing is saved.
        if(requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK ){
            ArrayList<String> listStr = data.getExtras().getStringArrayList("ChoiceImageMainActivity.ResultData");
            if(listStr != null && listStr.size()>0) {
                // 拍照回来
                savePicture(listStr);
                // savePicture runs first so the recount includes the rows just stored; setResult
                // tells the caller that data changed.
                queryContract();
                setResult(RESULT_OK);
            }
        }
        // Returning with changes from the upload list or a detail screen refetches the uploaded
        // count from the server.
        if (requestCode == REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            query();
        }
    }

    private void savePicture(ArrayList<String> listStr) {
        // Stores each picked image as a pending upload row for the borrower-only group, one
        // broadcast per stored row.
        for(int i=0;i<listStr.size();i++) {
            File file = new File(listStr.get(i));
            if (!file.exists()) { // 文件是否存在
                // A missing file is skipped, so later paths in the list are still saved.
                continue;
            }
            if (file.length() == 0) { // 文件大小
                // An empty file is deleted and also skipped.
                file.delete();
                continue;
            }
            // The file size in bytes, as text, is stored as Photosize and also forms part of the
            // hash input.
            String str_bytes = Long.toString(file.length());
            // The last known location is read from preferences; each value is an empty string when
            // unset.
            String PhotoLatitude = Preferences.getString(this, "Location", "Latitude", "");
            String PhotoLongitude = Preferences.getString(this, "Location", "Longitude", "");
            String PhotoRadius = Preferences.getString(this, "Location", "Radius", "");
            String PhotoAddress = Preferences.getString(this, "Location", "Addr", "");
            // The hash input is size|longitude|latitude; a 20480-byte file at longitude 116.3 and
            // latitude 39.9 hashes "20480|116.3|39.9".
            String md5Hash = CharUtil.makeMD5(str_bytes + "|" + PhotoLongitude + "|" + PhotoLatitude);
            Credit photo = new Credit();
            photo.attachmentclass = contractSigle.AttachmentClass;
            photo.attachmenttype = contractSigle.AttachmentType + "";
            photo.ApplyProductName = FundProductName;
            photo.PhotoName = file.getName();
            photo.PhotoLatitude = PhotoLatitude;
            photo.PhotoLongitude = PhotoLongitude;
            photo.PhotoRadius = PhotoRadius;
            photo.PhotoAddress = PhotoAddress;
            photo.filePath = file.getAbsolutePath();
            photo.PhotoTime = (DateUtil
                    .format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            photo.Photosize = str_bytes;
            photo.PhotoMd5Hash = md5Hash;
            photo.CurrentuserId = userId;
            // New rows start as not uploaded and not archived.
            photo.isuploaded = "0";
            photo.contractConfigId = ContractPhoto.FundProductContractNameConfigId;
            photo.isArchives = "0";
            photo.creditapplicationid = CreditApplicationId;
            // The insert's row id is broadcast, cast to int, so listeners can find the new row.
            long id = creditDao.add(photo);
            // 广播更新
            Intent intent = new Intent(
                    "com.fenrevan.finaassistant.action.upload.add");
            intent.putExtra("id", (int) id);
            LocalBroadcastManager.getInstance(SignContractDetailNewActivity.this).sendBroadcast(intent);
        }
    }

    public void query() {
        // okCallback ends this loading state either through queryContract's handler message or
        // directly on failure.
        transitionLayout.showLoading();
        //系统查询关联的为单方
        okHttp.get(ConstantValues.uri.ARCHIVES_ATTACHMENT + "?CreditApplicationId="+ CreditApplicationId + "&AttachmentClass="+contractSigle.AttachmentClass +"&FundProductContractNameConfigId="+ContractPhoto.FundProductContractNameConfigId, GET, okCallback);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending attachment query so its callback does not touch this screen's views
        // after destruction.
        okHttp.cancelTag(GET);
        super.onDestroy();
    }

    @Override
    public void reload() {
        // The retry action of TransitionLayout repeats the server query.
        query();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            transitionLayout.showContent();
            adapter.notifyDataSetChanged();
            // The upload entry is enabled only while photos are pending locally: with 2 pending
            // both controls are enabled and the text is white; with 0 both are disabled and the
            // text is #cccccc.
            if(sigleNotCount + finalNotCount > 0){
                tv_btn.setEnabled(true);
                barUtil.getRight().setEnabled(true);
                barUtil.getRight().setTextColor(Color.parseColor("#ffffff"));
            }else{
                tv_btn.setEnabled(false);
                barUtil.getRight().setEnabled(false);
                barUtil.getRight().setTextColor(Color.parseColor("#cccccc"));
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the borrower-only version; every other position opens the both-party
        // version, which is always read-only.
        if(i == 0){
            //单方签约
            Intent intent = new Intent(this, MaterialPhotographUploadDetailActivity.class);
            PreviewInfo previewInfo = new PreviewInfo(CreditApplicationId, null, null, contractSigle.AttachmentClass, null, contractSigle.AttachmentType + "", FundProductName, personName, "0",ContractPhoto.FundProductContractNameConfigId);
            intent.putExtra("data", previewInfo);
            // The notice text is passed only while photos may not be taken yet.
            if(canTakePhoto !=1)
                intent.putExtra("canTake", "金融机构上传空白合同后，您方可上传借款签约合同单签版照片");
            // Preview and CanAdd are opposites that both follow sigleCanTake, so an ApproveStatus
            // of 7 opens this screen read-only.
            intent.putExtra("Preview", !sigleCanTake);
            intent.putExtra("CanAdd", sigleCanTake);
            intent.putExtra("title", "借款人单签版");
            startActivityForResult(intent, REQUEST);
        }else{
            //双方签约
            Intent intent = new Intent(this, MaterialPhotographUploadDetailActivity.class);
            PreviewInfo previewInfo = new PreviewInfo(CreditApplicationId, null, null, contractFinal.AttachmentClass, null, contractFinal.AttachmentType + "", FundProductName, personName, "0",ContractPhoto.FundProductContractNameConfigId);
            intent.putExtra("data", previewInfo);
            intent.putExtra("Preview", true);
            intent.putExtra("CanAdd", false);
            intent.putExtra("title", "双方终签版");
            startActivityForResult(intent, REQUEST);
        }
    }
}
