/*
 * Shows a material example, a description and a list of example images, for the attachment class
 * named by the "Attachmentclass" extra. initData chooses the source: a sample passed in directly,
 * a request by product id, an application-detail request that yields a product id and then chains
 * to the product request, or an archive-gallery request. All requests share one OkStringCallBack
 * that branches on the tag, and matching entries are drawn by initData2 or initData3.
 * TransitionLayout switches between the loading, content, empty and reload states.
 */
package com.ui.visual.apply.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.adapter.MaterialHelpAdapter;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.AttachmentSampleImage;
import com.fenrevan.finaassistant.ui.archives.bean.Archives;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.ApplyDetailResult;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 材料样例：直接使用传入的样例，或根据产品Id / 申请Id / 档案库获取样例
 */
public class AttachmentHelpActivity extends BaseActivity {
    /**
     * These tags are passed to okHttp.get and compared in the callback to tell the three responses
     * apart.
     */
    public static final String GETMATERIALEXAMPLE = "AttachmentHelpActivity.GETMATERIALEXAMPLE";
    public static final String GET_PRODUCT_ID = "AttachmentHelpActivity.GET_PRODUCT_ID";
    public static final String GET_MATERIALEXAMPLE_For_APPLY = "AttachmentHelpActivity.GET_MATERIALEXAMPLE_For_APPLY";

    private MaterialHelpAdapter adapter;

    private TextView description;
    private OkStringCallBack okStringCallBack;
    /**
     * 申请详情Id
     */
    private String creditApplicationId;
    // 产品ID
    private String fundProductId;
    private ListView listView;
    private ToolBarUtil barUtil;
    // 材料名称
    private String attachmentclass;
    private TransitionLayout mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_attchment_help);
        initCallBack();
        initView();
        initData();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                // First step of the application path: the detail only supplies the product id,
                // which then drives the example request. If the result or the id is missing, no
                // further request is made and the empty state is shown.
                if(GET_PRODUCT_ID.equals(tag)) {
                    ApplyDetailResult result = GsonUtils.jsonToBean(t,ApplyDetailResult.class);
                    if(result != null && result.Result != null && StringUtil.isNotEmpty(result.Result.FundProductId)) {
                        fundProductId = result.Result.FundProductId;
                        getApplyMaterialExample();
                    } else {
                        mEmpty.showEmpty("暂无材料样例");
                    }
                }else if(GET_MATERIALEXAMPLE_For_APPLY.equals(tag)){
                    // The application path returns a bare JSON array of samples, and only elements
                    // whose AttachmentClass equals the passed-in name are shown.
                    boolean isHaveDate = false;
                    try {
                        JSONArray jsonArray = new JSONArray(t);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            AttachmentSampleImage AttachmentSampleImage = GsonUtils.jsonToBean(temp.toString(), AttachmentSampleImage.class);
                            // 请求到匹配的材料
                            if(attachmentclass.equals(AttachmentSampleImage.AttachmentClass)){
                                isHaveDate = true;
                                // Every match calls initData2, so if several elements match, the
                                // last one's description and images remain on screen.
                                initData2(AttachmentSampleImage);
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error leaves isHaveDate false unless an earlier element already
                        // matched, in which case the empty state is shown.
                        e.printStackTrace();
                    }
                    if(!isHaveDate) {
                        mEmpty.showEmpty("暂无材料样例");
                    }
                }else if(GETMATERIALEXAMPLE.equals(tag)){
                    boolean isHaveDate = false;
                    try {
                        JSONObject object = new JSONObject(t);
                        // This response is an object wrapping its array in "Data". A missing key
                        // throws JSONException, which is caught below and ends in the empty state.
                        JSONArray jsonArray = object.getJSONArray("Data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject temp = jsonArray.getJSONObject(i);
                                Archives.ArchivesCell ArchivesCell = GsonUtils.jsonToBean(temp.toString(), Archives.ArchivesCell.class);
                                // Archive entries are matched by attachment name instead of
                                // AttachmentClass.
                                if (ArchivesCell != null && attachmentclass.equals(ArchivesCell.getAttachmentName())) {
                                    isHaveDate = true;
                                    initData3(ArchivesCell);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(!isHaveDate) {
                        mEmpty.showEmpty("暂无材料样例");
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // Every failure shows the reload state whatever the tag; the tag branches below do
                // nothing.
                mEmpty.showReload();
                if(GET_PRODUCT_ID.equals(tag)){

                }else if(GET_MATERIALEXAMPLE_For_APPLY.equals(tag)){

                }
            }
        };
    }


    private void initData() {
        AttachmentSampleImage attachmentSampleImage;
        attachmentSampleImage = (AttachmentSampleImage) getIntent().getExtras().get("AttachmentSampleImage");
        attachmentclass = getIntent().getExtras().getString("Attachmentclass");// 上一级传入的材料名称

        // A sample with a non-empty description is shown as is; otherwise the ids choose a
        // request. For example, with no sample, no FundProductId and CreditApplicationId "123",
        // the absent isApply flag counts as true, so getApplyInfo runs, its response supplies the
        // product id and getApplyMaterialExample follows.
        if (attachmentSampleImage == null || StringUtil.isEmpty(attachmentSampleImage.NoteOrDescription)) {
            boolean isApply = getIntent().getExtras().getBoolean("isApply",true);
            fundProductId = getIntent().getExtras().getString("FundProductId");
            if(StringUtil.isEmpty(fundProductId)){
                creditApplicationId = getIntent().getExtras().getString("CreditApplicationId");
                if(isApply) {
                    if(StringUtil.isEmpty(creditApplicationId)){
                        // Neither id is present, so initData2 receives the empty or null sample
                        // and shows the empty state.
                        initData2(attachmentSampleImage);
                    }else {
                        getApplyInfo();
                    }
                } else {
                    // When isApply is explicitly false, the archive gallery is fetched instead.
                    getMaterialExample();
                }
            }else {
                getApplyMaterialExample();
            }
        } else {
            initData2(attachmentSampleImage);
        }
    }

    private void initData2(AttachmentSampleImage attachmentSampleImage) {
        // Content is shown first, so a sample without a description switches to the empty state
        // even if it has image URLs. The list is still filled or hidden below.
        mEmpty.showContent();
        if (attachmentSampleImage == null || StringUtil.isEmpty(attachmentSampleImage.NoteOrDescription)) {
            mEmpty.showEmpty("暂无材料样例");
        }else {
            description.setText(attachmentSampleImage.NoteOrDescription);
        }
        // A null sample, a null list or a zero-size list hides the image list.
        if (attachmentSampleImage == null || attachmentSampleImage.FileUrls == null || attachmentSampleImage.FileUrls.size() == 0) {
            listView.setVisibility(View.GONE);
        } else {
            adapter = new MaterialHelpAdapter(AttachmentHelpActivity.this, attachmentSampleImage.FileUrls);
            listView.setAdapter(adapter);
        }
    }

    private void initData3(Archives.ArchivesCell attachmentSampleImage) {
        mEmpty.showContent();
        // An archive entry has a single example URL, which is wrapped in a one-element list for
        // the same adapter.
        if (StringUtil.isEmpty(attachmentSampleImage.getDescription())) {
            mEmpty.showEmpty("暂无材料样例");
        }else {
            description.setText(attachmentSampleImage.getDescription());
        }
        if (StringUtil.isEmpty(attachmentSampleImage.getExampleUrl())) {
            listView.setVisibility(View.GONE);
        } else {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(attachmentSampleImage.getExampleUrl());
            adapter = new MaterialHelpAdapter(AttachmentHelpActivity.this, arrayList);
            listView.setAdapter(adapter);
        }
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("材料样例", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        description = (TextView) findViewById(R.id.atchment_help_tv_description);
        listView = (ListView) findViewById(R.id.atchment_help_lv);
        mEmpty = (TransitionLayout) findViewById(R.id.empty);
        mEmpty.setReloadListener(new TransitionLayout.ReloadListener() {
            @Override
            public void reload() {
                // Reload shows the spinner and re-runs initData, which reads the extras again, so
                // the same source is requested again.
                mEmpty.showLoading();
                initData();
            }
        });
    }

    /**
     * 我的申请详情
     */
    private void getApplyInfo() {
        // The application id is appended to the detail URL. The GET_PRODUCT_ID tag makes the
        // callback pull FundProductId from the response.
        okHttp.get(ConstantValues.uri.GETAPPLYDETAILINFO + creditApplicationId,GET_PRODUCT_ID,okStringCallBack);
    }

    /**
     * 根据产品ID 获取材料样例
     */
    private void getApplyMaterialExample(){
        // Product id comes either from the extras or from the detail response, and is appended to
        // the example URL.
        String params = ConstantValues.uri.GETMATERIALEXAMPLE + fundProductId;
        okHttp.get(params,GET_MATERIALEXAMPLE_For_APPLY,okStringCallBack);
    }

    /**
     * 获取档案库材料样例
     */
    private void getMaterialExample(){
        // The archive request takes no id; filtering by attachment name happens in the callback.
        okHttp.get(ConstantValues.uri.ARCHIVESGALLERY,GETMATERIALEXAMPLE,okStringCallBack);
    }
}
