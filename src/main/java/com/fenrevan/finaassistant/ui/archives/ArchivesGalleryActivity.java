/*
 * Shows the archive attachment types fetched from the server. The user can open one to preview and
 * capture photos, or go to the upload screen. onCreate sets up the views, sends a single GET
 * tagged GETDATA, then attaches the listeners. The response callback filters the cells into datas,
 * refreshes the adapter and swaps the loading view for the list. A tap on an item combines the
 * chosen cell with the logged-in user's stored details into PreviewInfo and AttachmentSampleImage
 * extras for MaterialPhotoActivityNew.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.AttachmentSampleImage;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.ui.archives.adapter.ArchivesGalleryAdapter;
import com.fenrevan.finaassistant.ui.archives.bean.Archives;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.LoadingUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.MaterialPhotoActivityNew;
import com.ui.visual.upload.UploadActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class ArchivesGalleryActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * Request tag shared by the GET in initData and the cancel in onDestroy; both must use the
     * same value for the cancel to reach the request.
     */
    private static final String GETDATA = "ArchivesGalleryActivity.GetData";
    private View loading;
    private Button upload;
    private ListView materailList;
    private View footerView;
    private ImageView back;
    private TextView top_title;
    private ImageView help;
    private LoadingUtil loadingUtil;
    /**
     * Backing list handed to the adapter in initView; onResponse only appends to it and then calls
     * notifyDataSetChanged so the ListView redraws.
     */
    private List<Archives.ArchivesCell> datas = new ArrayList<>();
    private ArchivesGalleryAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_photo_material_list);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Cancels the gallery request if it is still pending, because its callback updates this
        // activity's views and adapter.
        okHttp.cancelTag(GETDATA);
        super.onDestroy();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.top_back);
        back.setImageResource(R.drawable.generic_icon_back_click);
        back.setPadding(DensityUtil.dip2px(this, 10),
                DensityUtil.dip2px(this, 9),
                DensityUtil.dip2px(this, 10),
                DensityUtil.dip2px(this, 11));
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("档案图库");
        help = (ImageView) findViewById(R.id.iv_help);
        help.setVisibility(View.GONE);
        loading = findViewById(R.id.view_loading);
        upload = (Button)findViewById(R.id.layout_material_item);
        materailList = (ListView)findViewById(R.id.lv_material_list);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer_materail, null);
        // The footer is added before setAdapter, which older platform versions require; it takes
        // the list position just after the last data row.
        materailList.addFooterView(footerView);
        adapter = new ArchivesGalleryAdapter(this, datas);
        materailList.setAdapter(adapter);
    }

    private void initData() {
        // LoadingUtil is created before the request is sent, because both callbacks use it to
        // switch from the loading view to the list.
        loadingUtil = new LoadingUtil(this);
        okHttp.get(ConstantValues.uri.ARCHIVESGALLERY,GETDATA, okCallback);
    }

    private void initListener() {
        materailList.setOnItemClickListener(this);
        back.setOnClickListener(this);
        upload.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row sits at position datas.size(), so with 3 cells a tap on position 3 is the
        // footer and is ignored; only real rows open the preview.
        if (position >= datas.size()) {
            return;
        }
        Intent intent = new Intent(this, MaterialPhotoActivityNew.class);
        Archives.ArchivesCell archivesCell = datas.get(position);
        // The user name here and the user id below come from the UserInfo preferences and fall
        // back to empty strings when nothing is stored.
        String personName = Preferences.getString(this,"UserInfo", "PERSONNAME","");
        final PreviewInfo info = new PreviewInfo(null,
                archivesCell.getApplicationAttachmentId(),
                Preferences.getString(this, "UserInfo", "USERID", ""),
                archivesCell.getAttachmentName(),
                archivesCell.getDescription(),
                archivesCell.getType(),
                "档案材料",
                personName,
                "true",null);
        intent.putExtra("PreviewInfo", info);

        AttachmentSampleImage image = new AttachmentSampleImage();
        // The sample image gets the example URL only when the cell has a non-empty one, so
        // FileUrls stays empty otherwise.
        if(StringUtil.isNotEmpty(archivesCell.getExampleUrl())){
            image.FileUrls.add(archivesCell.getExampleUrl());
        }
        image.AttachmentClass = archivesCell.getAttachmentName();
        // A null or empty description is passed on as an empty string.
        image.NoteOrDescription =StringUtil.isEmpty(archivesCell.getDescription())?"":archivesCell.getDescription();
        intent.putExtra("AttachmentSampleImage", image);

        startActivity(intent);

    }

    @Override
    public void onClick(View view) {
       switch (view.getId()){
           case R.id.layout_material_item:
                // The upload button opens UploadActivity with no extras.
                Intent intent = new Intent(this, UploadActivity.class);
               startActivity(intent);

               break;
           case R.id.top_back:
               finish();
               break;
       }
    }

    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            // Parses the whole body as Archives and takes its cell list; a null or empty list
            // leaves datas untouched and skips the adapter refresh and the upload button.
            List<Archives.ArchivesCell> temp = GsonUtils.jsonToBean(t,Archives.class).getData();
            if(temp != null && temp.size() > 0){
                for (int i = 0;i < temp.size(); i++){
                    String displayName = temp.get(i).getAttachmentName();
                    // These attachment types are not shown in the gallery
                    if(!"App获取简版央行征信报告".equals(displayName)
                            &&!"App获取申请人本机通讯录".equals(displayName)
                            &&!"App通过运营商获取申请人通话记录".equals(displayName)
                            &&!"抵押房屋房产证".equals(displayName)
                            &&!"抵押房屋实物照片".equals(displayName)
                            &&!"抵押车辆登记证".equals(displayName)
                            &&!"抵押车辆行驶证".equals(displayName)
                            &&!"抵押车辆实物照片".equals(displayName)
                            ){
                            datas.add(temp.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
                // The upload button is shown whenever the server returned at least one cell, even
                // if the filter dropped every one of them.
                upload.setVisibility(View.VISIBLE);
            }
            // Runs whether or not cells arrived, so once any response comes in the loading view is
            // replaced by the list.
            loadingUtil.setListShown(true, false, loading, materailList);

        }
        @Override
        public void onFailure(Object tag, IOException e) {
            // On a network failure a toast is shown and the still-empty list replaces the loading
            // view, so the screen does not stay stuck loading.
            PromptManager.showToast(ArchivesGalleryActivity.this, R.string.fail_message);
            loadingUtil.setListShown(true, false, loading, materailList);
        }
    };
}
