/*
 * Lets the user drill down through a province, city and county list held in one ListView, then
 * hands the chosen names and ids back to the host activity. The province tree is fetched once as
 * JSON and cached in GlobleParams.ryProvice, and later instances reuse it without a request.
 * currentState records which level the list shows. Each item tap either moves one level deeper or
 * ends with setResult, while onBackClick from CommonActivity moves one level up or closes the
 * screen. The CHOICE_TYPE argument decides how deep the user may go before the result is returned.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.bean.KeyId;
import com.fenrevan.finaassistant.ui.archives.bean.RYCity;
import com.fenrevan.finaassistant.ui.archives.bean.RYCounty;
import com.fenrevan.finaassistant.ui.archives.bean.RYProvince;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.LoadingUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 地址选择
 *
 */
public class PCCFragment extends BaseFragment implements CommonActivity.OnBackClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Levels of the drill-down kept in currentState: provinces, then cities of `one`, then
     * counties of `two`.
     */
    private static final int STATE_ONE = 1;

    private static final int STATE_TWO = 2;

    private static final int STATE_THREE = 3;

    /**
     * Values callers pass under CHOICE_TYPE. onItemClick compares them by size, so CHOICE_PROVINCE
     * stops at a province, CHOICE_CITY stops at a city and CHOICE_COUNTY goes on to a county.
     */
    public static final int CHOICE_PROVINCE = 110000;

    public static final int CHOICE_CITY = 111100;

    public static final int CHOICE_COUNTY = 111111;

    /**
     * Tag sent with each province-data request.
     */
    private static final String PCC = "PCCFragment.PCC";

    private View rootView;

    private ListView pcclists;

    private PCCAdapter adapter;

    /**
     * Rows currently shown. The adapter holds this same instance, so each level clears and refills
     * it in place instead of assigning a new list.
     */
    private List<KeyId> lists = new ArrayList<>();

    /**
     * Cities of the province picked in `one`. toCity sets it, and toCounty reads it when the user
     * picks a city.
     */
    private List<RYCity> cityObj;

    /**
     * Picks made at each level. setResult reads only those up to the level being returned, and a
     * back press keeps them, so toCity can rebuild from `one`.
     */
    private KeyId one = null, two = null, three = null;

    private LayoutAnimationController controller;

    private LoadingUtil util;

    private View loading, empty;

    private TextView emptyText;

    private int currentState;

    private int choice_type;


    public static final String CHOICE_TYPE = "CHOICE_TYPE";
    private CommonActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentState = STATE_ONE;
        // activity stays null unless the host is a CommonActivity, and the title, result and
        // finish calls below all go through it.
        if (getActivity() instanceof CommonActivity) {
            activity = (CommonActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_pcc, container, false);
        pcclists = (ListView) rootView.findViewById(R.id.lv_pcc);
        loading = rootView.findViewById(R.id.rl_apply_loading);
        empty = rootView.findViewById(R.id.layout_prompt_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_prompt_empty_text);

        pcclists.setOnItemClickListener(this);
        empty.setOnClickListener(this);

        adapter = new PCCAdapter(lists, inflater);
        pcclists.setAdapter(adapter);

        controller = getAnimationController();

        // Runs after the adapter and controller exist, because toProvince needs both when the
        // cache is already filled.
        initData();
        return rootView;
    }

    private void initData() {
        // Bundle.getInt yields 0 when the key is missing, which is below CHOICE_CITY, so a tap on
        // a province would then return at once.
        choice_type = getArguments().getInt(CHOICE_TYPE);
        util = new LoadingUtil(activity);
        // Only an empty cache triggers a request, and okCallback fills the list when the reply
        // arrives.
        if (GlobleParams.ryProvice == null)
            okHttp.get(ConstantValues.uri.RYPCC, PCC, okCallback);
        else {
            util.setListShown(true, false, loading, pcclists);
            toProvince();
        }
    }


    /**
     * 切换至省
     */
    private void toProvince() {
        // Rebuilds the province rows from the cache in array order. onBackClick also uses it to
        // leave the city level.
        lists.clear();
        activity.setTitle("请选择省份或直辖市");
        for (int i = 0; i < GlobleParams.ryProvice.length; i++) {
            KeyId pccbean = new KeyId(GlobleParams.ryProvice[i].provinceName, GlobleParams.ryProvice[i].provinceId);
            lists.add(pccbean);
        }
        pcclists.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
    }

    private void toCity() {
        lists.clear();
        activity.setTitle("请选择市");
        // Finds the chosen province by matching its name, not its id, and lists its cities.
        for (int j = 0; j < GlobleParams.ryProvice.length; j++) {
            if (one.getKey().equals(GlobleParams.ryProvice[j].provinceName)) {
                cityObj = GlobleParams.ryProvice[j].cities;
                for (int i = 0; i < cityObj.size(); i++) {
                    KeyId pccbean = new KeyId(cityObj.get(i).cityName, cityObj.get(i).cityId);
                    lists.add(pccbean);
                }
                pcclists.setLayoutAnimation(controller);
                adapter.notifyDataSetChanged();
            }
        }
        // Scrolls back to the first row, so the new level is not shown at the previous scroll
        // offset.
        pcclists.setSelection(0);
    }

    private void toCounty() {
        lists.clear();
        activity.setTitle("选择区或县 ");
        // Searches the cities saved by toCity for the one whose name matches the pick in `two`.
        for (RYCity c : cityObj) {
            if (two.getKey().equals(c.cityName)) {
                List<RYCounty> countyObj = c.counties;
                for (int i = 0; i < countyObj.size(); i++) {
                    KeyId pccbean = new KeyId(countyObj.get(i).countyCName, countyObj.get(i).countyId);
                    lists.add(pccbean);
                }
                pcclists.setLayoutAnimation(controller);
                adapter.notifyDataSetChanged();
            }
        }
        pcclists.setSelection(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (currentState) {
            case STATE_ONE: {
                one = lists.get(position);
                // A choice_type at or above CHOICE_CITY lets the user continue. For example,
                // CHOICE_CITY opens the city list here; at the next level it is below
                // CHOICE_COUNTY, so province and city are returned.
                if (choice_type > CHOICE_CITY || choice_type == CHOICE_CITY) {
                    currentState = STATE_TWO;
                    toCity();
                } else
                    setResult(STATE_ONE);
            }
            break;
            case STATE_TWO: {
                two = lists.get(position);
                if (choice_type > CHOICE_COUNTY || choice_type == CHOICE_COUNTY) {
                    currentState = STATE_THREE;
                    toCounty();
                } else
                    setResult(STATE_TWO);
            }
            break;
            case STATE_THREE: {
                // The county level is the last one, so any tap here returns all three picks.
                three = lists.get(position);
                setResult(STATE_THREE);
            }

            break;
            default:
                break;
        }
    }

    /**
     * 选定后，返回数据
     */
    private void setResult(int type) {
        Intent intent = new Intent();
        // The array holds name then id for province, city and county, in that order; levels not
        // reached are filled with empty strings.
        String[] result = null;
        switch (type) {
            case STATE_ONE:
                result = new String[]{one.getKey(), one.getId(), "", "", "", ""};
                break;
            case STATE_TWO:
                result = new String[]{one.getKey(), one.getId(), two.getKey(), two.getId(), "", ""};
                break;
            case STATE_THREE:
                result = new String[]{one.getKey(), one.getId(), two.getKey(), two.getId(), three.getKey(), three.getId()};
                break;
            default:
                break;
        }
        // Returned under the "PCC" extra together with RESULT_OK, and then the host activity is
        // closed.
        intent.putExtra("PCC", result);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Shows each KeyId's key as one row, reusing row views through a ViewHolder stored in the view
     * tag.
     */
    private class PCCAdapter extends BaseAdapter {
        private List<KeyId> lists;
        private LayoutInflater inflater;

        public PCCAdapter(List<KeyId> lists, LayoutInflater inflater) {
            // Keeps a reference to the fragment's list, not a copy, so notifyDataSetChanged sees
            // each refill.
            this.lists = lists;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lv_pcc, null);
                holder = new ViewHolder();

                holder.name = (TextView) convertView.findViewById(R.id.tv_pcc_name);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            holder.name.setText(lists.get(position).getKey());
            return convertView;
        }

        private class ViewHolder {
            TextView name;
        }
    }

    private OkStringCallBack okCallback = new OkStringCallBack(this) {

        @Override
        public void onResponse(Object tag, Response response, String json) {
            // Only the text from the first '[' to the end is parsed as the province array. A reply
            // with no '[' is sent to onFailure, which shows the retry prompt.
            int index = json.indexOf("[");
            if (index < 0) {
                onFailure(tag, null);
                return;
            }
            json = json.substring(index, json.length());
            // Stores the parsed tree in the shared static cache, so later instances skip the
            // request.
            GlobleParams.ryProvice = GsonUtils.jsonToBean(json, RYProvince[].class);
            toProvince();
            util.setListShown(true, true, loading, pcclists);
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // The empty view doubles as a retry button: onClick hides it and repeats the request.
            emptyText.setText("数据获取失败，点击重新加载...");
            util.setListShown(true, true, loading, empty);
        }
    };

    @Override
    public void onBackClick() {
        // Back steps up one level: from cities to provinces, and from counties to the cities of
        // `one`. At the province level it closes the screen without setting a result here.
        switch (currentState) {
            case STATE_ONE: {
                activity.finish();
            }
            break;
            case STATE_TWO: {
                currentState = STATE_ONE;
                toProvince();
            }
            break;
            case STATE_THREE: {
                currentState = STATE_TWO;
                toCity();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_prompt_empty:
                // Hides the retry prompt and shows loading before sending the same tagged request
                // again.
                util.setListShown(false, false, loading, empty);
                okHttp.get(ConstantValues.uri.RYPCC, PCC, okCallback);
                break;
            default:
                break;
        }
    }

    /**
     * 列表变化动画
     */
    protected LayoutAnimationController getAnimationController() {
        // Each row fades in while sliding into place from one own width to the right, both over
        // 150 ms.
        int duration = 150;
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);

        // A delay of 0.5 starts each next row half a duration after the previous one, so rows
        // begin 75 ms apart, from top to bottom.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

}
