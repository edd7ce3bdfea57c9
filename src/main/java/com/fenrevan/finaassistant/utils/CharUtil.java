/*
 * Turns raw values from the app into display text, colors and drawable ids: loan application
 * status codes, product type indexes, byte counts, transfer speeds, amounts and server timestamps.
 * Every method is static and works on its own, and the class keeps no fields. The region and
 * industry lookups read shared tables held in GlobleParams and Vocation. The industry lookups
 * return empty text when a table is not loaded or no id matches, while the region lookup falls
 * back to the raw ids. Most numeric formatters rely on DecimalFormat patterns that drop trailing
 * zeros, and the status and product lookups are switch tables with a fixed fallback.
 */
package com.fenrevan.finaassistant.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.ui.archives.bean.RYCity;
import com.fenrevan.finaassistant.ui.archives.bean.RYCounty;
import com.fenrevan.finaassistant.ui.archives.bean.Vocation;
import com.fenrevan.jinduoduo100.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CharUtil {
	/**
	 * 申请单状态对应的颜色
	 */
	public static int statesColors(int states) {
		// States 0 to 6 share one color and 7 has its own. The rejected or voided codes -1, -2,
		// -3, -5 and -6 share a third. Any other code, such as -4, leaves 0, which is a fully
		// transparent ARGB value.
		int color = 0;
		switch (states) {
		case 0:
			color = Color.rgb(0x48, 0xae, 0xff); // 编辑中
			break;
		case 1:
			color = Color.rgb(0x48, 0xae, 0xff); // 待初审
			break;
		case 2:
			color = Color.rgb(0x48, 0xae, 0xff); // 审核中
			break;
		case 3:
			color = Color.rgb(0x48, 0xae, 0xff); // 待电话跟进
			break;
		case 4:
			color = Color.rgb(0x48, 0xae, 0xff); // 电话已跟进
			break;
		case 5:
			color = Color.rgb(0x48, 0xae, 0xff); // 待授信
			break;
		case 6:
			color = Color.rgb(0x48, 0xae, 0xff); // 已授信
			break;
		case -3:
			color = Color.rgb(0xff, 0x44, 0x0f); // 驳回
			break;
		case 7:
			color = Color.rgb(0x7d, 0xc8, 0x73); // 已发卡/放款
			break;
		case -1:
			color = Color.rgb(0xff, 0x44, 0x0f); // 已作废
			break;
		case -2:
			color = Color.rgb(0xff, 0x44, 0x0f); // 网络公司驳回
			break;
		case -6:// 金融机构--拒绝
			color = Color.rgb(0xff, 0x44, 0x0f);
			break;
		case -5:// 金融机构--驳回
			color = Color.rgb(0xff, 0x44, 0x0f);
			break;
		}
		return color;
	}

	/**
	 * 申请单状态对应的文字
	 */
	public static String switchStatesString(int states) {
		// Unlisted codes give an empty string, including codes such as 11 or -70 that switchState
		// still maps to icons.
		String states_string = "";
		switch (states) {
		case 0:
			states_string = "【网络公司】 编辑中";
			break;
		case 1:
			states_string = "【网络公司】 审核中";
			break;
		case 2:
			states_string = "【星河平台】 审核中";
			break;
		case 3:
			states_string = "【金融机构】 电话待跟进";
			break;
		case 4:
			states_string = "【金融机构】 电话已跟进";
			break;
		case 5:
			states_string = "【金融机构】 授信审核中";
			break;
		case 6:
			states_string = "【金融机构】 已授信";

			break;
		case -3:
			states_string = "【星河平台】 驳回";
			break;
		case 7:
			states_string = "【金融机构】 已发卡/放款";
			break;
		case -1:
			states_string = "【网络公司】 已作废";
			break;
		case -5:
			states_string = "【金融机构】 驳回";

			break;
		case -2:
			states_string = "【网络公司】 驳回";
			break;
		case -6:
			states_string = "【金融机构】 拒绝";
			break;
		}
		return states_string;
	}

	/**
	 * 申请单状态对应的图标
	 */
	public static int switchState(int states) {
		// Checked in order. Unlike the color and text lookups, this one also knows the codes 11,
		// 22, 23, -21, -32 and -70. Every unknown code falls to the refused icon, so the initial
		// -1 is never returned.
		int states_drawableId = -1;

		if (states == 0) {
			// 0 编辑中
			states_drawableId = R.drawable.apply_status_icon_edit;
		} else if (states == -1) {
			states_drawableId = R.drawable.apply_status_icon_cancel;
		} else if (states == -70) {
			states_drawableId = R.drawable.apply_status_icon_drop;
		} else if (states == 1) {
			states_drawableId = R.drawable.apply_status_icon_audit;
		} else if (states == -2) {
			states_drawableId = R.drawable.apply_status_icon_reject;
		} else if (states == 11 || states == 2 || states == 22 || states == 23) {
			states_drawableId = R.drawable.apply_status_icon_ry_audit;
		} else if (states == -21 || states == -3 || states == -32) {
			states_drawableId = R.drawable.apply_status_icon_ry_reject;
		} else if (states == 3) {
			states_drawableId = R.drawable.apply_status_icon_follow_up; // 电话待跟进
		} else if (states == 4) {
			states_drawableId = R.drawable.apply_status_icon_follow; // 电话已跟进
		} else if (states == 5) {
			states_drawableId = R.drawable.apply_status_icon_letter_on; // 授信待审核
		} else if (states == 6) {
			states_drawableId = R.drawable.apply_status_icon_letter; // 已授信
		} else if (states == 7) {
			states_drawableId = R.drawable.apply_status_icon_lending; // 已放款
		} else {
			states_drawableId = R.drawable.apply_status_icon_refused;
		}

		return states_drawableId;
	}

	/**
	 * Maps a freeze flag to a small warning icon. Only 1, -1 and -70 have one; every other value
	 * returns -1, so callers must check the result before using it as a resource id.
	 */
	public static int switchWarning(int states) {
		int states_drawableId = -1;
		if (states == 1) {
			states_drawableId = R.drawable.warning_icon_forbid_small; // 冻结状态
		} else if (states == -1) {
			states_drawableId = R.drawable.warning_icon_like_small; // 正常状态
		} else if (states == -70) {
			states_drawableId = R.drawable.warning_icon_quest_small; // 异常状态
		}
		return states_drawableId;
	}

	/**
	 * 去除String头部的零
	 */
	public static String parseInt(String data) {
		String numString = "";
		try {
			// Parsing as an int drops leading zeros, so "007" becomes "7". Text that is not an
			// int, or lies outside the int range, is caught and yields an empty string.
			int num = Integer.parseInt(data);
			numString = num + "";
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return numString;
	}

	/**
	 * 照片的大小格式设置
	 */
	public static String setPhotoSize(long size) {
		String caSize = "";
		// Zero shows nothing. Each band divides by 1024 per unit and rounds to two decimals: 1536
		// bytes gives 1.5, then 150 after scaling, which Math.round keeps, and dividing by 100
		// prints "1.5KB". Sizes of 1024 MB and above match no branch and return an empty string.
		if (size == 0) {
			caSize = "";
		} else if (size < 1024) {
			caSize = (int) size + "B";
		} else if (size < 1024 * 1024) {
			caSize = Math.round(size / 1024f * 100f) / 100f + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			caSize = Math.round(size / 1024f / 1024f * 100f) / 100f + "MB";
		}
		return caSize;
	}

	/**
	 * 文件上传当前大小或需上传文件队列的总大小
	 */
	public static String setUploadSize(long length) {
		// Uses the same bands and rounding as setPhotoSize, but each result ends in "/" so a total
		// can follow it. For example, 2048 gives "2.0KB/".
		String caSize = "";
		if (length == 0) {
			caSize = "";
		} else if (length < 1024) {
			caSize = (int) (length) + "B/";
		} else if (length < 1024 * 1024) {
			caSize = Math.round(length / 1024f * 100f) / 100f + "KB/";
		} else if (length < 1024 * 1024 * 1024) {
			caSize = Math.round(length / 1024f / 1024f * 100f) / 100f + "MB/";
		}
		return caSize;
	}

	/**
	 * 上传进度
	 */
	public static String parseProgress(long length, long fileSize) {
		// A non-positive total returns "0" before the division, which would otherwise yield
		// infinity or NaN. For example, 512 of 2048 gives 25.0, which FormatTwoDecimal prints as
		// "25".
		if (fileSize <= 0) {
			return "0";
		}
		double progress = (length / (double) fileSize) * 100;
		return "" + FormatTwoDecimal(progress);
	}

	/**
	 * 上传速度
	 */
	public static String parseSpeed(long speed) {
		String speedStr = "";
		// Values under 1024 print unscaled with kb/s. Values below 1024*1024 are divided by 1024
		// and rounded to one decimal, so 1536 gives "1.5m/s". Larger values return an empty
		// string.
		if (speed < 1024) {
			speedStr = speed + "kb/s";
		} else if (speed < 1024 * 1024) {
			speedStr = Math.round(speed / 1024f * 10f) / 10f + "m/s";
		}
		return speedStr;
	}

	/**
	 * 剩余时间
	 * 
	 * @param size 剩余大小
	 * @param speed 速度
	 */
	public static String getRemainingTime(long size, long speed) {
		String remainingTime = "";
		// A zero speed would divide by zero, so a placeholder is shown instead.
		if (speed == 0) {
			remainingTime = "计算中...";
		} else {
			// The remaining size is divided by 1024 and then by speed, and rounded to whole
			// seconds. For example, 10485760 at 100 gives 102.4, so 102 seconds, shown as 1 minute
			// 42 seconds; 3725 seconds gives 1 hour 2 minutes 5 seconds.
			long time = Math.round((size / 1024d) / speed);
			if (time < 60) {
				remainingTime = time + " 秒";
			} else if (time < 60 * 60) {
				remainingTime = time / 60 + " 分 " + time % 60 + " 秒";
			} else {
				remainingTime = time / 60 / 60 + " 小时 " + (time % (60 * 60)) / 60 + " 分钟 " + ((time % (60 * 60)) % 60) + " 秒";
			}
		}
		return remainingTime;
	}

	/**
	 * 将字符串转换成MD5
	 */
	public static String makeMD5(String password) {
		MessageDigest digest = null;
		try {
			// A missing MD5 provider ends the whole process. An encoding failure is only logged,
			// and the digest is still taken below.
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(password.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException ex) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = digest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Each byte is masked with 0xFF so it reads as 0 to 255, and values below 16 get a
			// leading zero. The 16-byte digest therefore always becomes 32 lowercase hex
			// characters.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return md5StrBuff.toString();
	}

	/**
	 * 生成随机数
	 */
	public static String makeRandom() {
		// Math.random() lies in [0,1), so r lies in [1000,10000) and always has four digits before
		// the point. The first four characters of its text, such as "4567.12...", are therefore
		// "4567".
		Double r = Math.random() * 9000 + 1000;
		return Double.toString(r).substring(0, 4);
	}

	/**
	 * 格式化百分比
	 */
	public static String toPercentage(double d) {
		NumberFormat percentFormat = NumberFormat.getPercentInstance();
		// The percent instance shows no fraction digits by default. With HALF_UP, 0.125 prints as
		// 13%, where the default HALF_EVEN would give 12%.
		percentFormat.setRoundingMode(RoundingMode.HALF_UP);
		String percent = percentFormat.format(d);
		return percent;
	}

	/**
	 * 判断字符串是否为空
	 */
	public static String isEmpty(String value) {
		String result = "";
		// Whatever StringUtil.isEmpty treats as empty comes back as an empty string; anything else
		// is returned unchanged.
		if (StringUtil.isEmpty(value)) {
			result = "";
		} else {
			result = value;
		}
		return result;
	}

	/**
	 * 判断日期是否为空
	 */
	public static String isDateEmpty(String value) {
		String result = "";
		if (StringUtil.isEmpty(value)) {
			result = "";
		} else {
			// Keeps only the text before the first "T", so a date-time written as date, T, time
			// becomes its date part. A value without T is returned whole.
			result = value.split("T")[0];
		}
		return result;
	}

	/**
	 * app对象转Map
	 */
	public static Map<String, String> objectToMap(Object object) {
		Map<String, String> map = new HashMap<String, String>();
		if (object == null) {
			// Checked before getClass so the failure carries an explicit message.
			throw new NullPointerException("Object is Null");
		}

		Class<? extends Object> cls = object.getClass();
		// getFields returns only public fields, inherited ones included, so private or protected
		// fields never reach the map.
		Field[] flds = cls.getFields();
		if (flds != null) {
			for (int i = 0; i < flds.length; i++) {
				try {

					// Each value is cast to String. A field of another type throws
					// ClassCastException, which is logged and skipped; a null field value is
					// stored as null.
					map.put(flds[i].getName(), (String) flds[i].get(object));
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
		}
		return map;
	}

	/**
	 * 选择省市区
	 */
	public static String selectPCC(String Pro, String City, String County) {

		String PCC = "";

		// When the province table is not loaded, the raw ids are concatenated instead of names.
		if (GlobleParams.ryProvice != null) {
			for (int i = 0; i < GlobleParams.ryProvice.length; i++) {
				// Names are appended in order: province, then a city within that province, then a
				// county within that city. Each level is searched only when its id is non-empty
				// and the level above matched. The loops do not stop at a match, so a repeated id
				// in the table appends its name again.
				if (StringUtil.isNotEmpty(Pro)) {
					if (Pro.equals(GlobleParams.ryProvice[i].provinceId)) {
						PCC += GlobleParams.ryProvice[i].provinceName;
						if (StringUtil.isNotEmpty(City)) {
							List<RYCity> city = GlobleParams.ryProvice[i].cities;
							for (int j = 0; j < city.size(); j++) {
								if (City.equals(city.get(j).cityId)) {
									PCC += city.get(j).cityName;
									List<RYCounty> county = city.get(j).counties;
									if (StringUtil.isNotEmpty(County)) {
										for (int k = 0; k < county.size(); k++) {
											if (County.equals(county.get(k).countyId)) {
												PCC += county.get(k).countyCName;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} else {
			PCC = Pro + City + County;
		}
		return PCC;
	}

	/**
	 * 选择行业
	 */
	public static String[] selectVocation(String Id) {

		// Index 0 holds the path name and index 1 the id. Both stay empty when the table is not
		// loaded, the id is empty or nothing matches. With duplicate ids, the last match wins.
		String[] vocation = { "", "" };

		if ((Vocation.vocationInfo != null) && StringUtil.isNotEmpty(Id)) {
			for (int j = 0; j < Vocation.vocationInfo.length; j++) {
				if (Vocation.vocationInfo[j].VocationId.equals(Id)) {
					vocation[0] = Vocation.vocationInfo[j].VocationPathName;
					vocation[1] = Vocation.vocationInfo[j].VocationId;
				}
			}
		}

		return vocation;
	}

	/**
	 * 选择一级行业
	 */
	public static String selectFirstVocation(String Id, String secondId) {

		String value = "";
		if ((GlobleParams.firstVacation != null) && StringUtil.isNotEmpty(Id)) {
			// Without a second-level id, Id is searched among first-level entries and then their
			// children, and the first-level name FirstIndustry is returned. A first-level match
			// stops the scan, but a child match only leaves the inner loop, so later entries are
			// still checked.
			if (StringUtil.isEmpty(secondId)) {
				for (int j = 0; j < GlobleParams.firstVacation.length; j++) {
					if (StringUtil.isSame(Id, GlobleParams.firstVacation[j].AverageIndustryProfitId)) {
						value = GlobleParams.firstVacation[j].FirstIndustry;
						break;
					}
					if (GlobleParams.firstVacation[j].SecondIndustries != null && GlobleParams.firstVacation[j].SecondIndustries.size() > 0) {
						for (int i = 0; i < GlobleParams.firstVacation[j].SecondIndustries.size(); i++) {
							if (StringUtil.isSame(Id, GlobleParams.firstVacation[j].SecondIndustries.get(i).AverageIndustryProfitId)) {
								value = GlobleParams.firstVacation[j].SecondIndustries.get(i).FirstIndustry;
								break;
							}
						}
					}
				}
			} else {
				// With a second-level id, Id only gates the lookup. secondId is matched against
				// the children and their SecondIndustry is returned; a match under a later parent
				// replaces an earlier one.
				for (int j = 0; j < GlobleParams.firstVacation.length; j++) {
					if (GlobleParams.firstVacation[j].SecondIndustries != null && GlobleParams.firstVacation[j].SecondIndustries.size() > 0) {
						for (int i = 0; i < GlobleParams.firstVacation[j].SecondIndustries.size(); i++) {
							if (StringUtil.isSame(secondId, GlobleParams.firstVacation[j].SecondIndustries.get(i).AverageIndustryProfitId)) {
								value = GlobleParams.firstVacation[j].SecondIndustries.get(i).SecondIndustry;
								break;
							}
						}
					}
				}
			}

		}

		return value;
	}

	/**
	 * 四位小数点格式化
	 */
	public static String FormatFourDecimal(String price) {
		// Keeps up to four decimals and drops trailing zeros, so "3.14159" gives "3.1416" and
		// "2.50" gives "2.5". A non-numeric string throws NumberFormatException.
		Double dou = Double.parseDouble(price);
		
		DecimalFormat df = new DecimalFormat("0.####");
	
		return df.format(dou);
	}

	public static String FormatFourDecimal(double price) {
		
		
		DecimalFormat df = new DecimalFormat("0.####");
	
		return df.format(price);
	}
	/**
	 * 两位小数点格式化
	 */
	public static String FormatTwoDecimal(double price) {

		// Keeps up to two decimals and drops trailing zeros, so 25.0 gives "25" and 3.456 gives
		// "3.46".
		DecimalFormat df = new DecimalFormat("0.##");
		return df.format(price);
	}

	/**
	 * 两位小数点格式化
	 */
	public static String FormatTwoDecimal(String price) {

		Double dou = Double.parseDouble(price);
		DecimalFormat df = new DecimalFormat("0.##");
		return df.format(dou);
	}

	public static double FormatOneDecimal(double price) {
		NumberFormat nf = new DecimalFormat("0.#"); // 保留一位
		// Rounds by going through text: 2.46 is formatted as "2.5" and parsed back to 2.5.
		return Double.parseDouble(nf.format(price));
	}

	public static String isNull(String value) {
		// Appends 期 to the value. An empty value or the literal text "null" gives an empty string
		// instead.
		String x = value + "期";
		if (TextUtils.isEmpty(value)) {
			x = "";
		} else {
			if ("null".equals(value)) {
				x = "";
			}

		}
		return x;
	}

	/**
	 * 通过额度是否是整数来拼接xx万
	 */
	public static String getApplicationQuota(double quota) {
		String str = "";
		// A whole quota prints without a decimal part, so 5.0 gives "5", while 5.5 keeps its
		// fraction as "5.5".
		int tempQuota = (int) quota;
		if (quota - tempQuota == 0) {
			str = tempQuota + "";
		} else {
			str = quota + "";
		}
		return str;
	}
	/**
	 * 
	 * @param index 产品类型
	 */
	public static int getProductColors(int index) {
		// Indexes 0 to 6 each have a color; any other index returns 0.
		int color = 0;
		switch (index) {
		case 0:
			color = Color.rgb(0x68, 0xbb, 0xff);
			break;
		case 1:
			color = Color.rgb(0x7a, 0xd9, 0x87);
			break;
		case 2:
			color = Color.rgb(0x00, 0xcb, 0x7c);
			break;
		case 3:
			color = Color.rgb(0xe9, 0x7c, 0x5f);
			break;

		case 4:
			color = Color.rgb(0x21, 0xAA, 0x9A);
			break;
		case 5:
			color = Color.rgb(0xff, 0xb0, 0x77);
			break;
		case 6:
			color = Color.rgb(0xa8, 0x9d, 0xfb);
			break;
		default:
			break;
		}
		return color;
	}

	/**
	 * Rounds to at most two decimals, then reshapes the Double text to about four characters. For
	 * example, 5 becomes "5.0" and then "5.00", 1.25 stays "1.25", 12.34 is cut to "12.3", 100
	 * becomes "100.0" and then "100", and 123.45 is cut to "123".
	 */
	public static String FormatThree(double price){
		
		NumberFormat nf = new DecimalFormat("0.##"); // 保留两位
		String data = Double.parseDouble(nf.format(price))+"";
		
		if(data.length()==1){
			data=data+".00";
		}else{
		if(data.contains(".")){
			
			if(data.length()==2){
				data = data+"0";
			}else if(data.length()==3){
				data = data+"0";
			}else if(data.length()==4){
			}else if(data.length()==5){
				if(data.contains("100"))
					data="100";
				else
					data = data.substring(0, data.length()-1);
			}else if(data.length()>=6){
				data = data.substring(0, 3);
			}
		}else{
			if(data.length()==2)
				data = data+".0";
		}
		}
		
		return data;
	}
	
	/** 
	 * 如果数值末尾（小数后）是0则去除0和多余的点 
	 * 如：10.00 200.0 100.100 
	 */  
	public static String subZeroAndDot(String s){  
	    // Only strings with a dot after the first character are rewritten, so "100.100" becomes
	    // "100.1". toPlainString turns "10.00" into "10" rather than the exponent form "1E+1" that
	    // stripTrailingZeros produces. Strings without a dot come back unchanged, and null becomes
	    // an empty string.
	    if(s!=null && s.indexOf(".")>0){  
	    	 return BigDecimal.valueOf(Double.parseDouble(s)).stripTrailingZeros().toPlainString();
	    }  
	    return s!=null ? s : "";  
	}
	/**
	 * 获取申请材料的图片
	 */
	public static int getApplyMaterialIcon(int position) {
		// Positions 0 to 7 map to eight background drawables; any other position returns -1.
		int resId = -1;
		switch (position) {
		case 0:
			resId = R.drawable.icon_apply_material_bg1;
			break;
		case 1:
			resId = R.drawable.icon_apply_material_bg2;
			break;
		case 2:
			resId = R.drawable.icon_apply_material_bg3;
			break;
		case 3:
			resId = R.drawable.icon_apply_material_bg4;
			break;
		case 4:
			resId = R.drawable.icon_apply_material_bg5;
			break;
		case 5:
			resId = R.drawable.icon_apply_material_bg6;
			break;
		case 6:
			resId = R.drawable.icon_apply_material_bg7;
			break;
		case 7:
			resId = R.drawable.icon_apply_material_bg8;
			break;

		default:
			break;
		}
		return resId;
	}
	/**
	 * 
	 * @param index 产品类型
	 */
	public static int getProductListColors(int index) {
		// Indexes 2, 3 and any other unlisted value keep this initial color.
		int color = Color.parseColor("#d2a6a6");;
		switch (index) {
		case 0:
			color = Color.parseColor("#ddc096");
			break;
		case 1:
			color = Color.parseColor("#96dda3");
			break;
		case 4:
			color = Color.parseColor("#a6ced2");;
			break;

		case 5:
			color = Color.parseColor("#a6acd2");
			break;
		case 6:
			color = Color.parseColor("#a2d4fa");;
			break;
		default:
			break;
		}
		return color;
	}
	// 根据产品类型获得产品类型名称
	public static String getProductTypeName(int index) {
		// Indexes 2, 3 and any other unlisted index read as the fallback name.
		String value = "其他";
		switch (index) {
		case 0:
			value = "企业信用贷";
			break;
		case 1:
			value = "个人信用贷";
			break;
		case 4:
			value = "房屋抵押贷";
			break;
		case 5:
			value = "车辆抵押贷";
			break;
		case 6:
			value = "快贷及信用卡";
			break;
		}
		return value;
	}
	public static String parseDate(String time){
		
		// Expects text in the form yyyy-MM-dd HH:mm:ss. Text that fails to parse is logged and
		// gives an empty string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String desttime="";
		try {
			Date d2 = sdf.parse(time);
			Calendar ca = Calendar.getInstance();
			ca.setTime(d2);
			int pastdDay = ca.get(Calendar.DAY_OF_MONTH);
			int pastMonth = ca.get(Calendar.MONTH);
			int pastYear = ca.get(Calendar.YEAR);
			
			ca.setTime(new Date());
			int nowdDay = ca.get(Calendar.DAY_OF_MONTH);
			int nowMonth = ca.get(Calendar.MONTH);
			int nowYear = ca.get(Calendar.YEAR);
			
			// Calendar is lenient, so subtracting a day from the first of a month rolls back to
			// the previous month, and from the first day of the year into the previous year. That
			// is why yesterday's month and year are read again.
			ca.set(Calendar.DAY_OF_MONTH, ca.get(Calendar.DAY_OF_MONTH) -1);
			int yesterday = ca.get(Calendar.DAY_OF_MONTH);
			int yesterdayMonth = ca.get(Calendar.MONTH);
			int yesterdayYear = ca.get(Calendar.YEAR);
			
			// Today and yesterday show only the time after a prefix; any other time keeps the full
			// input pattern.
			if(pastYear==nowYear && pastMonth==nowMonth && pastdDay==nowdDay){
				sdf.applyPattern("HH:mm");
				desttime ="今天  "+sdf.format(d2);
			}else if(pastYear==yesterdayYear && pastMonth==yesterdayMonth && pastdDay==yesterday){
				sdf.applyPattern("HH:mm");
				desttime ="昨天  "+sdf.format(d2);
			}else{
				desttime =sdf.format(d2);
			}
			
			
			
		} catch (ParseException e) {
			e.printStackTrace(); 
		}
		return desttime;
	}
	/**
	 * 格式化金额，每3位加一个逗号
	 */
	public static String formatMoney(double money){
		
		// Groups thousands and always shows two decimals. DOWN truncates toward zero instead of
		// rounding, so 1234567.899 gives "1,234,567.89" and 0.5 gives "0.50".
		DecimalFormat df=new DecimalFormat("###,###,##0.00");
		df.setRoundingMode(RoundingMode.DOWN);
		return df.format(money);
	}
	
	public static String parseDataTiem(String saveTime) {
		String sTime ="";
		if(saveTime!=null){
			String[] str = saveTime.split("T");
			 if(str.length>1 && str[1].length()>=8)
				 sTime = str[0]+" "+str[1].substring(0,8); 
			 sTime = str[0]; 
		}
		return sTime ;
	}

	
	/**
	 * 设置最后一个字符的字体大小
	 */
	public static SpannableString setTextSize(Context contex,String text,int size,int start , int end){
		SpannableString spanString = new SpannableString(text); 
		 AbsoluteSizeSpan span = new AbsoluteSizeSpan(DensityUtil.sp2px(contex, size));
		    // The text must be non-empty, because the span always covers only the last character,
		    // from length-1 to length. DensityUtil converts the size from sp to pixels.
		    spanString.setSpan(span,  text.length()-1,  text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return spanString;
		
	}
	
	/**
	 * 产品列表卡片图片
	 */
	public static int getProductListPic(int index){
		// Index 6 and every other unlisted index keep this initial drawable.
		int imgId = R.drawable.ic_product_list_quick;
		switch (index) {
		case 0:
			imgId = R.drawable.ic_product_list_company;
			break;
		case 1:
			imgId = R.drawable.ic_product_list_person;
			break;
		case 4:
			imgId = R.drawable.ic_product_list_house;
			break;

		case 5:
			imgId = R.drawable.ic_product_list_car;
			break;
		default:
			break;
		}
	
		return imgId;
		
	}
	/**
	 * 产品详情图片
	 */
	public static int getProductDetailPic(int index){
		// Index 6 and every other unlisted index keep this initial drawable.
		int imgId = R.drawable.ic_product_detail_quick;
		switch (index) {
		case 0:
			imgId = R.drawable.ic_product_detail_company;
			break;
		case 1:
			imgId = R.drawable.ic_product_detail_person;
			break;
		case 4:
			imgId = R.drawable.ic_product_detail_house;
			break;

		case 5:
			imgId = R.drawable.ic_product_detail_car;
			break;
		default:
			break;
		}
	
		return imgId;
	}
	/**
	 * 产品名称获得产品值
	 */
	public static int getProductTypeByName(String productName){
		// Acts as the inverse of getProductTypeName for 0, 1, 4 and 5. The two names mapped
		// explicitly to 6, the combined name that getProductTypeName gives for 6, and any unknown
		// name all return 6.
		int productType = 6;
		if("企业信用贷".equals(productName)){
			productType = 0;
		}
		else if("个人信用贷".equals(productName)){
			productType = 1;
		}
		else if("房屋抵押贷".equals(productName)){
			productType = 4;
		}
		else if("车辆抵押贷".equals(productName)){
			productType = 5;
		}
		else if("信用卡".equals(productName))	{
			productType = 6;
		}
		else if("快贷".equals(productName))	{
			productType = 6;
		}
		return productType ;
	}
}
