/*
 * Lets the user pick an industry from a tree of up to four levels and returns the chosen path name
 * and id to the host activity. The whole tree arrives as one flat array cached in
 * Vocation.vocationInfo. Levels come from the ids: top entries have no dot, and each deeper level
 * adds one dot-separated segment under its parent's id. Each tap stores the pick, advances
 * currentState and filters the children; a pick with no children, or any pick at the fourth level,
 * ends the screen with setVocationResult. Each level's rows are kept in their own list, so
 * onBackClick can redisplay the previous level without filtering again.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.ui.archives.bean.Vocation;
import com.fenrevan.finaassistant.utils.LoadingUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class VocationFragment extends BaseFragment implements AdapterView.OnItemClickListener, CommonActivity.OnBackClickListener, View.OnClickListener {

    /**
     * Tag on the data request, which onDestroy also uses to cancel it.
     */
    private static final String GETDATA = "VocationFragment.GetData";

    private static final int STATE_ONE = 1;

    private static final int STATE_TWO = 2;

    private static final int STATE_THREE = 3;

    private static final int STATE_FOUR = 4;

    private CommonActivity activity;

    private RelativeLayout rootView;

    private ListView mListView;

    private VocationAdapter adapter;
    /**
     * 存放当前数据的集合
     */
    private List<Vocation.VocationInfo> lists = new ArrayList<>();
    /**
     * 存放行业一级集合
     */
    private List<Vocation.VocationInfo> oneList = new ArrayList<>();
    /**
     * 存放行业二级集合
     */
    private List<Vocation.VocationInfo> twoList = new ArrayList<>();
    /**
     * 存放行业三级集合
     */
    private List<Vocation.VocationInfo> threeList = new ArrayList<>();
    /**
     * 存放行业四级集合
     */
    private List<Vocation.VocationInfo> fourList = new ArrayList<>();

    /**
     * Picks at each level. isTwo, isThree and isFour read the previous pick to find its children.
     */
    private Vocation.VocationInfo one, two, three, four;

    private LayoutAnimationController controller;

    private LoadingUtil util;

    private View loading, empty;

    private TextView emptyText;

    private int currentState;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity stays null unless the host is a CommonActivity, and the title, result and
        // finish calls all go through it.
        if (getActivity() instanceof CommonActivity) {
            activity = (CommonActivity) getActivity();
        }
        currentState = STATE_ONE;
    }

    @Override
    public void onDestroy() {
        // Asks okHttp to cancel any request made under GETDATA when the fragment is destroyed.
        okHttp.cancelTag(GETDATA);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.fg_pcc, container, false);
        mListView = (ListView) rootView.findViewById(R.id.lv_pcc);
        loading = rootView.findViewById(R.id.rl_apply_loading);
        empty = rootView.findViewById(R.id.layout_prompt_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_prompt_empty_text);

        mListView.setOnItemClickListener(this);
        empty.setOnClickListener(this);
        // The title is set once and stays the same at every level.
        activity.setTitle("主营行业");
        adapter = new VocationAdapter(lists, inflater);
        mListView.setAdapter(adapter);
        controller = getAnimationController();
        initData();
        return rootView;
    }

    private void initData() {
        util = new LoadingUtil(activity);
        // The flat array is a static cache, so a request is sent only when it is null; okCallback
        // then builds the first level.
        if (Vocation.vocationInfo == null)
            okHttp.get(ConstantValues.uri.RYVOCATION, GETDATA, okCallback);
        else {
            toUpdateView();
            util.setListShown(true, false, loading, mListView);
        }
    }

    private void toUpdateView() {
        // Top-level entries are those whose id has no dot, kept in array order.
        for (int i = 0; i < Vocation.vocationInfo.length; i++) {
            boolean ftwo = Vocation.vocationInfo[i].VocationId.contains(".");
            if (!ftwo)
                oneList.add(Vocation.vocationInfo[i]);
        }
        updateView(oneList);
    }

    /**
     * Copies the given level into lists rather than swapping the adapter's list, then replays the
     * row animation.
     */
    private void updateView(List<Vocation.VocationInfo> tempLists) {
        lists.clear();
        lists.addAll(tempLists);
        mListView.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
    }

    /**
     * Children of one are entries whose id starts with one's id plus "." and has one dot, e.g. "05"
     * gives "05.1".
     */
    private void isTwo() {
        // Cleared first because it is refilled on every first-level pick.
        twoList.clear();

        for (int i = 0; i < Vocation.vocationInfo.length; i++) {
            String id = Vocation.vocationInfo[i].VocationId;
            // The trailing dot in the prefix keeps "05" from matching "050.1". The dot count then
            // excludes deeper entries such as "05.1.2".
            if (id.startsWith(one.VocationId + ".")) {
                int plen = getPointlength(id);
                if (plen == 1)
                    twoList.add(Vocation.vocationInfo[i]);
            }
        }
        // With no children, the first-level pick itself becomes the result and the screen closes.
        if (twoList.size() > 0)
            updateView(twoList);
        else
            setVocationResult(one.VocationPathName, one.VocationId);
    }

    /**
     * Same filter one level deeper: children of `two` carry exactly two dots, e.g. "05.1" gives
     * "05.1.3". If there are none, `two` is returned.
     */
    private void isThree() {
        threeList.clear();
        for (int i = 0; i < Vocation.vocationInfo.length; i++) {
            String id = Vocation.vocationInfo[i].VocationId;
            if (id.startsWith(two.VocationId + ".")) {
                int plen = getPointlength(id);
                if (plen == 2)
                    threeList.add(Vocation.vocationInfo[i]);
            }
        }
        if (threeList.size() > 0)
            updateView(threeList);
        else
            setVocationResult(two.VocationPathName, two.VocationId);
    }


    /**
     * Children of `three` carry three dots. This is the deepest level searched, so the next tap
     * returns directly.
     */
    private void isFour() {
        fourList.clear();
        for (int i = 0; i < Vocation.vocationInfo.length; i++) {
            String id = Vocation.vocationInfo[i].VocationId;
            if (id.startsWith(three.VocationId + ".")) {
                int plen = getPointlength(id);
                if (plen == 3)
                    fourList.add(Vocation.vocationInfo[i]);
            }
        }
        if (fourList.size() > 0)
            updateView(fourList);
        else
            setVocationResult(three.VocationPathName, three.VocationId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each case records the pick and advances the state before looking up children, and the
        // lookup may instead finish the screen.
        switch (currentState) {
            case STATE_ONE: {
                currentState = STATE_TWO;
                one = lists.get(position);
                isTwo();
            }
            break;
            case STATE_TWO: {
                currentState = STATE_THREE;
                two = lists.get(position);
                isThree();
            }
            break;
            case STATE_THREE: {
                currentState = STATE_FOUR;
                three = lists.get(position);
                isFour();
            }
            break;
            case STATE_FOUR: {
                four = lists.get(position);
                // A fourth-level pick returns at once, since no deeper level is searched.
                setVocationResult(four.VocationPathName, four.VocationId);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Counts dots by splitting on the escaped '.'. For example, "05.1.3" splits into three parts,
     * giving 2, and an id without a dot gives 0.
     */
    private int getPointlength(String vid) {
        int len = 0;
        if (vid.contains("."))
            len = vid.split("\\.").length - 1;
        return len;
    }

    private void setVocationResult(String pathName, String id) {
        Intent intent = new Intent();
        // Only two entries here, path name then id, returned under the "PCC" extra with RESULT_OK
        // before the host closes.
        String[] result = {pathName, id};
        intent.putExtra("PCC", result);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Shows each entry's VocationName as one row, reusing row views through a ViewHolder in the
     * view tag. It holds the fragment's lists instance.
     */
    private class VocationAdapter extends BaseAdapter {
        private List<Vocation.VocationInfo> lists;
        private LayoutInflater inflater;

        public VocationAdapter(List<Vocation.VocationInfo> lists, LayoutInflater inflater) {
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
            holder.name.setText(lists.get(position).VocationName);
            return convertView;
        }

        private class ViewHolder {
            TextView name;
        }
    }

    /**
     * The callback is given the array class, so the reply reaches onResponse already parsed into
     * entries.
     */
    private OkCallBack<Vocation.VocationInfo[]> okCallback = new OkCallBack<Vocation.VocationInfo[]>(this, Vocation.VocationInfo[].class) {

        @Override
        public void onResponse(Object tag, Response response, Vocation.VocationInfo[] vocation) {
            // Stores the array in the shared static cache, so later instances skip the request.
            Vocation.vocationInfo = vocation;
            toUpdateView();
            util.setListShown(true, true, loading, mListView);
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // The empty view acts as a retry button; onClick hides it and repeats the request.
            emptyText.setText("数据获取失败，点击重新加载...");
            util.setListShown(true, true, loading, empty);
        }
    };


    @Override
    public void onBackClick() {
        // Back redisplays the stored list of the level above without filtering again. At the first
        // level it closes the screen.
        switch (currentState) {
            case STATE_ONE:
                activity.finish();
                break;
            case STATE_TWO:
                currentState = STATE_ONE;
                updateView(oneList);
                break;
            case STATE_THREE:
                currentState = STATE_TWO;
                updateView(twoList);
                break;
            case STATE_FOUR:
                currentState = STATE_THREE;
                updateView(threeList);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_prompt_empty:
                // Shows loading again and resends the same tagged request.
                util.setListShown(false, false, loading, empty);
                okHttp.get(ConstantValues.uri.RYVOCATION, GETDATA, okCallback);
                break;
            default:
                break;
        }
    }

    /**
     * 列表变化动画
     */
    protected LayoutAnimationController getAnimationController() {
        // Rows fade in while sliding in from one own width to the right, each over 150 ms.
        int duration = 150;
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);
        // A delay of 0.5 starts each row half a duration, 75 ms, after the one above it.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }
}
