/*
 * Shows investment institutions as rows with logo, name, phone, website and company type. getView
 * builds a new row on each call and puts "暂无" in place of missing fields. Phone and website are
 * tappable only when present: the phone asks for confirmation in a dialog before calling, and the
 * website opens through an ACTION_VIEW intent. The type is translated through the CompanyTypes
 * options stored by setContent, so setContent must run before rows are drawn for type names to
 * appear. Logos load through Universal Image Loader in a task posted with a short random delay.
 */
package com.fenrevan.finaassistant.ui.product.adapter;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.ui.product.ProductListMainActivity;
import com.fenrevan.finaassistant.ui.product.bean.OrganizationListBean;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AppDataConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OrganizationListMainAdapter extends BaseAdapter {
	
	/**
	 * The hosting activity, used to inflate rows, start intents, show toasts and build the call
	 * dialog.
	 */
	private ProductListMainActivity context;
	private ArrayList<OrganizationListBean.OrganizationListInfo> datas;
	/**
	 * Options from the "CompanyTypes" config entry. It stays null until setContent finds one, and
	 * until then getName returns "".
	 */
	private List<AppDataConfig.ContentBean.ItemsBean> repaymentType;

	public OrganizationListMainAdapter(ProductListMainActivity context, ArrayList<OrganizationListBean.OrganizationListInfo> datas) {
		super();
		this.context = context;
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the delayed logo task below can reach its image view; no holder is
		// stored on the row.
		final ViewHolder holder = new ViewHolder();
		View view = View.inflate(context, R.layout.item_product_list_main2, null);
		holder.organization_iv_logo = (ImageView) view.findViewById(R.id.organization_iv_logo);
		holder.organization_tv_name = (TextView) view.findViewById(R.id.organization_tv_name);
		holder.organization_tv_phone = (TextView) view.findViewById(R.id.organization_tv_phone);
		holder.organization_tv_net = (TextView) view.findViewById(R.id.organization_tv_net);
		holder.organization_tv_type = (TextView) view.findViewById(R.id.organization_tv_type);
		holder.organization_tv_type_ishave = (TextView) view.findViewById(R.id.organization_tv_type_ishave);
		
		final OrganizationListBean.OrganizationListInfo organizationListInfo = datas.get(position);
		
		final String name = StringUtil.isEmpty(organizationListInfo.CompanyName) ? "暂无" : organizationListInfo.CompanyName;
		final String phone = StringUtil.isEmpty(organizationListInfo.CompanyPhone) ? "暂无" : organizationListInfo.CompanyPhone;
		final String url = StringUtil.isEmpty(organizationListInfo.CompanyUrl) ? "暂无" : organizationListInfo.CompanyUrl;
		
		// With no CompanyType the label carries the placeholder and the separate type view is
		// hidden. Otherwise the label ends in a colon and the type view shows the mapped name,
		// which is "" when no option matches.
		if (StringUtil.isEmpty(organizationListInfo.CompanyType)) {
			holder.organization_tv_type_ishave.setText("机构类型 ："+"暂无");
			holder.organization_tv_type.setVisibility(View.GONE);
		} else {
			holder.organization_tv_type_ishave.setText("机构类型 : ");
			holder.organization_tv_type.setText(getName(organizationListInfo.CompanyType));
			holder.organization_tv_type.setVisibility(View.VISIBLE);
		}
		
		// Missing phone: grey text and a listener that does nothing, so taps have no effect.
		// Present phone: blue text, and a tap opens the call confirmation.
		if(StringUtil.isEmpty(organizationListInfo.CompanyPhone))
		{
			holder.organization_tv_phone.setTextColor(Color.parseColor("#808080"));
			holder.organization_tv_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}else {
			holder.organization_tv_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callPhone(organizationListInfo.CompanyPhone);
				}
			});
			holder.organization_tv_phone.setTextColor(Color.parseColor("#2ba2f6"));
		}
		
		// Same pattern for the website: grey and inert when empty, blue and opening the URL when
		// present.
		if (StringUtil.isEmpty(organizationListInfo.CompanyUrl)) {
			holder.organization_tv_net.setTextColor(Color.parseColor("#808080"));
			holder.organization_tv_net.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			holder.organization_tv_net.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ActivityNotFoundException is thrown when no installed app can handle the
					// parsed URI; the user then sees a toast instead of the app crashing.
					try {
						Uri uri = Uri.parse(organizationListInfo.CompanyUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						PromptManager.ToastMessage(context, "机构网址错误");
					}
				}
			});
			holder.organization_tv_net.setTextColor(Color.parseColor("#2ba2f6"));
		}
		
		holder.organization_tv_name.setText(name);
		holder.organization_tv_phone.setText(phone);
		holder.organization_tv_net.setText(url);
		// The logo load is posted to a Handler on the thread building the row and runs after a
		// random delay of 0 to 9 milliseconds (nextInt(10)). With an empty LogoUrl nothing loads
		// and the image view keeps its layout default.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (StringUtil.isNotEmpty(organizationListInfo.LogoUrl)) {
					String path;
					// A URL containing "http" is used as is; anything else is treated as a path on
					// ConstantValues.HOST, e.g. "/logo/a.png" becomes HOST + "/logo/a.png".
					if (organizationListInfo.LogoUrl.contains("http")) {
						path = organizationListInfo.LogoUrl;
					}else {
						path = ConstantValues.HOST+organizationListInfo.LogoUrl;
					}
					ImageLoader.getInstance().displayImage(
							path,
							holder.organization_iv_logo,
							ImageOptions.getOption(R.drawable.icon_organization_logo));
				}
			}
		}, new Random().nextInt(10));
		// The fresh row is returned; convertView is never used.
		return view;
	}
	
	/**
	 * 选择框资源集合
	 */
	public void setContent(List<AppDataConfig.ContentBean> content) {
		// The loop does not stop at a match, so if several entries have ParamName "CompanyTypes"
		// the last one wins. If none matches, repaymentType keeps its earlier value.
		for (AppDataConfig.ContentBean bean : content) {
			if (StringUtil.isSame(bean.ParamName, "CompanyTypes")) {
				repaymentType = bean.Items;
			}
		}
	}

	/**
	 * Linear scan comparing type with each option's Value turned into text, e.g. a Value of 2
	 * becomes "2" and matches CompanyType "2". Returns "" when there is no option list or no
	 * match. getView calls it only with a non-empty type.
	 */
	public String getName(String type) {
		if (repaymentType != null) {
			for (AppDataConfig.ContentBean.ItemsBean bean : repaymentType) {
				if (type.equals(bean.Value + "")) {
					return bean.Name;
				}
			}
		}
		return "";
	}
	
	private void callPhone(final String phone){
		String content = "机构电话:"+phone;
		// The "取消" button only dismisses; "现在拨打" starts the call.
		DialogManager.showSureDialog(context, content, "取消", "现在拨打", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL places the call directly. If it is refused with SecurityException,
				// such as when call permission is missing, the same tel: URI goes to ACTION_DIAL,
				// which opens the dialer without calling.
				Intent intent=  new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
				try {
					context.startActivity(intent);
				} catch (SecurityException e) {
					context.startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
				}
				dialog.dismiss();
			}
		});
	}
	
	public class ViewHolder{
		public ImageView organization_iv_logo;				// 机构Logo

		public TextView organization_tv_name;			// 机构名称

		public TextView	organization_tv_phone;				// 机构电话

		public TextView organization_tv_net;				// 机构网址

		public TextView organization_tv_type;				// 机构类型

		public TextView organization_tv_type_ishave;		// 机构类型有没有

	}

}
