/*
 * Shows a paged, pull-to-refresh list of fund products for the stored user, configured by fragment
 * arguments that choose all, hot, search or more mode, product type, keyword, hot flag and
 * excluded ids. The first view creation reads those arguments, builds the list with a header and a
 * footer, and requests page 1 tagged DOWN; refresh and reload do the same. Scrolling to the end
 * requests curIndex + 1 tagged UP, and isFinish blocks overlapping page loads. The callback
 * replaces or appends items by tag, takes the current page from the server's paging data, and in
 * search mode rewrites the header count. Tapping a row opens product details, while
 * immediateAapplication stores the chosen product in preferences and starts CreateApplyCoreLogic.
 */
package com.ui.visual.apply.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.CreateApplyCoreLogic;
import com.ui.visual.apply.ProductDetailActivity;
import com.ui.visual.apply.adapter.ProductListChildFragmentAdapter;
import com.ui.visual.apply.bean.ProductList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class ProductListChildFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TransitionLayout.ReloadListener {
	/**
	 * 存储查询标志的字段
	 */
	public static final String FLAG = "ProductListChildFragment.FLAG";
	
	/**
	 * 获取全部获取标志
	 */
	public static final String FLAG_ALL = "ProductListChildFragment.GET_ALL";
	
	/**
	 * 获取搜索标志
	 */
	public static final String FLAG_SEARCH = "ProductListChildFragment.GET_SEARCH";

	/**
	 * 获取热门获取标志
	 */
	public static final String FLAG_HOT = "ProductListChildFragment.GET_HOT";
	/**
	 * 获取更多标志:快贷及信用卡
	 */
	public static final String FLAG_MORE = "ProductListChildFragment.GET_MORE";
	
	/**
	 * Request tags: DOWN responses clear datas before adding, and any other tag appends; onDestroy
	 * cancels requests under both.
	 */
	private static final String DOWN = "ProductListChildFragment.Down";
	
	private static final String UP = "ProductListChildFragment.Up";
	
	public static final String PRODUCTTYPE = "ProductListChildFragment.PRODUCTTYPE";
	
	public static final String KEYWORD = "ProductListChildFragment.KEYWORD";
	
	public static final String ISHOT = "ProductListChildFragment.ISHOT";
	private boolean mIsHot = false;
	private String mFalg;
	/**
	 * Argument key whose value is passed unchanged into every product request as the excluded ids.
	 */
	public static final String EXCEPTIDS = "ProductListChildFragment.exceptIds";
	private String mExceptIds;
	private String mProductType;
	/**
	 * 客户ID
	 */
	private String mCustomerPersonInfoId;
	private View rootView;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private LinearLayout header;
	private TextView header_tv;
	private ProductListChildFragmentAdapter adapter;
	private List<ProductList.ProductItem> datas = new ArrayList<ProductList.ProductItem>();
	/**
	 * Set from the server's reported current page rather than counted locally, and the next scroll
	 * load asks for curIndex + 1.
	 */
	private int curIndex = 1;
	private int pageSize = 20;
	private TransitionLayout transitionLayout;
	private View footer;
	private TextView footer_tv;
	private ProgressBar footer_pb;
	private boolean isFinish = true;
	private boolean isNextPage = false;

	private CreateApplyCoreLogic logic;
	/**
	 * Cancels the logic's work and pending requests under both tags, and blanks the FundProductId
	 * and CreateChannel preferences that immediateAapplication writes, so they are not left set
	 * after this screen is gone.
	 */
	@Override
	public void onDestroy() {
		logic.cancleTag();
		Preferences.putString(getActivity(), "Apply", "FundProductId", "");
		Preferences.putString(getActivity(), "Apply", "CreateChannel", "");
		okHttp.cancelTag(DOWN);
		okHttp.cancelTag(UP);
		super.onDestroy();
	}
	
	/**
	 * Empty-state text; getData overwrites it for the current mode before every request, so the
	 * callback's empty view always matches mFalg.
	 */
	private String mTipMessage = "暂无产品";
	private String mKeyword = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built and the first page fetched only once; later calls reuse the cached
		// view with its list, adapter and loaded items.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fg_product_list_child, null);
			initParameter();

			initView();

			initListener();
			
			getData(curIndex, DOWN);
		} 
		// A reused view may still sit in its old container, and adding a view that already has a
		// parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private OkCallBack<ProductList> okCallback = new OkCallBack<ProductList>(this, ProductList.class) {

		@Override
		public void onResponse(Object tag, Response response,
				ProductList object) {
			// Only DOWN clears the list; any other tag appends to what is already loaded.
			if (tag.equals(DOWN)) {
				datas.clear();
			}
			transitionLayout.showContent();
			
			if (object.Data != null && object.Data.size() > 0) {
				datas.addAll(object.Data);
				adapter.notifyDataSetChanged();
			}
			
			// Paging ends once CurrentPage reaches PageCount: page 3 of 3 sets isNextPage false,
			// page 2 of 3 leaves it true, and a PageCount of 0 ends it too.
			isNextPage = true;
			curIndex = object.Paging.CurrentPage;
			if (curIndex >= object.Paging.PageCount) {
				isNextPage = false;
			}
			if (isNextPage) {
				footer_pb.setVisibility(View.VISIBLE);
				footer_tv.setText("加载中...");
			} else {
				footer_pb.setVisibility(View.GONE);
				footer_tv.setText("已加载全部");
			}
			if (datas != null && datas.size() != 0) {
				transitionLayout.showContent();
			} else {
				transitionLayout.showEmpty(mTipMessage);	
			}

			isFinish = true;
			refreshLayout.setRefreshing(false);
			// Only first-page (DOWN) responses in search mode rewrite the header count from
			// Paging.TotalCount; appended pages leave it as is.
			if (FLAG_SEARCH.equals(mFalg) && tag.equals(DOWN)) {
				setSearchTipMessage(object.Paging.TotalCount);
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// With items already shown, the error is only a toast, checked with isAdded because
			// getActivity needs an attached fragment; with nothing shown, the reload view replaces
			// the list.
			if (datas != null && datas.size() > 0) {
				if (isAdded()) {
					if (!Hidden) {
						PromptManager.showToast(getActivity(), R.string.fail_message);
					}
				}
			} else {
				transitionLayout.showReload();
			}
			isFinish = true;
			refreshLayout.setRefreshing(false);
		}
	};
	
	private void initParameter() {
	
		// Requires an arguments Bundle set before the view is created, because getArguments
		// returns null otherwise and these calls would throw.
		mFalg = getArguments().getString(FLAG);
		mProductType = getArguments().getString(PRODUCTTYPE);
		mKeyword = getArguments().getString(KEYWORD);
		mIsHot = getArguments().getBoolean(ISHOT, false);
		mExceptIds = getArguments().getString(EXCEPTIDS);
		// The customer id comes from the stored user id, defaulting to an empty string when none
		// is saved.
		mCustomerPersonInfoId = Preferences.getString(getActivity(), "UserInfo",  "USERID", "");
		
		logic = new CreateApplyCoreLogic((BaseActivity)getActivity(), 
				2, 4);
		
		// Keyword and type are turned into empty strings, so the URI builder and
		// TextUtils.htmlEncode, which throws on null, never receive null.
		if (StringUtil.isEmpty(mKeyword)) {
			mKeyword = "";
		}
		
		if (StringUtil.isEmpty(mProductType)) {
			mProductType = "";
		}}
	private void initListener() {
		refreshLayout.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		transitionLayout.setReloadListener(this);
		header.setOnClickListener(this);
		footer.setOnClickListener(this);
	}

	/**
	 * isReCompute is true only for DOWN, that is page-1 loads, and the empty message is picked per
	 * mode; in MORE mode the type-specific message is used only when a product type was given.
	 */
	private void getData(int curIndex, String flag) {
		boolean isReCompute = false;
		if (DOWN.equals(flag)) {
			isReCompute = true;
		}
		if (FLAG_ALL.equals(mFalg)) {
			mTipMessage = "暂无产品";
		} else if (FLAG_HOT.equals(mFalg)) {
			mTipMessage = "暂无热门产品";
		} else if (FLAG_SEARCH.equals(mFalg)) {
			mTipMessage = "抱歉！没有找到您需要的金融产品";
		} else if (FLAG_MORE.equals(mFalg)) {
			mTipMessage = "暂无产品";
			if (StringUtil.isNotEmpty(mProductType)) {
				mTipMessage = "暂无快贷及信用卡产品";
			}
		}
		// mIsHot is sent as the string "true" or "false", and pageSize stays 20 for every request.
		String uri = ConstantValues.uri.getFundProductsByCustomer(mCustomerPersonInfoId, mProductType,mKeyword, mIsHot + "", mExceptIds, isReCompute, pageSize, curIndex);
		okHttp.get(uri, flag, okCallback);
	}

	private void initView() {
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.product_list_refresh);
		refreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_dark,
				android.R.color.holo_blue_bright);
		listView = (ListView) rootView.findViewById(R.id.product_list_listview);
		transitionLayout = (TransitionLayout) rootView.findViewById(R.id.transitionLayout);

		footer = LayoutInflater.from(getActivity()).inflate(R.layout.lv_footer, null);
		footer_pb = (ProgressBar) footer.findViewById(R.id.pb_footer);
		footer_tv = (TextView) footer.findViewById(R.id.tv_footer);
		
		// The header is added in every mode, so list positions are always shifted by one; only
		// search mode puts the count text inside it.
		header = new LinearLayout(getActivity());
		header.setGravity(Gravity.CENTER);
		adapter = new ProductListChildFragmentAdapter(getActivity(), this, datas);
		if (FLAG_SEARCH.equals(mFalg)){
			header_tv = new TextView(getActivity());
			header_tv.setMinHeight(DensityUtil.dip2px(getActivity(), 30));
			header_tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			header_tv.setPadding(DensityUtil.dip2px(getActivity(), 15), DensityUtil.dip2px(getActivity(), 10), DensityUtil.dip2px(getActivity(), 15), 0);
			// Starts at 0, so the header shows a zero count until the first DOWN response supplies
			// TotalCount.
			setSearchTipMessage(0);
			header.addView(header_tv);
		}
		listView.addHeaderView(header);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Builds HTML with the framing text in black and the quoted keyword and the count in red; a
	 * keyword like a<b becomes a&lt;b and shows literally instead of being read as markup.
	 */
	private void setSearchTipMessage(int num) {
		// 关键字经过转义后再拼入HTML
		String key = "<font color=\"#ff0000\">" + "\"" + TextUtils.htmlEncode(mKeyword) + "\"</font>";
		String pro = "<font color=\"#ff0000\">" + num + "个" + "</font>";
		header_tv.setText(Html.fromHtml("<font color=\"#000000\">根据&nbsp;&nbsp;</font>"
						+ key
						+ "<font color=\"#000000\">&nbsp;&nbsp;，为您找到了</font>"
						+ pro
						+ "<font color=\"#000000\">金融产品</font>"));
	}
	/**
	 * Stores the product id and a channel code of 2 for hot lists or 3 otherwise, the same codes
	 * onItemClick sends, before starting the application flow; onDestroy blanks both keys.
	 */
	public void immediateAapplication(ProductList.ProductItem p){
		Preferences.putString(getActivity(), "Apply", "FundProductId", p.FundProductId);
		Preferences.putString(getActivity(), "Apply", "CreateChannel", mIsHot ? "2" : "3");
		logic.start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
		// position includes the header row added in initView, so position 1 maps to datas index 0.
		intent.putExtra("FundProductId", datas.get(position - 1).FundProductId);
		intent.putExtra("AllowApply", true);
		String flag = "3";
		if (mIsHot)flag = "2";
		intent.putExtra("CreateChannel", flag);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Requests the next page when the last row (the footer) is visible, more pages exist and
		// no page load is pending; isFinish is cleared here and restored by either callback
		// branch.
		if (firstVisibleItem + visibleItemCount == totalItemCount && isNextPage) {
			if (isFinish) {
				isFinish = false;
				getData(curIndex + 1, UP);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Refresh always reloads page 1 with DOWN, which also recomputes and, in search mode,
		// rewrites the header count.
		getData(1, DOWN);
	}

	@Override
	public void reload() {
		transitionLayout.showLoading();
		getData(1, DOWN);
	}
}
