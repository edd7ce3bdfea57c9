/*
 * Shows the detail of one wallet transaction and links it to the matching red-packet detail
 * screen. onCreate reads the amount, icon, title, time and status text from the intent extras, and
 * initView binds them to the layout. The integer "tag" extra sets two flags. Tag 0 sets isChange,
 * tag 2 sets isBreak, and any other value leaves both false. Those flags decide how the "data"
 * extra is cast and which index onClick passes to SingleBurseActivity. The enter-again row gets
 * its click listener only when a "data" extra is present, so without it tapping the row does
 * nothing.
 */
package com.fenrevan.finaassistant.ui.burse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.burse.bean.Received;
import com.fenrevan.finaassistant.ui.burse.bean.Sent;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

/**
 * 等待拆开红包
 *
 */
public class WaitingDrawActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Receiver-side record. It is filled only when tag is not 0 and a "data" extra exists, and it
     * is forwarded as "receiverData" for index 1 and index 3.
     */
    private Received.Data data;
    private ToolBarUtil barUtil;
    private ImageView iv_left;
    private TextView yuan;
    private TextView money_numble;
    private RelativeLayout rl_enter_again;
    private int icon;
    private String words;
    private String time;
    private TextView tv_middle;
    private TextView creat_time;
    /**
     * Both flags come from the same "tag" extra. A missing tag defaults to 0, which selects the
     * isChange path.
     */
    private boolean isBreak;
    private  boolean isChange;
    /**
     * Sender-side record. It is filled only on the isChange path and is forwarded under the same
     * "receiverData" key with index 4.
     */
    private Sent.Data datas;
    private String price;
    private String trimString;

    private TextView statues_word;
    private String statues_words;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_burse_trade_detail_draw);

         // initView reads this extra again and calls contains on it, so callers are expected to
         // supply "price".
         price = getIntent().getStringExtra("price");
        Log.i("price",price + "this is price ");

        // Falls back to the clicked red-packet drawable when the caller sends no "icon".
        icon = getIntent().getIntExtra("icon", R.drawable.ic_burse_red_click);
        words = getIntent().getStringExtra("name");
        time = getIntent().getStringExtra("time");

        statues_words = getIntent().getStringExtra("statues_words");

        // 收到红包
        isBreak = getIntent().getIntExtra("tag", 0) == 2;
        // 红包余额变动
        isChange = getIntent().getIntExtra("tag",0) == 0;

        initView();


        // Both branches read the same "data" extra but cast it to different types, so the
        // serialized object must match the tag: Sent.Data for tag 0 and Received.Data otherwise.
        if(isChange){
            if(getIntent().getSerializableExtra("data") != null){
                rl_enter_again = (RelativeLayout) findViewById(R.id.rl_enter_again);
                rl_enter_again.setOnClickListener(this);
                datas = (Sent.Data) this.getIntent().getSerializableExtra("data");

            }
        }else{
            if(getIntent().getSerializableExtra("data") != null){
                rl_enter_again = (RelativeLayout) findViewById(R.id.rl_enter_again);
                rl_enter_again.setOnClickListener(this);
                data = (Received.Data) getIntent().getSerializableExtra("data");
            }
        }

        }


    /**
     * Binds the toolbar and every text and image view from the values onCreate has already read.
     * It must run after setContentView and after the fields are assigned.
     */
    public void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("交易详情", this);
        barUtil.setStyle(3);

        yuan = (TextView) findViewById(R.id.yuan);
        money_numble = (TextView) findViewById(R.id.money_numble);

        // 判断价格
        if(getIntent().getStringExtra("price").contains("-")){

            // The amount text is shown exactly as received, and only its colour depends on the
            // sign. For example, "-5.00" is shown in red with a red unit label, while "5.00" is
            // shown in green.
            money_numble.setText(price);
            int color =  Color.parseColor("#ff0000");
            money_numble.setTextColor(color);
            yuan.setTextColor(color);


        }else{
            money_numble.setText(price);
            int color = Color.parseColor("#48cfad");
            money_numble.setTextColor(color);
            yuan.setTextColor(color);
        }


        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setImageResource(icon);

        tv_middle = (TextView) findViewById(R.id.tv_middle);
        tv_middle.setText(words);

        creat_time = (TextView) findViewById(R.id.creat_time);
        creat_time.setText(time);

        statues_word = (TextView) findViewById(R.id.statues_words_waiting_draw);
        statues_word.setText(statues_words);
    }

    @Override
    public void onClick(View view) {
        // The enter-again row routes by flag. isChange opens index 4, isBreak opens index 1, and
        // every other tag opens index 3. The toolbar back button closes this screen.
        switch (view.getId()) {
            case R.id.rl_enter_again:
                if(isChange){
                    meSendOut();
                }else{
                    if (isBreak) { // 拆开
                        breakRedBagDetail();
                    } else { // 等待拆开
                        rubRedBagDetail();
                    }
                }
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    /**
     * 进入拆开红包详情
     */
    public void breakRedBagDetail() {
        // Any exception thrown while building or starting the intent is swallowed, so a failure
        // simply leaves the user on this screen.
        try {
            Intent open = new Intent(this, SingleBurseActivity.class);
            // Index 1 is the only route that also sends isTrade=true.
            open.putExtra("index", 1);
            open.putExtra("receiverData", data);
            open.putExtra("isTrade", true);
            startActivity(open);
        } catch (Exception e) {
        }
    }

    /**
     * 进入等待详情
     */
    public void rubRedBagDetail() {
        try {
            Intent grab = new Intent(this, SingleBurseActivity.class);
            // Index 3 sends the same receiver record without the isTrade flag.
            grab.putExtra("index", 3);
            grab.putExtra("receiverData", data);
            startActivity(grab);
        } catch (Exception e) {
        }
    }

    /**
     * 我发出的红包
     */
    public void meSendOut(){

        try {
            Intent intent = new Intent(this,SingleBurseActivity.class);
            // Sent.Data goes under the "receiverData" key too, and index 4 tells the target which
            // type to expect.
            intent.putExtra("index", 4);
            intent.putExtra("receiverData", datas);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
