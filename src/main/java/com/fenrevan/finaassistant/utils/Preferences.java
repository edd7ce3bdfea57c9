/*
 * Wraps SharedPreferences so callers read and write one typed value per call by naming a
 * preference file and a key. Every method opens the file in private mode by name, so this class
 * keeps no state and the same file name always reaches the same store. The nested classes hold key
 * names grouped under headings that match the FILE_ constants, which hold the file names.
 * Gesture-lock state lives in its own file named "state" under the key "state".
 */
package com.fenrevan.finaassistant.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Handy shortcut for {@link android.content.SharedPreferences}.
 */
public class Preferences {

	/**
	 * File names are only strings, and any two equal values open the same store, so a new name
	 * must not reuse an existing value.
	 */
	public static final String FILE_HAVE_GESTURE = "have_Gesture";//手势密码文件名
	public static final String FILE_USER_ACCOUNT = "user_account";//上传图片账号相关文件名
	public static final String FILE_COMMITMENT_LETTER = "commitment_letter";//承诺书文件名
	public static final String FILE_COMMITMENT_UNUPLOAD = "commitment_unupload";//未上传承诺书文件名
	public static final String FILE_PUSH = "push";//shareprefence文件名
	public static final String FILE_ROUTING = "routing";//shareprefence文件名
	public static final String FILE_APPLY = "Apply";//shareprefence文件名
	public static final String FILE_FIRST = "First";//shareprefence文件名
	public static final String FILE_SETTING = "Setting";//shareprefence文件名
	public static final String FILE_LOCATION = "Location";//shareprefence文件名
	public static final String FILE_MSG_CENTRE = "MsgCentre";//消息中心文件名
	public static final String FILE_COOKIE_PREFS = "CookiePrefsFile";//登录cookie shareprefence文件名
	public static final String FILE_USERINFO = "UserInfo";//shareprefence 文件名个人信息相关
	public static final String FILE_FIRST_IN = "first_in";//第一次进入相关文件

	
	/**
	 * Writes use commit(), which saves to disk before returning on the calling thread; the boolean
	 * it returns is dropped, so a failed write is not reported to the caller.
	 */
	public static void putBoolean(Context context, String fileName, String key, boolean value) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static void putFloat(Context context, String fileName, String key, float value) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
	}

	public static void putInt(Context context, String fileName, String key, int value) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public static void putLong(Context context, String fileName, String key, long value) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}

	/**
	 * A null value is accepted by the editor and has the same effect as removing the key.
	 */
	public static void putString(Context context, String fileName, String key, String value) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	

	/**
	 * Returns defValue when the key is absent; if the key was stored with another type,
	 * SharedPreferences throws ClassCastException rather than returning the default.
	 */
	public static boolean getBoolean(Context context, String fileName, String key, boolean defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static float getFloat(Context context, String fileName, String key, float defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getFloat(key, defValue);
	}

	public static int getInt(Context context, String fileName, String key, int defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static long getLong(Context context, String fileName, String key, long defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, defValue);
	}

	/**
	 * A missing key yields defValue, which may itself be null.
	 */
	public static String getString(Context context, String fileName, String key, String defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
	}

	/**
	 * Removing a key that is not present changes nothing, but the commit still runs.
	 */
	public static void remove(Context context, String fileName, String key) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	/**
	 * Empties every key in the named file; the cookie file lookup and log line before it only
	 * report whether that lookup returned null and change no data.
	 */
	public static void clear(Context context, String fileName) {
		SharedPreferences cookie = context.getSharedPreferences(FILE_COOKIE_PREFS, Context.MODE_PRIVATE);
		boolean b = (cookie == null);
		Log.i("clear", "清除" + b);
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * True only if the key has been written and not removed since, even when its stored value
	 * equals a default.
	 */
	public static boolean contains(Context context, String fileName, String key) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).contains(key);
	}

	/**
	 * 读取保存的手势锁状态，默认为0
	 * @param context
	 * @return 手势锁状态
	 */
	public static int getLockState(Context context) {
		// Lock state is kept apart from the FILE_ stores; 0 is returned until setLockState has
		// written a value.
		SharedPreferences sharedPreferences = context.getSharedPreferences("state", Context.MODE_PRIVATE);
		return sharedPreferences.getInt("state", 0);
	}

	public static void setLockState(Context context, int state) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("state", Context.MODE_PRIVATE);
		// Saved synchronously, so a read right after this call sees the new state.
		sharedPreferences.edit().putInt("state", state).commit();
	}

	public static void clearLockState(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("state", Context.MODE_PRIVATE);
		// Clears the whole "state" file, after which getLockState returns 0 again.
		sharedPreferences.edit().clear().commit();
	}

	/**
	 * 首次启动app的标记
	 *
	 */
	public static final class First {
		/**
		 * Keys are scoped per file, so these values, four of which equal keys in UserInfo, only
		 * share a stored entry when written to the same file name.
		 */
		public static final String FIRSTSTART = "USERPICTURE";
		public static final String FIRSTLOGIN = "LOGINSTATUS";
		public static final String FIRSTRECORD = "USERID";
		public static final String FIRSTAPPLY = "USERNAME";
		public static final String FIRSTPLACE = "PLACE";



	}


	/**
	 * 是否首次进入当前界面
	 *
	 */
	public static final class FirstIn{

		/**
		 * Key names for flags recording whether a screen has been entered before.
		 */
		public static final String ISFIRSTIN_VERIFY_IDCARD = "verify_idcard";

		public static final String ISFIRSTIN_VERIFY_FACE = "verify_face";

		public static final String ISFIRSTIN_VERIFY_TARIFF = "verify_tariff";

		public static final String ISFIRSTIN_HOME = "verify_idcard";
	}
	/**
	 * 本地用户信息
	 * 
	 *
	 */
	public static final class UserInfo {
		/**用户账号*/
		public static final String USERNAME = "USERNAME";
		/**用户密码*/
		public static final String PASS = "PASS";
		/**用户编号*/
		public static final String USERID = "USERID";
		/**本地用户图片*/
		public static final String USERPICTURE = "USERPICTURE";
		/**用户身份证*/
		public static final String IDCARD = "IDCARD";
		/**用户真实姓名*/
		public static final String PERSONNAME = "PERSONNAME";
		/**在线状态*/
		public static final String LOGINSTATUS = "LOGINSTATUS";
		/**合作伙伴*/
		public static final String BELONGTOPARTNER = "BELONGTOPARTNER";
		/**分辨率-宽 */
		public static final String WIDTHPIXELS = "WIDTHPIXELS";
		/**分辨率-高*/
		public static final String HEIGHTPIXELS = "HEIGHTPIXELS";
		/**性別*/ 
		public static final String GENDER = "GENDER";
		/**
		 * The keys below carry no note of their own; every value is used verbatim as the stored
		 * key name, so changing a value orphans data already saved under the old one.
		 */
		public static final String ISPARTNER = "ISPARTNER";

		public static final String IsInRongCatService = "IsInRongCatService";
		public static final String IsInExpertService = "IsInExpertService";


		public static final String ISLOANSUCCESSFULLYMODE = "ISLOANSUCCESSFULLYMODE";
	}

	/**
	 * 设置相关
	 * 
	 *
	 */
	public static final class Setting {
		/**禁止下载的云空间类型*/
		public static final String NOTDOWNLOAD = "NotDownload";
		/**下载模式开关修改时间*/
		public static final String MODIFIEDTIME = "ModifiedTime";
		/**上传下载开关*/
		public static final String DOWNLOADSWITCH = "DownloadSwitch";
		public static final String IS_ENABLE_GESTUREPSW = "isEnableGesturePsw";
	}

	/**
	 * 地理相关信息
	 * 
	 *
	 */
	public static final class Location {
		/**纬度*/
		public static final String LATITUDE = "Latitude";
		/**经度*/
		public static final String LONGITUDE = "Longitude";
		/**详细地址*/
		public static final String ADDRESS = "Address";
		/**精度*/
		public static final String RADIUS = "Radius";
		/**上次定位时间*/
		public static final String LOCTIME = "locTime";
		/**上次定位是否成功*/
		public static final String ISLOCOK = "isLocOk";
		/**
		 * Distinct from ADDRESS above, since "Addr" and "Address" are different strings and so
		 * separate keys.
		 */
		public static final String ADDR = "Addr";
		
		/**城市编号*/
		public static final String CITYID = "CityId";

		public static final String COURTYID = "CourtyId";

		public static final String PROVINCEID = "ProvinceId";
	}

	/**
	 * 贷款申请相关
	 * 
	 *
	 */   
	public static final class Apply {
		/**资产项目id*/
		public static final String FUNDPRODUCTID = "FundProductId";
		/**渠道id*/
		public static final String CREATECHANNEL = "CreateChannel";
		/**房产信息id*/
		public static final String CREDITMORTGAGEHOUSINGINFOID = "CreditMortgageHousingInfoId";
		/**车辆信息id*/
		public static final String CREDITMORTGAGECARID  = "CreditMortgageCarId";
		/**公司信息id*/
		public static final String CUSTOMERCOMPANYINFOID = "CustomerCompanyInfoId";
		/**无需验证*/
		public static final String CONFIRMWITHOUTVALIDATION = "ConfirmWithoutValidation";
	}

	/**
	 * 消息管理
	 * 
	 *
	 */
	public static final class MsgCentre {
		/**是否免打扰消息*/
		public static final String ISDISTURBED = "isDisturbed";
		/**是否振动*/
		public static final String ISVIBRATION = "isVibration";
		/**是否有声音*/
		public static final String ISVOICE = "isVoice";
		/**会话组Id*/
		public static final String TOPGROUPID = "topGroupId";
		/**会话id*/
		public static final String SESSIONID = "sessionId";
	}

	/**
	 * 用户手势操作密码
	 *
	 */
	public static final class Have_Gesture {
		/**
		 * Same string as FILE_HAVE_GESTURE, so the file name and its key are identical text.
		 */
		public static final String HAVE_GESTURE = "have_Gesture";
	}

	/**
	 * 上传图片第一次用账号
	 *
	 */
	public static final class User_Account {
		/**
		 * Same string as FILE_USER_ACCOUNT; the file name doubles as its only key.
		 */
		public static final String USER_ACCOUNT = "user_account";
	}

	/**
	 * 推送相关
	 * 
	 *
	 */
	public static final class Push {
		/**推送channelId*/
		public static final String CHANNELID = "channelId";
	}

	/**
	 * 路由器相关
	 * 
	 *
	 */
	public static final class Routing {
		/**
		 * Routing key names carry no type, so each caller must read a key with the same getter
		 * type it was written with.
		 */
		public static final String MESSAGETYPE = "MessageType";
		public static final String CONNECTTYPE = "ConnectType";
		public static final String UPLOADTYPE = "UploadType";

	}
}
