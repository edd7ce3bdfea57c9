/*
 * Keeps the app's data-configuration array in a static cache and answers lookups against it. The
 * array is fetched over HTTP and parsed with GsonUtils. getType either reports at once that a
 * cache exists, after clearing every item's isSelect flag, or requests the config and fills the
 * cache before calling haveType. Every getter returns null while configs is null or empty, so
 * callers need haveType first. Lookups pick a config entry by its Name, then optionally a
 * ContentBean by ParamName, and the getTypesName overloads turn numeric item values into item
 * names.
 */
package com.fenrevan.finaassistant.utils;

import android.util.Log;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.net.listener.RYHttpListener;
import com.ui.visual.apply.bean.AppDataConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

public class GetTypeUtil {

    /**
     * Tag given to the request in getType, so cancleTag can cancel this fetch by tag.
     */
    private static final String TAG_CONFIG = "GetTypeUtil.getFundProductConfig";

    /**
     * Shared by all callers and stays null until a response is parsed. A parse failure in
     * jsonToBean also leaves it null, and so does an empty array, which makes the next getType
     * call fetch again.
     */
    private static AppDataConfig[] configs;

    /**
     * With a non-empty cache no request is made and haveType runs synchronously on the calling
     * thread; otherwise haveType or onFailure runs from the HTTP callback. The listener argument
     * is handed to OkStringCallBack unchanged.
     */
    public static void getType(OkHttpHelp okHttp, final RYHttpListener listener, final GetTypeListener listener2) {
        if (configs != null && configs.length > 0) {
            Log.i("11111","有类型2");
            // Clearing isSelect here means each caller reusing the cache starts with nothing
            // selected; a freshly fetched cache is not passed through reset.
            reset();
            listener2.haveType();
        } else {
            okHttp.get(ConstantValues.uri.getAppDataConfig(), TAG_CONFIG, new OkStringCallBack(listener) {

                @Override
                public void onResponse(Object tag, Response response, String t) {
                    Log.i("11111","有类型1");
                    // A malformed body makes jsonToBean return null, yet haveType is still called,
                    // after which every getter returns null.
                    configs = GsonUtils.jsonToBean(t, AppDataConfig[].class);
                    listener2.haveType();
                }

                @Override
                public void onFailure(Object tag, IOException e) {
                    Log.i("11111","没有类型3");
                    listener2.onFailure();
                }
            });
        }
    }

    /**
     * Returns the list held in the cache itself, not a copy, so changes a caller makes (such as
     * isSelect) persist until the next reset.
     */
    public static ArrayList<AppDataConfig.ContentBean> getScreenType() {
        if (configs != null && configs.length > 0) {
            for (AppDataConfig appDataConfig : configs) {
                if (StringUtil.isSame("AppFundProductQueryParamsConfig", appDataConfig.Name) && appDataConfig.Content != null) {
                    return appDataConfig.Content;
                }
            }
        }
        return null;
    }

    /**
     * Same entry as getScreenType, copied into a new list with the first RecommendedLevels
     * parameter dropped; the ContentBean objects are still shared with the cache.
     */
    public static ArrayList<AppDataConfig.ContentBean> getNoRecommendedScreenType() {
        if (configs != null && configs.length > 0) {
            for (AppDataConfig appDataConfig : configs) {
                if (StringUtil.isSame("AppFundProductQueryParamsConfig", appDataConfig.Name) && appDataConfig.Content != null) {
                    ArrayList<AppDataConfig.ContentBean> Content = new ArrayList<>();
                    Content.addAll(appDataConfig.Content);
                    for (AppDataConfig.ContentBean contentBean : Content) {
                        if (StringUtil.isSame(contentBean.ParamName, "RecommendedLevels")) {
                            // Removing inside the for-each works only because the loop breaks
                            // right after; continuing to iterate would throw
                            // ConcurrentModificationException.
                            Content.remove(contentBean);
                            break;
                        }
                    }
                    return Content;
                }
            }
        }
        return null;
    }

    /**
     * Returns the cached list of the company query config, or null when that entry or its Content
     * is absent.
     */
    public static ArrayList<AppDataConfig.ContentBean> getOrganizationScreenType() {

        if (configs != null && configs.length > 0) {
            for (AppDataConfig appDataConfig : configs) {
                if (StringUtil.isSame("AppFundCompanyQueryParamsConfig", appDataConfig.Name) && appDataConfig.Content != null) {
                    return appDataConfig.Content;
                }
            }
        }
        return null;
    }

    /**
     * Returns the cached list of the credit range config, or null when absent.
     */
    public static ArrayList<AppDataConfig.ContentBean> getAppMainCreditRangeDataConfig() {
        if (configs != null && configs.length > 0) {
            for (AppDataConfig appDataConfig : configs) {
                if (StringUtil.isSame("AppMainCreditRangeDataConfig", appDataConfig.Name) && appDataConfig.Content != null) {
                    return appDataConfig.Content;
                }
            }
        }
        return null;
    }

    /**
     * Searches only the product query config for the ParamName ProductTypes; returns null when the
     * config or that parameter is missing.
     */
    public static  AppDataConfig.ContentBean getpRroductType() {
        if (configs != null && configs.length > 0) {
            for (AppDataConfig appDataConfig : configs) {
                if (StringUtil.isSame("AppFundProductQueryParamsConfig", appDataConfig.Name) && appDataConfig.Content != null) {
                    for (AppDataConfig.ContentBean cb : appDataConfig.Content) {
                        if (("ProductTypes").equals(cb.ParamName)){
                            return cb;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches only the company query config for the ParamName CompanyTypes; returns null when
     * either is missing.
     */
    public static  AppDataConfig.ContentBean getOrganizationType() {
        if (configs != null && configs.length > 0) {
            for (AppDataConfig appDataConfig : configs) {
                if (StringUtil.isSame("AppFundCompanyQueryParamsConfig", appDataConfig.Name) && appDataConfig.Content != null) {
                    for (AppDataConfig.ContentBean cb : appDataConfig.Content) {
                        if (("CompanyTypes").equals(cb.ParamName)){
                            return cb;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Assumes configs is non-null, which getType checks before calling; null Content or Items
     * lists are skipped.
     */
    private static void reset() {
        for (int x = 0; x < configs.length; x++) {
            ArrayList<AppDataConfig.ContentBean> contentBeans = configs[x].Content;
            for (int i = 0; contentBeans != null && i < contentBeans.size(); i++) {
                List<AppDataConfig.ContentBean.ItemsBean> itemss = contentBeans.get(i).Items;
                for (int y = 0; itemss != null && y < itemss.size(); y++) {
                    itemss.get(y).isSelect = false;
                }
            }
        }
    }

    public static void cancleTag(OkHttpHelp okHttp) {
        okHttp.cancelTag(TAG_CONFIG);
    }

    /**
     * Generic form of getpRroductType that searches the product query config only. paramsName must
     * be non-null, since equals is called on it.
     */
    public static AppDataConfig.ContentBean getpQueryParamsConfig(String paramsName) {
        if (configs != null && configs.length > 0) {
            for (AppDataConfig appDataConfig : configs) {
                if (StringUtil.isSame("AppFundProductQueryParamsConfig", appDataConfig.Name) && appDataConfig.Content != null) {
                    for (AppDataConfig.ContentBean cb : appDataConfig.Content) {
                        if (paramsName.equals(cb.ParamName)){
                            return cb;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Joins with ';' the names of items whose Value matches each entry of values, in the order of
     * values. For example, values {2, 5} with items 2→A and 5→B gives "A;B". Values with no
     * matching item are skipped, and an empty string is returned for null values or an unknown
     * parameter.
     */
    public static String getTypesName(int[] values, String ParamsName) {
        String theName = "";
        AppDataConfig.ContentBean cb = getpQueryParamsConfig(ParamsName);
        if (values == null || cb == null) {
            return theName;
        }
        for (int i = 0; i < values.length; i++) {
            for (AppDataConfig.ContentBean.ItemsBean item : cb.Items) {
                if (values[i] == item.Value) {
                    // The first name is added without a separator so the result never begins with
                    // ';'.
                    if (StringUtil.isEmpty(theName)) {
                        theName = theName + item.Name;
                    } else {
                        theName = theName + ";" + item.Name;
                    }
                    break;
                }
            }
        }
        return theName;
    }

    /**
     * Returns the first matching item's name, or an empty string when the parameter or a matching
     * value is absent.
     */
    public static String getTypesName(int value, String ParamsName) {
        String theName = "";
        AppDataConfig.ContentBean cb = getpQueryParamsConfig(ParamsName);
        if (cb != null) {
            for (AppDataConfig.ContentBean.ItemsBean item : cb.Items) {
                if (value == item.Value) {
                    theName = item.Name;
                    break;
                }
            }
        }
        return theName;
    }

    /**
     * Parses values as one integer, e.g. "3" is looked up as 3. A non-numeric or null string
     * throws inside the try and yields an empty string.
     */
    public static String getTypesName(String values, String ParamsName) {
        String typesName = "";
        try {
            typesName = getTypesName(Integer.valueOf(values), ParamsName);
        } catch (Exception e) {
        }
        return typesName;
    }

    /**
     * Receives getType's outcome: haveType once the cache can be read, onFailure when the request
     * fails.
     */
    public interface GetTypeListener {
        void haveType();

        void onFailure();
    }

    /**
     * Hands out the cached array itself, so callers see and change the same beans the getters
     * return.
     */
    public static AppDataConfig[] getConfigs() {
        return configs;
    }
}
