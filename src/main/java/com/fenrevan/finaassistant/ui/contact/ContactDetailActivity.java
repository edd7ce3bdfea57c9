/*
 * Shows the details of either one contact or one call record, chosen by the "type" extra. A type
 * of 1 reads a ContactInfo from the "ContactInfo" extra; any other value reads a CallRecords from
 * "CallRecords". initView builds a SimpleAdapter from getData, which turns the chosen object's
 * fields into label and content rows. initData then fills the title bar and the name. onCreate
 * reads the extra before initView because getData dereferences whichever object type selects.
 */
package com.fenrevan.finaassistant.ui.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.contact.bean.CallRecords;
import com.fenrevan.finaassistant.ui.contact.bean.ContactInfo;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private ImageView head;
    private TextView name;
    private ListView contact_detail_lv;
    private SimpleAdapter adapter;
    /**
     * Defaults to 1 when the "type" extra is absent, so the contact branch is used.
     */
    private int type = 1;

    private ContactInfo contactinfo;
    private CallRecords callrecord;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_contact_detail);
        type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            // The cast requires the "ContactInfo" extra to hold a ContactInfo; the "CallRecords"
            // branch below has the same rule.
            contactinfo = (ContactInfo) getIntent().getExtras().get("ContactInfo");
        } else {
            callrecord = (CallRecords) getIntent().getExtras().get("CallRecords");
        }
        // 初始化布局
        initView();
        // 初始化数据
        initData();
    }

    private void initData() {
        back.setOnClickListener(this);
        // Holds the contact name for the title bar. Names longer than 8 characters become their
        // first 8 characters plus "...", so "ABCDEFGHIJ" shows as "ABCDEFGH...".
        String ContactName="";
        if(contactinfo!=null && contactinfo.UserName!=null){
            if (contactinfo.UserName.length()>8) {
                ContactName = contactinfo.UserName.substring(0, 8)+"...";
            } else {
                ContactName = contactinfo.UserName;
            }
        }
        // Contacts get the shortened name in the title bar and the full name in the name view.
        // Call records show the untruncated name in both.
        if (type == 1) {
            title.setText(ContactName);
            name.setText(contactinfo.UserName);
        } else {
            title.setText(callrecord.name);
            name.setText(callrecord.name);
        }

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.top_back);
        back.setImageResource(R.drawable.generic_icon_back_click);
        back.setPadding(DensityUtil.dip2px(ContactDetailActivity.this, 10), DensityUtil.dip2px(this, 9),
                DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        title = (TextView) findViewById(R.id.top_title);
        head = (ImageView) findViewById(R.id.contact_detail_iv_head);
        name = (TextView) findViewById(R.id.contact_detail_tv_name);
        contact_detail_lv = (ListView) findViewById(R.id.contact_detail_lv);
        // Each row map's "name" and "content" values go to the two TextViews at the same positions
        // in the two arrays.
        adapter = new SimpleAdapter(this, getData(), R.layout.item_lv_material_detail,
                new String[]{"name", "content"}, new int[]{R.id.material_detail_tv_name,
                R.id.material_detail_tv_content});
        contact_detail_lv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }
    }

    // 创建数据
    private List<Map<String, String>> getData() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        // Each branch produces five rows, in the order the labels are added.
        if (type == 1) {
            map.put("name", "公司:");
            map.put("content", contactinfo.CompanyName);
            list.add(map);
            // A new map is needed for every row, because the list keeps references. Reusing one
            // map would make every row show the last label and content.
            map = new HashMap<String, String>();
            map.put("name", "手机1:");
            map.put("content", contactinfo.PhoneNum1);
            list.add(map);
            map = new HashMap<String, String>();
            map.put("name", "手机2:");
            map.put("content", contactinfo.PhoneNum2);
            list.add(map);
            map = new HashMap<String, String>();
            map.put("name", "邮箱:");
            map.put("content", contactinfo.Email);
            list.add(map);
            map = new HashMap<String, String>();
            map.put("name", "地址(公司):");
            map.put("content", contactinfo.CompanyAddress);
            list.add(map);
        } else {
            // The call-record rows show the CallRecords string fields exactly as stored, with no
            // formatting.
            map.put("name", "通话类型:");
            map.put("content", callrecord.callType);
            list.add(map);
            map = new HashMap<String, String>();
            map.put("name", "开始时间:");
            map.put("content", callrecord.startTime);
            list.add(map);
            map = new HashMap<String, String>();
            map.put("name", "通话时长:");
            map.put("content", callrecord.duration);
            list.add(map);
            map = new HashMap<String, String>();
            map.put("name", "呼叫类型:");
            map.put("content", callrecord.isCall);
            list.add(map);
            map = new HashMap<String, String>();
            map.put("name", "通话地点");
            map.put("content", callrecord.address);
            list.add(map);
        }
        return list;
    }
}
