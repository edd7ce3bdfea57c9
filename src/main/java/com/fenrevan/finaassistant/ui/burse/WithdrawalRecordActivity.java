/*
 * Lists the user's withdrawal records in a pull-to-refresh list, fetching 20 records per page. The
 * "burse" extra picks the start state: a null burse shows the reload prompt, a burse with a null
 * result shows the empty message, and otherwise page 1 is requested. Every request carries one of
 * two tags. DOWN replaces the list with page 1, and UP appends the next page. The single callback
 * reads the tag to choose between replacing and appending, updates curPage, and switches the pull
 * modes so that pulling up is allowed only while the server reports another page.
 */
package com.fenrevan.finaassistant.ui.burse;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues.uri;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.adapter.DrawRecordAdapter;
import com.fenrevan.finaassistant.ui.burse.bean.Burse;
import com.fenrevan.finaassistant.ui.burse.bean.CashRecord;
import com.fenrevan.finaassistant.ui.burse.bean.CashRecord.Record;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.finaassistant.widget.TransitionLayout.ReloadListener;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 提现记录
 * 
 */
public class WithdrawalRecordActivity extends BaseActivity implements ReloadListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private TransitionLayout transitionLayout;
    private PullToRefreshListView drawal_record_lv;
	private ToolBarUtil barUtil;
	/**
	 * The adapter is given this same list instance, so the callback changes it in place and then
	 * calls notifyDataSetChanged.
	 */
	private List<Record> datas = new ArrayList<Record>();
	private DrawRecordAdapter adapter;
    /**
     * Holds the last page number the server returned. Pulling up requests curPage + 1.
     */
    private int curPage = 1;
	/**
	 * Request tags. They let the callback tell a refresh from a load-more, and onDestroy uses them
	 * to cancel pending calls.
	 */
	private static final String UP = "WithdrawalRecordActivity.UP", DOWN = "WithdrawalRecordActivity.DOWN";

    private Burse burse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_drawal_record);
        burse = (Burse) getIntent().getSerializableExtra("burse");
        initView();
        if (burse != null) {
            if (burse.getResult() != null) {
                getBurseDetails(DOWN, 1);
            } else {
                transitionLayout.showEmpty("暂无提现记录");
            }
        } else {
            transitionLayout.showReload();
        }
    }
    @Override
    protected void onDestroy() {
        // Cancels any request of either tag that is still pending before the activity is torn
        // down.
        okHttp.cancelTag(UP);
        okHttp.cancelTag(DOWN);
        super.onDestroy();
    }

	private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("提现记录", this);
        barUtil.setStyle(5);
        transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
        transitionLayout.setReloadListener(this);
        drawal_record_lv = (PullToRefreshListView) findViewById(R.id.drawal_record_lv);
        // The transition layout serves as the list's empty view, so its loading, empty and reload
        // states show whenever there are no rows.
        drawal_record_lv.setEmptyView(transitionLayout);
        adapter = new DrawRecordAdapter(this, datas);
        drawal_record_lv.setAdapter(adapter);
        drawal_record_lv.setOnRefreshListener(this);
	}

    private void getBurseDetails(String tag, int page) {
        // The page size is fixed at 20, and page numbers start at 1.
        okHttp.get(uri.DRAWALCASHRECORD + "?Paging.PageSize=20&Paging.CurrentPage="+ page, tag, callBack);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		default:
			break;
		}

	}

    @Override
    public void reload() {
        transitionLayout.showLoading();
        // Retrying always restarts from page 1 with the DOWN tag, so a successful retry replaces
        // the list.
        getBurseDetails(DOWN, 1);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getBurseDetails(DOWN, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // For example, once page 2 has loaded, curPage is 2 and pulling up requests page 3 with
        // the UP tag.
        getBurseDetails(UP, curPage + 1);
    }

    private OkStringCallBack callBack = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            // A DOWN response clears the old rows before the new ones are added. An UP response
            // keeps the old rows and appends.
            if (tag.equals(DOWN)) {
                datas.clear();
            }
            CashRecord temp = GsonUtils.jsonToBean(t, CashRecord.class);
            // curPage advances only when the page brought rows, so an empty response leaves it
            // unchanged.
            if (temp != null && temp.Data != null && temp.Data.size() > 0) {
                datas.addAll(temp.Data);
                adapter.notifyDataSetChanged();
                curPage = temp.Paging.CurrentPage;
            }
            // The refresh spinner is stopped whether or not the response parsed.
            drawal_record_lv.onRefreshComplete();
            if (temp != null && temp.Paging != null) {
                // With another page available, both pull directions are enabled. On the last page
                // only pull-to-refresh stays enabled, which stops further load-more requests.
                drawal_record_lv.setMode(temp.Paging.isNextPage() ? Mode.BOTH : Mode.PULL_FROM_START);
            }
            if (datas==null || datas.size() == 0) {
                transitionLayout.showEmpty("暂无交易记录");
            } else {
                transitionLayout.showContent();
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // Any failure shows the reload prompt. reload then starts again from page 1.
            transitionLayout.showReload();
            drawal_record_lv.onRefreshComplete();
        }
    };
}
