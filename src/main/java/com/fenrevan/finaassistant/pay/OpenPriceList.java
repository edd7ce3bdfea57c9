/*
 * Holds one shared set of service prices, an original and a discount price for each of two
 * services, in a lazily created static instance. The fields start at 0.0 and change only when
 * reflash receives a price list from the server, so readers see zeros until then.
 */
package com.fenrevan.finaassistant.pay;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.Response;

public class OpenPriceList implements Serializable{
	public double zjOriginalPrice=0.0D;//专家原价
	public double zjDiscountPrice=0.0D;//专家折扣价
	public double rmOriginalPrice=0.0D;//融猫原价
	public double rmDiscountPrice=0.0D;//融猫折扣价
	static OpenPriceList price=null;
	private OpenPriceList(BaseActivity activity){
	}
	/**
	 * Not synchronized: the first caller creates the instance, and later calls return it whatever
	 * activity they pass.
	 */
	public static OpenPriceList instance(BaseActivity activity){
		if(price==null){
			price=new OpenPriceList(activity);
		}
		return price;
	}
	public void reflash(BaseActivity activity){
		OkHttpHelp okHttp = activity.okHttp;
		okHttp.get(ConstantValues.uri.getRongCatServicePrice(),"rongmao_Price",new OkStringCallBack(activity) {
			@Override
			public void onResponse(Object tag, Response response, String t) {
				JsonParser parse =new JsonParser();
		        // The body must be a JSON array. Each entry with FeeServiceType 1 sets the rm
		        // prices and 2 sets the zj prices; other types are skipped, and a later entry of
		        // the same type overwrites an earlier one.
		        JsonArray array  = parse.parse(t).getAsJsonArray();
		        for (int i = 0; i < array.size(); i++) {
					JsonObject  jobject=array.get(i).getAsJsonObject();
					if(jobject.get("FeeServiceType").getAsInt()==1){
						rmDiscountPrice=jobject.get("DiscountPrice").getAsDouble();
						rmOriginalPrice=jobject.get("MarketPrice").getAsDouble();
					}else if(jobject.get("FeeServiceType").getAsInt()==2){
						zjOriginalPrice=jobject.get("MarketPrice").getAsDouble();
						zjDiscountPrice=jobject.get("DiscountPrice").getAsDouble();
					}
		        }
		    }
			@Override
			public void onFailure(Object tag, IOException e) {

			}
		});
		
	}
}
