/*
 * Shows the "mine" page: the signed-in user's name, phone, avatar and two recommendation-service
 * icons, or a sign-in prompt when no one is logged in. Login state and profile values live in the
 * "UserInfo" preferences. checkLogin() only reads them and redraws the views, while the account
 * request's callback writes fresh values there and then calls checkLogin(). Each tap goes through
 * one onClick() that debounces and, for most rows, requires login before starting the matching
 * screen. The cache row clears three preference groups, downloads a resource zip and unpacks it
 * into an app-private directory, showing a progress dialog the whole time.
 */
package com.ui.visual.main.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.common.net.callback.OkFileCallBack;
import com.fenrevan.finaassistant.entity.CurrentAccountInfo;
import com.fenrevan.finaassistant.fragment.AboutActivity;
import com.fenrevan.finaassistant.fragment.CommitmentLetterActivity;
import com.fenrevan.finaassistant.fragment.EditPlacePerfectActivity;
import com.fenrevan.finaassistant.ui.customPay.CustomPayActivity;
import com.fenrevan.finaassistant.ui.questionnaire.BorrowerSurveyActivity;
import com.fenrevan.finaassistant.ui.recommend.util.RecommendUtils;
import com.fenrevan.finaassistant.ui.sign.SignInActivity;
import com.fenrevan.finaassistant.ui.userimage.PersonalInfoActivity;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.Network;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.CircleImageView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.ProductListNewActivity;
import com.ui.visual.home.activity.CreditRecordActivity;
import com.ui.visual.home.activity.ExpertRecommendLetterActivity;
import com.ui.visual.home.activity.IWantConsultActivity;
import com.ui.visual.home.activity.SafeSetActivity;

import io.dcloud.common.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Response;

/**
 * 文件描述：我的
 */
public class MinePageFragment extends BaseFragment implements View.OnClickListener
{
	private ImageView mIvSpecialist;
	private ImageView mIvRongCat;
	private LinearLayout mLlRecommend;
	/**
	 * Tag passed with the resource zip download request.
	 */
	private final static String GETZIPS = "MinePageFragment.GETZIPS";
	/**
	 * Tag passed with the current-account request.
	 */
	private final static String GET = "MinePageFragment.GET";
	private View mMinepageTvEarly;
	private View mMinepageTvCollect;
	private View mMinepageTvProduct;
	private View mMinepageTvRecord;
	private CircleImageView minepage_iv_head;
	private TextView mMinepageTvName;
	private TextView mMinepageTvPhone;
	private View mMinepageRlSafeSet;
	private View mMinepageRlCleanCache;
	private View mMinepageRlAboutUs;
	private View mMinepageRlPlacePerfect;
	private TextView mConsult;
	private TextView mMinepageTvAccount;
	private View mMinepageTvSignin;
	private View mMinepageRlAboutRy;
	private View mMinepageRlCommitmentLetter;
	private RelativeLayout mMineRlApplyInvoice;
	private View rootView;
	/**
	 * Progress dialog and its two child views are built on the first cache clear and reused
	 * afterwards, so all three are null until then.
	 */
	private Dialog dialogProgress;
	private ProgressBar pbProgress;
	private TextView tvProgress;
	private RelativeLayout mExpertLetter;
	
	/** OkCallback */
	private OkCallBack<CurrentAccountInfo> okCallback = new OkCallBack<CurrentAccountInfo>(MinePageFragment.this,
				CurrentAccountInfo.class)
	{
		@Override
		public void onResponse(Object tag, Response response, CurrentAccountInfo info)
		{
		    // A null body leaves both the stored values and the views unchanged.
		    if (info != null)
			{
				String customName = info.PersonName;
				Preferences.putString(MinePageFragment.this.getActivity(), "UserInfo", "PERSONNAME", customName);
				
				Preferences.putBoolean(MinePageFragment.this.getActivity(), "UserInfo", "IsInExpertService",
						info.IsInExpertService);
				Preferences.putBoolean(MinePageFragment.this.getActivity(), "UserInfo", "IsInRongCatService",
						info.IsInRongCatService);
				checkLogin();
			}
		}
		
		@Override
		public void onFailure(Object tag, IOException e)
		{
			// Failure toast appears only while the page is visible, so a background refresh fails
			// silently.
			if (!isHidden())
			{
				PromptManager.showToast(MinePageFragment.this.getActivity(), R.string.fail_message);
			}
		}
	}
		;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflation, view lookup and listener wiring run once per fragment instance; later calls
		// reuse the cached rootView.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fg_mine_page, container, false);
			initView();
			initListener();
			checkLogin();
		}
		// The cached view may still belong to the container from an earlier pass, and Android
		// throws if a view with a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
		{
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			// Refreshes account data each time the page is shown again, but only when logged in; a
			// hidden page or a logged-out user sends no request.
			boolean isLogin = Preferences.getBoolean(getActivity(), "UserInfo", "LOGINSTATUS", false);
			if (isLogin)
			{
				getData();
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Same login-gated refresh on resume, so returning from another screen reloads the account
		// data.
		boolean isLogin = Preferences.getBoolean(getActivity(), "UserInfo", "LOGINSTATUS", false);
		if (isLogin)
		{
			getData();
		}
	}
	
	private void getData()
	{
		// Result arrives in okCallback, which stores the fields and redraws through checkLogin().
		okHttp.get(ConstantValues.uri.CURRENT_ACCOUNT, GET, okCallback);
	}
	
	/**
	 * 初始化View
	 */
	private void initView()
	{
		minepage_iv_head = (CircleImageView) rootView.findViewById(R.id.minepage_iv_head);
		mMinepageTvName = (TextView) rootView.findViewById(R.id.minepage_tv_name);
		mMinepageTvPhone = (TextView) rootView.findViewById(R.id.minepage_tv_phone);
		mMinepageTvAccount = (TextView) rootView.findViewById(R.id.minepage_tv_account);
		mMinepageTvSignin = rootView.findViewById(R.id.minepage_ll_signin);
		mMinepageTvRecord = rootView.findViewById(R.id.minepage_ll_record);
		mMinepageTvCollect = rootView.findViewById(R.id.minepage_ll_collect);
		mMinepageTvProduct = rootView.findViewById(R.id.minepage_ll_product);
		mMinepageTvEarly = rootView.findViewById(R.id.minepage_ll_early);
		mMinepageRlSafeSet = rootView.findViewById(R.id.minepage_rl_safe_set);
		mMinepageRlCleanCache = rootView.findViewById(R.id.minepage_rl_clean_cache);
		mMinepageRlAboutUs = rootView.findViewById(R.id.minepage_rl_about_us);
		mMinepageRlAboutRy = rootView.findViewById(R.id.minepage_rl_about_ry);
		mMinepageRlPlacePerfect = rootView.findViewById(R.id.minepage_rl_place_perfect);
		mConsult = (TextView) rootView.findViewById(R.id.minepage_tv_consult);
		mMinepageRlCommitmentLetter = rootView.findViewById(R.id.minepage_rl_commitment_letter);
		mLlRecommend = (LinearLayout) rootView.findViewById(R.id.ll_recommend);
		mIvSpecialist = (ImageView) rootView.findViewById(R.id.specialist_iv_recommend);
		mIvRongCat = (ImageView) rootView.findViewById(R.id.rongacat_iv_recommend);
		mMineRlApplyInvoice = (RelativeLayout) rootView.findViewById(R.id.minepage_rl_apply_invoice);
		mExpertLetter = (RelativeLayout)rootView.findViewById(R.id.minepage_rl_expert_letter);
		// 暂时隐藏专家推荐资料入口
		mExpertLetter.setVisibility(View.GONE);
		
	}
	
	/**
	 * Redraws the header from stored preferences only, so call it after the preferences change; it
	 * makes no network request.
	 */
	public void checkLogin()
	{
		boolean isLogin = Preferences.getBoolean(getActivity(), "UserInfo", "LOGINSTATUS", false);
		if (isLogin)
		{
			mMinepageTvPhone.setVisibility(View.VISIBLE);
			mMinepageTvAccount.setVisibility(View.VISIBLE);
			mLlRecommend.setVisibility(View.VISIBLE);
			boolean isInExpertService = Preferences.getBoolean(getActivity(), "UserInfo", "IsInExpertService", false);
			boolean isInRongCatService = Preferences.getBoolean(getActivity(), "UserInfo", "IsInRongCatService", false);
			String personName = Preferences.getString(getActivity(), "UserInfo", "PERSONNAME", "");
			String userName = Preferences.getString(getActivity(), "UserInfo", "USERNAME", "");
			// User id is read once per call and captured by both click listeners below, so they
			// keep this value until checkLogin() runs again.
			final String customerPersonInfoId = Preferences
					.getString(getActivity(), "UserInfo", "USERID", "");
			mMinepageTvName.setText(personName);
			mMinepageTvPhone.setText(userName);
			// Each service flag picks between the "have" and "no have" icon, and a missing flag
			// defaults to false, the "no have" icon.
			if (isInExpertService)
			{
				mIvSpecialist.setImageResource(R.drawable.icon_have_specialist_recommend);
			}
			else
			{
				mIvSpecialist.setImageResource(R.drawable.icon_no_have_specialist_recommend);
			}
			if (isInRongCatService)
			{
				mIvRongCat.setImageResource(R.drawable.icon_have_rongcat_recommend);
			}
			else
			{
				mIvRongCat.setImageResource(R.drawable.icon_no_have_rongcat_recommend);
			}
			
			// Listeners are created again on every logged-in redraw and replace the previous ones;
			// the rong-cat icon passes service type 1 and the specialist icon type 2.
			mIvRongCat.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					RecommendUtils.isRecommendService((BaseActivity) getActivity(),
							1, customerPersonInfoId);
				}
			});
			mIvSpecialist.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					RecommendUtils.isRecommendService((BaseActivity) getActivity(),
							2, customerPersonInfoId);
				}
			});
			
			String userPicture = Preferences.getString(getActivity(), "UserInfo",
					"USERPICTURE", "");
			// Avatar URL is the host constant followed by the stored picture path, with the
			// default head icon as the image option.
			ImageLoader.getInstance().displayImage(
					ConstantValues.HOST + userPicture,
					minepage_iv_head,
					ImageOptions.getOption(R.drawable.head_icon_default));
		}
		else
		{
			// Logged-out state hides the phone, account and recommendation rows and resets the
			// avatar, but leaves their earlier text in place.
			mMinepageTvName.setText("您好，请登录");
			mMinepageTvAccount.setVisibility(View.GONE);
			mMinepageTvPhone.setVisibility(View.GONE);
			mLlRecommend.setVisibility(View.GONE);
			minepage_iv_head.setImageResource(R.drawable.head_icon_default);
			
		}
	}
	
	/**
	 * 初始化Listener
	 */
	private void initListener()
	{
		mMinepageTvAccount.setOnClickListener(this);
		mMinepageTvSignin.setOnClickListener(this);
		mMinepageRlSafeSet.setOnClickListener(this);
		mMinepageRlCleanCache.setOnClickListener(this);
		mMinepageRlAboutUs.setOnClickListener(this);
		mMinepageRlAboutRy.setOnClickListener(this);
		mMinepageTvName.setOnClickListener(this);
		mMinepageRlPlacePerfect.setOnClickListener(this);
		mConsult.setOnClickListener(this);
		mMinepageTvRecord.setOnClickListener(this);
		mMinepageTvEarly.setOnClickListener(this);
		mMinepageTvCollect.setOnClickListener(this);
		mMinepageTvProduct.setOnClickListener(this);
		mMinepageRlCommitmentLetter.setOnClickListener(this);
		mMineRlApplyInvoice.setOnClickListener(this);
		mExpertLetter.setOnClickListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 100 matches the personal-info screen started from onClick(), so the header
		// is redrawn after the user edits their profile.
		if (requestCode == 100)
		{
			checkLogin();
		}
	}
	
	/** 判断是否可以点击 */
	private boolean isCanButton = true;
	
	@Override
	public void onClick(View v)
	{
		// Example: taps at 0 ms and 800 ms open one screen; a tap at 1600 ms is accepted again.
		if (isCanButton)
		{
			isCanButton = false;
			new Handler().postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					isCanButton = true;
				}
			}, 1500);
			boolean isLogin = Preferences.getBoolean(getActivity(), "UserInfo", "LOGINSTATUS", false);
			// About us, consult and the contact-page row are the three items that work without
			// login; every other id falls through to the login check.
			if(v.getId() == R.id.minepage_rl_about_us||
			   v.getId() == R.id.minepage_tv_consult||
			   v.getId() == R.id.minepage_rl_about_ry){}
			else
			{
				if(!isLogin)
				{
					// Logged-out taps send a synchronous exit broadcast, close all tracked
					// activities and open the login screen; the return skips the switch.
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(new Intent("com.fenrevan.finaassistant.exit"));
    	                AppManager.getAppManager().finishAllActivity();
    	                Intent login=new Intent(getActivity(),LoginActivity.class);
						startActivity(login);
					return;
				}
			}
			Intent person;
			switch (v.getId())
			{
				//进入个人信息
				case R.id.minepage_tv_name:
				case R.id.minepage_tv_account:
					person = new Intent(getActivity(), PersonalInfoActivity.class);
					// Started for result with code 100 so onActivityResult() can refresh the
					// header afterwards.
					startActivityForResult(person, 100);
				break;
				//进入支付界面
				case R.id.minepage_ll_product:
					Intent intent1 = new Intent(getActivity(), CustomPayActivity.class);
					startActivity(intent1);
				break;
				//进入我的收藏
				case R.id.minepage_ll_collect:
					Intent minepage_ll_collect = new Intent(getActivity(), ProductListNewActivity.class);
					minepage_ll_collect.putExtra("title", "我的收藏");
					// The extra's name and value are both literal strings, and the receiving list
					// screen needs these exact strings.
					minepage_ll_collect.putExtra("ProductListNewFragment.FLAG", "ProductListNewFragment.FLAG_FAVARITE");
					startActivity(minepage_ll_collect);
				break;
				// 问卷调查
				case R.id.minepage_ll_early:
					Intent intent = new Intent(getActivity(), BorrowerSurveyActivity.class);
					// Values are read straight from "UserInfo"; any missing key is passed on as
					// null.
					SharedPreferences sp = getActivity().getSharedPreferences("UserInfo",
							Context.MODE_PRIVATE);
					String idcard = sp.getString("IDCARD", null);
					String userName = sp.getString("PERSONNAME", null);
					String userId = sp.getString("USERID", null);
					String phoneNumber = sp.getString("USERNAME", null);
					intent.putExtra("idCard", idcard);
					intent.putExtra("userName", userName);
					intent.putExtra("CustomerPersonInfoId", userId);
					intent.putExtra("PhoneNumber", phoneNumber);
					startActivity(intent);
				break;
				//我的征信
				case R.id.minepage_ll_record:
					Intent record = new Intent(getActivity(), CreditRecordActivity.class);
					startActivity(record);
				break;
	
				//进入签到
				case R.id.minepage_ll_signin:
					Intent sign = new Intent(getActivity(), SignInActivity.class);
					startActivity(sign);
				break;
				
				// 专家推荐资料
				case R.id.minepage_rl_expert_letter:
					Intent expertRecommendLetterActivity = new Intent(getActivity(), ExpertRecommendLetterActivity.class);
					startActivity(expertRecommendLetterActivity);
				break;
								
				//进入承诺函界面
				case R.id.minepage_rl_commitment_letter:
					Intent letter = new Intent(getActivity(), CommitmentLetterActivity.class);
					startActivity(letter);
				break;
				//进入申请发票
				case R.id.minepage_rl_apply_invoice:
					// Two-button dialog: the first button only dismisses, the second dismisses and
					// then tries to place a phone call.
					DialogManager.showSureDialog(getActivity(),
							Html.fromHtml("请将开票资料、开票金额、联系人姓名、联系方式发送到邮箱<font color=\"#f47233\">service@company.example</font><br>申请开票<br><font color=\"#999999\"><small>咨询电话：4000-000-000</small></font>"),
							"我知道了", "电话咨询",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000-000-000"));
									// If no activity can handle the call intent, nothing happens
									// after the dismiss.
									if (intent.resolveActivity(getActivity().getPackageManager()) != null)
									{
										try
										{
											startActivity(intent);
										}
										catch (SecurityException e)
										{
											// When starting ACTION_CALL throws SecurityException,
											// for example if the call permission has not been
											// granted, the same tel URI is opened in the dialer so
											// the user can place the call.
											startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
										}
									}
								}
							});
				break;
				// 进入完善资料
				case R.id.minepage_rl_place_perfect:
					// "PLACE" in the "First" group defaults to true, so the edit screen opens with
					// IsUpdate set until that flag is stored as false; after that the common host
					// screen is shown.
					boolean isPlace = Preferences.getBoolean(getActivity(), "First", "PLACE", true);
					if (isPlace)
					{
						Intent place = new Intent(getActivity(), EditPlacePerfectActivity.class);
						place.putExtra("IsUpdate", true);
						startActivity(place);
					}
					else
					{
						Intent place = new Intent(getActivity(), CommonActivity.class);
						place.putExtra("fg_key", CommonActivity.FG_PLACE_PERFECT);
						startActivity(place);
					}
				break;
				// 进入安全设置
				case R.id.minepage_rl_safe_set:
					Intent safe = new Intent(getActivity(), SafeSetActivity.class);
					startActivity(safe);
				break;
				// 清除缓存
				case R.id.minepage_rl_clean_cache:
					// Starts the reset-and-download flow; the debounce above blocks a second start
					// within 1500 ms.
					UpdateZip();
				break;
				// 进入关于我们
				case R.id.minepage_rl_about_us:
					Intent about = new Intent(getActivity(), AboutActivity.class);
					startActivity(about);
				break;
				// 联系我们
				case R.id.minepage_rl_about_ry:
					Intent common = new Intent(getActivity(), CommonActivity.class);
					common.putExtra("fg_key", CommonActivity.FG_ABOUT_RY100);
					common.putExtra("title", "联系示例公司");
					startActivity(common);
				break;
				case R.id.minepage_tv_consult:
					Intent iConsult = new Intent(getActivity(), IWantConsultActivity.class);
					startActivity(iConsult);
				break;
				default:
				break;
			}
		}
		
	}
	
	/**
	 * UpdateZip:清除缓存 <br/>
	 * 
	 */
	private void UpdateZip()
	{
		// The three preference groups are cleared at once, before the download, so they are empty
		// even if the download then fails.
		Preferences.clear(getActivity(), "Apply");
		Preferences.clear(getActivity(), "routing");
		Preferences.clear(getActivity(), "Location");
		if (dialogProgress == null || pbProgress == null || tvProgress == null)
		{
			dialogProgress = new Dialog(getActivity(), R.style.Dialog);
			View view = View.inflate(getActivity(), R.layout.progress, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.progress_tv_title);
			tvTitle.setText("清除缓存中...");
			pbProgress = (ProgressBar) view.findViewById(R.id.pb_update_progress);
			tvProgress = (TextView) view.findViewById(R.id.tv_update_progress);
			dialogProgress.setContentView(view);
			// Dialog cannot be cancelled by touch or back; only onFinish() dismisses it.
			dialogProgress.setCanceledOnTouchOutside(false);
			dialogProgress.setCancelable(false);
		}
		// Progress is reset because a reused dialog would otherwise still show the previous run's
		// value.
		pbProgress.setProgress(0);
		tvProgress.setText("0%");
		dialogProgress.show();
		final File dir = getActivity().getDir("CustomerRes", Context.MODE_PRIVATE);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		// Download is written as customer.zip in the app-private "CustomerRes" directory, which is
		// created first if it is missing.
		OkFileCallBack okFileCallBack = new OkFileCallBack(dir.getAbsolutePath(),
				"customer.zip")
		{
			
			@Override
			public void onResponse(Object tag, Response response, File file)
			{
				try
				{
					String target = dir.getAbsolutePath() + "/CustomerApp";
					// Entries are checked before anything is unpacked, so a failing entry throws
					// here and nothing is extracted or recorded.
					checkZipEntries(file, target);
					ZipUtils.upZipFile(file, target);
					// The LastModifiedTicks header and NotDownload=false are stored only after a
					// successful extraction; any exception skips both and shows the retry toast.
					Preferences.putString(MinePageFragment.this.getActivity(), "Setting", "ModifiedTime",
							response.headers().get("LastModifiedTicks"));
					Preferences.putBoolean(MinePageFragment.this.getActivity(),"Setting" , "NotDownload", false);
					PromptManager.showToast(MinePageFragment.this.getActivity(), "缓存清除成功");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					PromptManager.showToast(MinePageFragment.this.getActivity(), "缓存清除失败，请重试");
				}
			}
			
			@Override
			public void onProgress(float progress, long total)
			{
				// Fraction becomes a whole percentage by truncation: 0.427 gives 42 and 0.999
				// gives 99.
				int p = (int) (progress * 100);
				pbProgress.setProgress(p);
				tvProgress.setText(p + "%");
			}
			
			@Override
			public void onFinish()
			{
				dialogProgress.dismiss();
			}
			
			@Override
			public void onFailure(Object tag, IOException e)
			{
				// With a live connection the retry toast is shown; without one, the generic
				// failure message appears only if the page is not hidden.
				if (Network.isConnected(MinePageFragment.this.getActivity()))
				{
					PromptManager.showToast(MinePageFragment.this.getActivity(), "缓存清除失败，请重试");
				}
				else if (!Hidden)
				{
					PromptManager.showToast(MinePageFragment.this.getActivity(), R.string.fail_message);
				}
			}
		};
		okHttp.get(ConstantValues.uri.RESOURCE_UPDATE, GETZIPS, okFileCallBack);
	}
	
	/**
	 * Resolves each entry name against destDir and throws on the first entry whose canonical path
	 * is neither the base itself nor inside it. Example with base /x/CustomerApp: "img/a.png"
	 * passes; "../evil" resolves to /x/evil and throws. The separator added to the prefix makes a
	 * sibling such as /x/CustomerAppOld fail even though it starts with the base string.
	 */
	private static void checkZipEntries(File zip, String destDir) throws IOException
	{
		String base = new File(destDir).getCanonicalPath();
		String basePrefix = base + File.separator;
		ZipFile zipFile = new ZipFile(zip);
		try
		{
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				String path = new File(destDir, entry.getName()).getCanonicalPath();
				if (!path.equals(base) && !path.startsWith(basePrefix))
				{
					throw new IOException("Invalid zip entry: " + entry.getName());
				}
			}
		}
		finally
		{
			// The zip file is closed in finally, so it is released both after a normal check and
			// after a throw.
			zipFile.close();
		}
	}

}
