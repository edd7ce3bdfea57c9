/*
 * Shows one loan product's details and handles the actions on it: like, favourite, apply, opening
 * the lending institution and an online assessment questionnaire. onCreate reads the product id
 * from the intent and calls getProduct. Every network request shares one callback that branches on
 * its tag, and a GET_PRODUCT response fills productItem and renders it through setContent. Praise
 * and favourite posts update their buttons from the response, while apply writes the product id
 * and channel to the "Apply" preferences before handing off to the apply logic. The assessment
 * runs in a fixed order: location, then a reverse-geocode request, then saving region ids, then
 * opening the questionnaire page with a JSON payload built in showQuesition.
 */
package com.ui.visual.apply;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.ResultInfo;
import com.fenrevan.finaassistant.ui.h5.activity.H5JIMUActivity;
import com.fenrevan.finaassistant.ui.product.FinancialOrganizationDetailActivity;
import com.fenrevan.finaassistant.ui.product.adapter.InfoAdapter;
import com.fenrevan.finaassistant.ui.product.bean.FindProduct;
import com.fenrevan.finaassistant.ui.product.bean.Info;
import com.fenrevan.finaassistant.ui.product.bean.ProductItem;
import com.fenrevan.finaassistant.ui.product.fragment.MaterialFragment;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.GetTypeUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.H5Utils;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.CircleImageView;
import com.fenrevan.finaassistant.widget.MyListView;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.adapter.BusinessCityAdaper;
import com.ui.visual.apply.bean.Scopes;
import com.ui.visual.home.activity.ProductListUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详情界面
 */
public class ProductDetailActivity extends BaseActivity implements TransitionLayout.ReloadListener {

	private View product_detail_rl_top;

	private TextView product_detail_tv_praise;

	private TextView product_detail_tv_favarite;

	private TextView product_detail_tv_des;

	private CircleImageView product_detail_iv_product_type;

	private View product_detail_rl_assessment;

	private View product_detail_rl_question;

	private TextView product_detail_tv_apply;

	/**
	 * FundProductId comes from the intent and is appended to the detail, praise and favourite
	 * request URLs. CreateChannel may be absent and is stored as an empty string when applying.
	 */
	private String FundProductId;
	private String CreateChannel;
	public TextView product_detail_tv_need;
	private TextView product_detail_tv_interest;

	private ToolBarUtil barUtil;

	private MaterialFragment materialFragment;

	private TransitionLayout transitionLayout;

	/**
	 * Each request carries one of these tags so the shared callback can tell responses apart and
	 * onDestroy can cancel whatever is still pending.
	 */
	private static final String GET_PRODUCT = "ProductDetailActivity.GET_PRODUCT";
	private static final String GET_PRISE = "ProductDetailActivity.GET_PRISE";
	private static final String GET_FAVARITE = "ProductDetailActivity.GET_FAVARITE";
	private static final String GET_POSITION = "ProductDetailActivity.GET_POSITION";

	/**
	 * Set by the GET_PRODUCT response and null until then; the favourite click checks it for null
	 * before posting.
	 */
	private ProductItem productItem;

	private TextView product_detail_tv_question;

	private ImageView product_detail_iv_question_arrow;

	// 城市列表
	private MyListView product_detail_lv_city;

	private BusinessCityAdaper businessCityAdaper;
	private ScrollView product_detail_sv_container;

	private MyListView product_detail_lv_detail;

	/**
	 * Recomputed from the stored ID card number at the start of every callback response and sent
	 * as Age in the questionnaire payload; it stays empty when no ID card is stored.
	 */
	private String age = "";

	/**
	 * Backing list shared with businessCityAdaper. setContent changes it in place and then
	 * notifies the adapter, so the list instance must not be replaced.
	 */
	private List<String> cityDatas = new ArrayList<String>();

	private TextView product_detail_tv_institution;

	private View product_detail_rl_institution;

	private CircleImageView product_detail_iv_institution;

	private View product_detail_rl_institution_title;

	private boolean AllowApply;

	/**
	 * Built in onCreate with this activity and started by the apply button once the product id and
	 * channel are saved to preferences.
	 */
	private CreateApplyCoreLogic logic;

	/**
	 * Single callback for every request on this screen; both methods branch on the tag passed with
	 * the request.
	 */
	private OkStringCallBack callback = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String t) {
			// Runs for every tag, not only the geocode request, so age is current whenever
			// showQuesition later builds its payload.
			String idcard = Preferences.getString(ProductDetailActivity.this, "UserInfo", "IDCARD", "");
			if (StringUtil.isEmpty(idcard)) {
				age = "";
			} else {
				age = DateUtil.idCardTOAge(response, idcard);
			}

			if (tag.equals(GET_POSITION)) {
				PromptManager.closeProgressDialog();
				try {
					JSONObject obj = new JSONObject(t);
					if (obj.getInt("status") == 1) {
						String adcode = obj.getJSONObject("regeocode").getJSONObject("addressComponent")
								.getString("adcode");
						// Region ids come from the adcode by zeroing trailing digits: for adcode
						// 110105, provinceId is 110000, cityId is 110100 and countyId stays
						// 110105.
						String provinceId = adcode.substring(0, 2) + "0000";
						String cityId = adcode.substring(0, 4) + "00";
						String countyId = adcode;
						String address = Preferences.getString(ProductDetailActivity.this, "Location", "Addr", "");
						// The ids and stored address are saved to the "location" preferences
						// before showQuesition runs, because it reads them back from there to
						// build its payload.
						SharedPreferences sp = getSharedPreferences("location", MODE_PRIVATE);
						sp.edit().putString("ProvinceId", provinceId).commit();
						sp.edit().putString("CityId", cityId).commit();
						sp.edit().putString("CountyId", countyId).commit();
						sp.edit().putString("Address", address).commit();
						showQuesition();
					} else {
						// On a non-success status or a malformed body the assessment row is
						// re-enabled so the user can try again; on success, showQuesition
						// re-enables it after a delay.
						product_detail_rl_assessment.setEnabled(true);
						PromptManager.showToast(ProductDetailActivity.this, R.string.prompt_fail);
					}
				} catch (JSONException e) {
					product_detail_rl_assessment.setEnabled(true);
					e.printStackTrace();
				}
			} else if (GET_PRODUCT.equals(tag)) {

				FindProduct jsonToBean = GsonUtils.jsonToBean(t, FindProduct.class);

				// A failed parse keeps any product loaded earlier, and with none an empty
				// ProductItem is used so setContent still has an object to render and shows its
				// placeholder texts.
				if (jsonToBean != null && jsonToBean.Result != null) {
					productItem = jsonToBean.Result;
				}

				if (productItem == null) {
					productItem = new ProductItem();
				}

				setContent();

				transitionLayout.showContent();
			} else if (GET_PRISE.equals(tag)) {

				ResultInfo json = GsonUtils.jsonToBean(t, ResultInfo.class);
				// Result holds the new praise count as a string and is parsed to an int for
				// display; the icon switches to the pressed version once the like succeeds.
				if (json != null && json.Status) {

					String result = json.Result;
					setDrawableLeft(product_detail_tv_praise, R.drawable.ic_product_praise_press);
					product_detail_tv_praise.setText(Integer.parseInt(result) + "");

				}
			} else if (GET_FAVARITE.equals(tag)) {

				ResultInfo json = GsonUtils.jsonToBean(t, ResultInfo.class);
				if (json.Status) {

					// The request asked for the negated flag, so on success the local flag is
					// flipped to match, and the button's icon and label follow it.
					productItem.IsFavorite = !productItem.IsFavorite;

					if (productItem.IsFavorite) {
						setDrawableLeft(product_detail_tv_favarite, R.drawable.ic_product_favarite_press);
						product_detail_tv_favarite.setText("已收藏");
					} else {
						setDrawableLeft(product_detail_tv_favarite, R.drawable.ic_product_favarite_normal);
						product_detail_tv_favarite.setText("收藏");
					}
				}
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// A failed detail load shows the reload view, whose reload() retries. Failed like or
			// favourite requests only show a toast. A failed geocode re-enables the assessment row
			// and closes the progress dialog opened in LocationFinish.
			if (GET_PRODUCT.equals(tag)) {
				transitionLayout.showReload();
			} else if (GET_PRISE.equals(tag) || GET_FAVARITE.equals(tag)) {
				PromptManager.showToast(ProductDetailActivity.this, R.string.prompt_fail);
			} else if (tag.equals(GET_POSITION)) {
				product_detail_rl_assessment.setEnabled(true);
				PromptManager.closeProgressDialog();
				PromptManager.showToast(ProductDetailActivity.this, R.string.prompt_fail);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_product_detail);
		// Intent extras are read before any view work; AllowApply defaults to true when the extra
		// is absent.
		FundProductId = getIntent().getStringExtra("FundProductId");
		AllowApply = getIntent().getBooleanExtra("AllowApply", true);
		CreateChannel = getIntent().getStringExtra("CreateChannel");
		logic = new CreateApplyCoreLogic(this, 1, 6);
		// Order matters here. Views must be found before initData attaches the city adapter and
		// before initListener wires the clicks, and getProduct comes last because its callback
		// writes into those views.
		initView();
		initData();
		initListener();
		getProduct();
	}

	private void initData() {
		businessCityAdaper = new BusinessCityAdaper(getLayoutInflater(), cityDatas);
		product_detail_lv_city.setAdapter(businessCityAdaper);
	}

	@Override
	protected void onDestroy() {
		// The apply keys written by the apply button are reset to empty, and every pending request
		// is cancelled by tag before the activity goes away.
		Preferences.putString(this, "Apply", "FundProductId", "");
		Preferences.putString(this, "Apply", "CreateChannel", "");
		okHttp.cancelTag(GET_PRODUCT);
		okHttp.cancelTag(GET_PRISE);
		okHttp.cancelTag(GET_FAVARITE);
		okHttp.cancelTag(GET_POSITION);
		super.onDestroy();
	}

	private void getProduct() {
		// When the type configs are not loaded yet, they are fetched first and the product is
		// requested once they arrive. On failure the reload view is shown.
		if (GetTypeUtil.getConfigs() == null || GetTypeUtil.getConfigs().length <= 0) {
			GetTypeUtil.getType(okHttp, this, new GetTypeUtil.GetTypeListener() {
				@Override
				public void haveType() {
					okHttp.get(ConstantValues.uri.PRODUCT_DETIAL + FundProductId, GET_PRODUCT, callback);
				}

				@Override
				public void onFailure() {
					transitionLayout.showReload();
				}
			});
			return;
		}
		okHttp.get(ConstantValues.uri.PRODUCT_DETIAL + FundProductId, GET_PRODUCT, callback);
	}

	private void initListener() {
		// This activity handles all clicks itself through onClick and handles retries through
		// reload().
		transitionLayout.setReloadListener(this);
		product_detail_tv_praise.setOnClickListener(this);
		product_detail_tv_favarite.setOnClickListener(this);
		product_detail_rl_assessment.setOnClickListener(this);
		product_detail_rl_question.setOnClickListener(this);
		product_detail_tv_apply.setOnClickListener(this);
		product_detail_rl_institution.setOnClickListener(this);
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		// The toolbar title starts empty; setContent later fills it with the product name.
		barUtil.setToolBar("", this);
		barUtil.getLine().setVisibility(View.GONE);
		transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
		product_detail_rl_top = findViewById(R.id.product_detail_rl_top);
		product_detail_sv_container = (ScrollView) findViewById(R.id.product_detail_sv_container);
		product_detail_tv_interest = (TextView) findViewById(R.id.product_detail_tv_interest);
		product_detail_iv_product_type = (CircleImageView) findViewById(R.id.product_detail_iv_product_type);
		product_detail_tv_praise = (TextView) findViewById(R.id.product_detail_tv_prise);
		product_detail_tv_favarite = (TextView) findViewById(R.id.product_detail_tv_favarite);
		product_detail_tv_des = (TextView) findViewById(R.id.product_detail_tv_des);
		product_detail_rl_assessment = findViewById(R.id.product_detail_rl_assessment);
		product_detail_rl_question = findViewById(R.id.product_detail_rl_question);
		product_detail_tv_need = (TextView) findViewById(R.id.product_detail_tv_need);
		product_detail_tv_apply = (TextView) findViewById(R.id.product_detail_tv_apply);
		product_detail_lv_detail = (MyListView) findViewById(R.id.product_detail_lv_detail);
		product_detail_tv_question = (TextView) findViewById(R.id.product_detail_tv_question);
		product_detail_iv_question_arrow = (ImageView) findViewById(R.id.product_detail_iv_question_arrow);
		product_detail_lv_city = (MyListView) findViewById(R.id.product_detail_lv_city);
		product_detail_tv_institution = (TextView) findViewById(R.id.product_detail_tv_institution);
		product_detail_rl_institution = findViewById(R.id.product_detail_rl_institution);
		product_detail_rl_institution_title = findViewById(R.id.product_detail_rl_institution_title);
		product_detail_iv_institution = (CircleImageView) findViewById(R.id.product_detail_iv_institution);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.product_detail_tv_prise:// 点赞
			okHttp.post(ConstantValues.uri.PRODUCT_PRAISE + FundProductId, null, GET_PRISE,
					callback);
			break;
		case R.id.product_detail_tv_favarite:// 收藏
			// The post asks for the opposite of the current flag. The local flag is flipped only
			// when the response reports success.
			if (productItem != null) {
				okHttp.post(ConstantValues.uri.updateFavarite(FundProductId, !productItem.IsFavorite), null, GET_FAVARITE, callback);
			}
			break;
		case R.id.product_detail_tv_apply:// 申请
			// Product id and channel are saved to the "Apply" preferences before logic.start(). A
			// missing channel is stored as an empty string, and onDestroy clears both keys.
			Preferences.putString(this, "Apply", "FundProductId", productItem.FundProductId);
			if (StringUtil.isEmpty(CreateChannel)) {
				CreateChannel = "";
			}
			Preferences.putString(this, "Apply", "CreateChannel", CreateChannel);
			logic.start();
			break;
		case R.id.product_detail_rl_assessment:// 在线评估

			// The row disables itself while the location and geocode steps run, so repeated taps
			// start only one lookup. Each failure path, and the delayed task in showQuesition,
			// turns it back on.
			if (product_detail_rl_assessment.isEnabled()) {
				product_detail_rl_assessment.setEnabled(false);
				StartLocation();
			}
			break;
		case R.id.product_detail_rl_institution:// 机构详情
			Intent intent = new Intent(this, FinancialOrganizationDetailActivity.class);
			intent.putExtra("id", productItem.FundCompanyId);
			startActivity(intent);
			break;
		case R.id.product_detail_rl_question:// 问题解答
			// Toggles the FAQ text and swaps the arrow to match the new visibility.
			if (product_detail_tv_question.getVisibility() == View.VISIBLE) {
				product_detail_iv_question_arrow.setImageResource(R.drawable.icon_arrow_yellow_down);
				product_detail_tv_question.setVisibility(View.GONE);
			} else {
				product_detail_iv_question_arrow.setImageResource(R.drawable.icon_arrow_yellow_up);
				product_detail_tv_question.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

	@Override
	public void reload() {
		transitionLayout.showLoading();
		getProduct();
	}

	private void setContent() {
		barUtil.getTitle().setText(productItem.ProductName);

		product_detail_rl_top.setBackgroundColor(getResources().getColor(R.color.main_tone));
		// A logo path without "http" is treated as relative and prefixed with the host. The same
		// path feeds both the product icon and the institution icon, with options built from a
		// product-type drawable and a fixed institution drawable respectively.
		String path = productItem.FundCompanyLogoUrl;
		if (StringUtil.isNotEmpty(path)) {
			if (!path.contains("http")) {
				path = ConstantValues.HOST + productItem.FundCompanyLogoUrl;
			}
		}
		ImageLoader.getInstance().displayImage(path, product_detail_iv_product_type,
				ImageOptions.getOption(CharUtil.getProductDetailPic(productItem.ProductType)));

		// The rate shows as min%~max%, with both bounds formatted by FormatTwoDecimal; it falls
		// back to 暂无 when either bound is missing.
		if (StringUtil.isNotEmpty(productItem.MonthMinRate) && StringUtil.isNotEmpty(productItem.MonthMaxRate)) {
			String minMonthAverageRate = CharUtil.FormatTwoDecimal(productItem.MonthMinRate)+"%";
			String maxMonthAverageRate = CharUtil.FormatTwoDecimal(productItem.MonthMaxRate)+"%";
			String monthAverageRate = minMonthAverageRate + "~" + maxMonthAverageRate;
			product_detail_tv_interest.setText(ProductListUtil.changeTextSize(monthAverageRate, 28, 14));
		} else {
			product_detail_tv_interest.setText("暂无");
		}
		
		// Callers can hide both institution rows by passing isShowOrganization=false; they are
		// shown by default.
		boolean isShowOrganization = getIntent().getBooleanExtra("isShowOrganization", true);

		if (isShowOrganization) {
			ImageLoader.getInstance().displayImage(path, product_detail_iv_institution,
					ImageOptions.getOption(R.drawable.ic_product_detail_institution));
			product_detail_tv_institution.setText(productItem.FundCompanyName);
		} else {
			product_detail_rl_institution.setVisibility(View.GONE);
			product_detail_rl_institution_title.setVisibility(View.GONE);
		}

		// A missing praise count is shown as 0.
		if (StringUtil.isNotEmpty(productItem.PraiseCount)) {
			product_detail_tv_praise.setText(productItem.PraiseCount + "");
		} else {
			product_detail_tv_praise.setText("0");
		}

		if (productItem.IsFavorite) {
			setDrawableLeft(product_detail_tv_favarite, R.drawable.ic_product_favarite_press);
			product_detail_tv_favarite.setText("已收藏");
		} else {
			setDrawableLeft(product_detail_tv_favarite, R.drawable.ic_product_favarite_normal);
			product_detail_tv_favarite.setText("收藏");
		}

		if (StringUtil.isNotEmpty(productItem.AdvertisingWords)) {
			product_detail_tv_des.setVisibility(View.VISIBLE);
			product_detail_tv_des.setText(productItem.AdvertisingWords);
		} else {
			product_detail_tv_des.setVisibility(View.GONE);
		}

		// The assessment row appears only when the product has a questionnaire URL, because
		// showQuesition builds the page path from it.
		if (StringUtil.isNotEmpty(productItem.QuestionaireUrl)) {
			product_detail_rl_assessment.setVisibility(View.VISIBLE);
		} else {
			product_detail_rl_assessment.setVisibility(View.GONE);
		}

		// IsApply defaults to false when the extra is absent.
		boolean IsApply = getIntent().getBooleanExtra("IsApply", false);
		productItem.CanRepeateCase=true;

		if (IsApply && productItem.CanRepeateCase == false) {
			product_detail_tv_apply.setEnabled(false);
			product_detail_tv_apply.setText("您不能申请该产品");
			product_detail_tv_apply.setTextColor(Color.parseColor("#C9CACC"));
			product_detail_tv_apply.setBackgroundColor(Color.parseColor("#E0E4E7"));
		}

		// Each detail row shows 暂无 when its field is empty. Array and code fields are mapped to
		// display names by GetTypeUtil using the matching type key, HTML fields are rendered with
		// Html.fromHtml, and the repeat-apply cycle gets a 天 suffix.
		List<Info> datas = new ArrayList<Info>();
		datas.add(new Info(-1, "融誉编号", StringUtil.isEmpty(productItem.ProductNo) ? "暂无" : productItem.ProductNo));
		datas.add(new Info(-1, "适用人群", (productItem.ApplicableTypes == null || productItem.ApplicableTypes.length == 0) ? "暂无" : GetTypeUtil.getTypesName(productItem.ApplicableTypes, "ApplicableType")));
		datas.add(new Info(-1, "申请条件", StringUtil.isEmpty(productItem.ApplicationCondition) ? "暂无" : Html.fromHtml(productItem.ApplicationCondition)));
		datas.add(new Info(-1, "还款方式", (StringUtil.isEmpty(productItem.RepaymentType)) ? "暂无" : GetTypeUtil.getTypesName(productItem.RepaymentType, "RepaymentType")));
		datas.add(new Info(-1, "贷款额度范围", StringUtil.isEmpty(productItem.LoanLimitRange) ? "暂无" : productItem.LoanLimitRange ));
		datas.add(new Info(-1, "可申请期数", (productItem.PeriodTypes == null || productItem.PeriodTypes.length == 0) ? "暂无" : GetTypeUtil.getTypesName(productItem.PeriodTypes, "PeriodType")));
		datas.add(new Info(-1, "适用行业", StringUtil.isEmpty(productItem.TrialVocations) ? "暂无" : Html.fromHtml(productItem.TrialVocations)));
		datas.add(new Info(-1, "禁用行业", StringUtil.isEmpty(productItem.ForbidVocations) ? "暂无" : Html.fromHtml(productItem.ForbidVocations)));
		datas.add(new Info(-1, "重复申请周期", StringUtil.isEmpty(productItem.ApplyCycle) ? "暂无" : productItem.ApplyCycle + "天"));


		product_detail_lv_detail.setAdapter(new InfoAdapter(this, datas));

		// Without scopes, a single placeholder line is shown. Otherwise each scope becomes one
		// line: its name followed by each city name after three spaces, so scope A with cities B
		// and C gives "A   B   C".
		if (productItem.Scopes == null || productItem.Scopes.size() <= 0) {
			cityDatas.add("暂无展业城市");
			businessCityAdaper.notifyDataSetChanged();
		} else {
			cityDatas.clear();
			for (Scopes scope : productItem.Scopes) {
				StringBuilder builder = new StringBuilder();
				builder.append(scope.CName);
				if (scope.Cities != null && scope.Cities.size() > 0) {
					for (Scopes.Cities city : scope.Cities) {
						builder.append("   ");
						builder.append(city.CName);
					}
				}
				cityDatas.add(builder.toString());
			}
			businessCityAdaper.notifyDataSetChanged();
		}

		// The need text is shown only when the product has an example.
		if (productItem.HasExample) {
			product_detail_tv_need.setVisibility(View.VISIBLE);
		} else {
			product_detail_tv_need.setVisibility(View.GONE);
		}

		// A new MaterialFragment receives the product id as its ProductId argument.
		// commitAllowingStateLoss lets the add go through even if the response arrives after the
		// activity's state was saved.
		Bundle bundle = new Bundle();
		materialFragment = new MaterialFragment();
		bundle.putString("ProductId", productItem.FundProductId);
		materialFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.product_detail_fl_material, materialFragment).commitAllowingStateLoss();

		if (StringUtil.isEmpty(productItem.FAQ)) {
			product_detail_tv_question.setText("暂无问题");
		} else {
			product_detail_tv_question.setText(Html.fromHtml(productItem.FAQ));
		}

		// Posted so it runs after the views filled above have been laid out, so the page opens at
		// the top.
		product_detail_sv_container.post(new Runnable() {// 跳到顶部
					@Override
					public void run() {
						product_detail_sv_container.scrollTo(0, 0);
					}
				});
	}

	@Override
	public void LocationFinish() {
		super.LocationFinish();

		PromptManager.showProgressDialog(this, null, "定位中...");
		String latitude = Preferences.getString(ProductDetailActivity.this, "Location", "Latitude", "");
		String longitude = Preferences.getString(ProductDetailActivity.this, "Location", "Longitude", "");
		okHttp.get(ConstantValues.uri.QQ_API(latitude, longitude), GET_POSITION,
				callback);
	}

	@Override
	public void LocationFail() {
		super.LocationFail();
		product_detail_rl_assessment.setEnabled(true);
	}

	private void showQuesition() {
		// Gathers product, location and user data into a JSON object, passes it to H5Utils.setJson
		// and then opens the questionnaire page. Region ids are read back from the "location"
		// preferences saved by the GET_POSITION branch.
		SharedPreferences userInfoSp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		String userName = userInfoSp.getString("PERSONNAME", null);
		String phoneNumber = userInfoSp.getString("USERNAME", null);
		SharedPreferences sp = getSharedPreferences("location", MODE_PRIVATE);
		JSONObject jsonObject = new JSONObject();
		String questionaireUrl = productItem.QuestionaireUrl;
		try {
			jsonObject.put("ProductName", productItem.ProductName);
			jsonObject.put("FundProductId", productItem.FundProductId);
			jsonObject.put("ProductType", productItem.ProductType);
			jsonObject.put("CustomerPersonInfoId", "");
			// Only the last path segment of the questionnaire URL is sent: for a/b/Q123 the value
			// is Q123, and the same segment forms the page path Questionnaire/Q123.
			if (StringUtil.isNotEmpty(questionaireUrl) && questionaireUrl.contains("/")) {
				jsonObject.put("QuestionaireUrl", questionaireUrl.substring(questionaireUrl.lastIndexOf("/") + 1));
			} else {
				jsonObject.put("QuestionaireUrl", "");
			}
			jsonObject.put("Latitude", Preferences.getString(this, "Location", "Latitude", ""));
			jsonObject.put("Longitude", Preferences.getString(this, "Location", "Longitude", ""));
			jsonObject.put("ProvinceId", sp.getString("ProvinceId", ""));
			jsonObject.put("CityId", sp.getString("CityId", ""));
			jsonObject.put("CourtyId", sp.getString("CountyId", ""));
			jsonObject.put("Address", sp.getString("Address", ""));
			jsonObject.put("PhoneNum", phoneNumber);
			jsonObject.put("PersonName", userName);
			jsonObject.put("Age", age);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		H5Utils.setJson(jsonObject.toString());
		H5Utils.startH5(ProductDetailActivity.this, false, "", "Questionnaire/" + questionaireUrl.substring(questionaireUrl.lastIndexOf("/") + 1), H5JIMUActivity.class);
		// The row is re-enabled 2000 ms after the page is opened, so a second tap during that
		// window cannot launch another questionnaire.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				product_detail_rl_assessment.setEnabled(true);
			}
		}, 2000);
	}

	/**
	 * setCompoundDrawables uses the drawable's own bounds, so the drawable is sized to its minimum
	 * width and height first. Only the left slot is filled; the other three are cleared.
	 */
	private void setDrawableLeft(TextView tv, int drawable) {
		Drawable drawableLeft = getResources().getDrawable(drawable);
		drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
		tv.setCompoundDrawables(drawableLeft, null, null, null);// 设置左图标
	}
}
