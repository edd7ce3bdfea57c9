/*
 * Fills a product list row from any of three product beans. Each bean-specific overload copies the
 * same nine fields into a neutral Product and passes it to the Product overload. That overload
 * formats the rate range and credit amount as styled spans, resolves the logo URL and sets the
 * recommendation badge on the ViewHolder's views. ViewHolder looks up the row's views once by id,
 * and insertDrawableRight separately builds text that ends in an image.
 */
package com.ui.visual.home.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.entity.EvaluateResult;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.ProductListNew;
import com.ui.visual.home.bean.FinancingreCommendReportDetailBean;

import java.io.Serializable;

public class ProductListUtil {
	/**
	 * This overload only copies fields; all formatting and view updates happen in the Product
	 * overload, so another bean type needs just another copy method like this one.
	 */
	public static void initProductListItem(ProductListNew.ProductItem pi,ViewHolder holder){
		Product p = new Product();
		p.ProductName = pi.ProductName;
		p.MonthAverageRate = pi.MonthAverageRate;
		p.MinCreditAmount = pi.MinCreditAmount;
		p.MaxCreditAmount = pi.MaxCreditAmount;
		p.FundCompanyLogoUrl = pi.FundCompanyLogoUrl;
		p.ProductType = pi.ProductType;
		p.RecommendedLevel = pi.RecommendedLevel;
		p.MonthMaxRate = pi.MonthMaxRate;
		p.MonthMinRate = pi.MonthMinRate;
		initProductListItem(p,holder);
	}
	public static void initProductListItem(FinancingreCommendReportDetailBean.FundProduct pi,ViewHolder holder){
		Product p = new Product();
		p.ProductName = pi.ProductName;
		p.MonthAverageRate = pi.MonthAverageRate;
		p.MinCreditAmount = pi.MinCreditAmount;
		p.MaxCreditAmount = pi.MaxCreditAmount;
		p.FundCompanyLogoUrl = pi.FundCompanyLogoUrl;
		p.ProductType = pi.ProductType;
		p.RecommendedLevel = pi.RecommendedLevel;
		p.MonthMaxRate = pi.MonthMaxRate;
		p.MonthMinRate = pi.MonthMinRate;
		initProductListItem(p,holder);
	}
	public static void initProductListItem(EvaluateResult.ProductInfo pi,ViewHolder holder){
		Product p = new Product();
		p.ProductName = pi.ProductName;
		p.MonthAverageRate = pi.MonthAverageRate;
		p.MinCreditAmount = pi.MinCreditAmount;
		p.MaxCreditAmount = pi.MaxCreditAmount;
		p.FundCompanyLogoUrl = pi.FundCompanyLogoUrl;
		p.ProductType = pi.ProductType;
		p.RecommendedLevel = pi.RecommendedLevel;
		p.MonthMaxRate = pi.MonthMaxRate;
		p.MonthMinRate = pi.MonthMinRate;
		initProductListItem(p,holder);
	}
	/**
	 * Writes to name, rate, money, type, hot and line without null checks, so the holder must have
	 * found all of them. If a range is missing either bound, its text is blanked instead of
	 * formatted.
	 */
	@SuppressWarnings("deprecation")
	public static void initProductListItem(Product p,ViewHolder holder) {
		holder.name.setText(p.ProductName);
		// Both rate bounds are required; if formatting yields 1.20 and 2.50, the text becomes
		// 1.20%~2.50%, which changeTextSize then styles.
		if(StringUtil.isNotEmpty(p.MonthMaxRate)&&StringUtil.isNotEmpty(p.MonthMinRate)){
			String minMonthAverageRate = CharUtil.FormatTwoDecimal(p.MonthMinRate) + "%";
			String maxMonthAverageRate = CharUtil.FormatTwoDecimal(p.MonthMaxRate) + "%";
			String monthAverageRate = minMonthAverageRate + "~" + maxMonthAverageRate;
			holder.rate.setText(changeTextSize(monthAverageRate));
		}else{
			holder.rate.setText("");
		}
		if(StringUtil.isNotEmpty(p.MinCreditAmount)&&StringUtil.isNotEmpty(p.MaxCreditAmount)){
			String MinCreditAmount = CharUtil.FormatTwoDecimal(p.MinCreditAmount);
			String MaxCreditAmount = CharUtil.FormatTwoDecimal(p.MaxCreditAmount);
			// For example, formatted bounds 1.00 and 5.00 give 1.00-5.00 plus the unit character,
			// and changeTextColor greys that last character.
			String creditAmount = MinCreditAmount + "-" + MaxCreditAmount + "万";
			holder.money.setText(changeTextColor(creditAmount));
		}else{
			holder.money.setText("");
		}
		
		
		
		// A relative logo path gets the HOST prefix, while a value that already contains http, or
		// an empty or null value, is passed on unchanged.
		String path = p.FundCompanyLogoUrl;
		if(StringUtil.isNotEmpty(path)) {
			if(path.contains("http")) {
			} else {
				path = ConstantValues.HOST + p.FundCompanyLogoUrl;
			}
		}
		ImageLoader.getInstance().displayImage(path, holder.type, ImageOptions.getOption(CharUtil.getProductListPic(p.ProductType)));
		// Level 2 shows the hot badge, level 1 the recommend badge, and any other level hides the
		// badge.
		if(p.RecommendedLevel==2||p.RecommendedLevel==1){
			holder.hot.setVisibility(View.VISIBLE);
			if(p.RecommendedLevel==2){
				holder.hot.setImageResource(R.drawable.ic_product_list_hot);
			}
			if(p.RecommendedLevel==1){
				holder.hot.setImageResource(R.drawable.ic_product_list_recommend);
			}
		}else{
			holder.hot.setVisibility(View.GONE);
		}
		// The bottom divider is hidden for every row filled here; line_top is left as it is.
		holder.line.setVisibility(View.GONE);
	}
	
	/**
	 * 改变文字的大小
	 * 
	 * @param text
	 * @return
	 */
	private static SpannableString changeTextSize(String text) {
		return changeTextSize(text, 18, 12);
	}
	/**
	 * Sizes are in dp because the second AbsoluteSizeSpan argument is true. For 1.20%~2.50%, index
	 * is 5 and length is 11, which gives big [0,4), small [4,5), big [5,10) and small [10,11), so
	 * each number is large and the % after it is small. The ~ must sit at index 1 or later;
	 * without it, the start index becomes -2 and setSpan throws.
	 */
	public static SpannableString changeTextSize(String text,int big ,int smaill) {

		int index = text.indexOf("~");
		int length = text.length();

		SpannableString styledText = new SpannableString(text);


		styledText.setSpan(new AbsoluteSizeSpan(big, true), 0, index - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new AbsoluteSizeSpan(smaill, true), index - 1, index,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


		styledText.setSpan(new AbsoluteSizeSpan(big, true), index, length - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new AbsoluteSizeSpan(smaill, true), length - 1, length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styledText;
	}

	/**
	 * 改变文字的颜色
	 * 
	 * @param text
	 * @return
	 */
	private static SpannableString changeTextColor(String text) {
		// Everything except the last character is dark and the last character is grey; an empty
		// text makes the first end index -1, and setSpan throws.
		SpannableString styledText = new SpannableString(text);
		styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#1a1a1a")),
				0, text.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#a5a5a5")),
				text.length() - 1, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styledText;
	}
	
	/** 
	 * 在文字最右边加一个图片 
	 */ 
	public static SpannableString insertDrawableRight(Context context,String name,int id) { 
	        // The six-character placeholder exists only to be covered by the image span, but it
	        // still counts toward the string's length.
	        SpannableString spannableString = new SpannableString(name+"[fire]");  
	        //获取要显示的drawable
	        Drawable drawable=context.getResources().getDrawable(id);
	        int intrinsicWidth = drawable.getIntrinsicWidth();  
	        int intrinsicHeight = drawable.getIntrinsicHeight();  
	        // ImageSpan draws using the drawable's bounds, so they are set to its intrinsic size
	        // first to show the image at its natural size.
	        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight); 
	        ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
	        //替换的图片间隔从哪里到哪里结束
	        spannableString.setSpan(span, name.length(), name.length() + "[fire]".length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
	        return spannableString; 
	}
	/**
	 * Neutral holder for the fields a row needs; it implements Serializable so it can be stored as
	 * a serializable extra.
	 */
	public static class Product implements Serializable{
		public String ProductName;
		public String MonthAverageRate;
		public String MinCreditAmount;
		public String MaxCreditAmount;
		public String FundCompanyLogoUrl;
		public int ProductType;
		public int RecommendedLevel;
		public String MonthMaxRate;
		public String MonthMinRate;
	}
	public static class ViewHolder {
		public TextView name;
		public TextView rate;
		public TextView money;
		public TextView apply;
		public ImageView hot;
		public ImageView type;
		public ImageView select;
		public ImageView delete;
		public View line;
		public View line_top;
		/**
		 * A view missing from the row layout stays null; apply, select, delete and line_top are
		 * found here but never written by this class.
		 */
		public ViewHolder(View view){
			this.name = (TextView) view.findViewById(R.id.tv_product_name);
			this.rate = (TextView) view.findViewById(R.id.tv_product_month_rate);
			this.money = (TextView) view.findViewById(R.id.tv_product_money);
			this.apply = (TextView) view.findViewById(R.id.tv_product_apply);
			this.delete = (ImageView) view.findViewById(R.id.iv_product_delete);
			this.hot = (ImageView) view.findViewById(R.id.iv_product_hot);
			this.select = (ImageView) view.findViewById(R.id.iv_product_select);
			this.type = (ImageView) view.findViewById(R.id.iv_product_type);
			this.line = view.findViewById(R.id.tv_product_line);
			this.line_top = view.findViewById(R.id.tv_product_line_top);
		}
	}
}
