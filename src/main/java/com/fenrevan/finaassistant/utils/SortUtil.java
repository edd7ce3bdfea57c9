/*
 * Orders upload materials into display groups and groups upload records by application id.
 * SortOrder splits materials into must, choose-one and optional lists, uses sortSmallGroup to
 * bucket the choose-one items by group name, and rebuilds the caller's list in that order while
 * setting each item's icon, color and spacer fields. swichImageRes picks a group's icon from its
 * size and color.
 */
package com.fenrevan.finaassistant.utils;

import android.text.TextUtils;
import android.view.View;

import com.fenrevan.finaassistant.entity.Material;
import com.fenrevan.finaassistant.entity.UploadParamsInfo;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对集合分类型/分组的方法
 */
public class SortUtil {
	/**
	 * Rewrites the passed list in place and returns that same list: must items first, then
	 * choose-one groups of two or more, then optional items.
	 */
	public static List<Material> SortOrder(List<Material> list){
		List<Material> mList = new ArrayList<Material>();//必须组
		List<Material> oList = new ArrayList<Material>();//非必须组
		List<Material> gList = new ArrayList<Material>();//必选其一组
		for(Material i : list){
			if(i.IsMust){
				i.showColorTag = View.GONE;
				mList.add(i);
			}else{
				if(TextUtils.isEmpty(i.MustChoiceOneGroup)){
					i.showColorTag = View.GONE;
					oList.add(i);
				}else{
					i.showColorTag = View.VISIBLE;
					gList.add(i);
				}
			}
		}
		// The list is emptied here and refilled below, so callers holding it see the new order.
		list.clear();


		Map<String, List<Material>> map = sortSmallGroup(gList);

		List<String> strKey = new ArrayList<String>();

		for (Map.Entry<String, List<Material>> entry : map.entrySet()) {
			List<Material> lists = entry.getValue();
			// A group of one has no alternatives, so its item moves to the must list and loses its
			// color tag.
			if(lists.size() == 1){
				strKey.add(entry.getKey());
				Material i = lists.get(0);
				i.showColorTag = View.GONE;
				mList.add(i);
			}
		}
		//分组的材料个数为1 移除（已归入必须组）
		for(String i : strKey){
			map.remove(i);
		}


		for(Material i : mList){
			i.icon_tag = R.drawable.ic_tag_must;
			// Compared by identity, so only the final must item gets a visible spacer; with no
			// must items the loop body never runs.
			if(i == mList.get(mList.size() - 1)){
				i.showSpace = View.VISIBLE;
			}
			list.add(i);
		}


		boolean color = false;
		// Group order follows HashMap iteration and may change between inputs; colors alternate
		// deep, shallow, deep in that order.
		for (Map.Entry<String, List<Material>> entry : map.entrySet()) {
			if(!color){
				color = true;
			}else{
				color = false;
			}
			List<Material> lists = entry.getValue();
			for (int i = 0; i < lists.size(); i++) {
				Material info = lists.get(i);
				if(color){
					info.colorTag = R.color.building_deep;
				}else{
					info.colorTag = R.color.building_shallow;
				}
				//切换
				info.icon_tag = swichImageRes(lists.size(),color);

				if(i == lists.size() - 1){
					info.showSpace = View.VISIBLE;
				}else{
					info.showSpace = View.GONE;
				}
				list.add(lists.get(i));
			}
		}

		for(Material i : oList){
			i.icon_tag = R.drawable.ic_tag_option;
			list.add(i);
		}

		return list;
	}

	/**
	 * 按MustChoiceOneGroup把材料归类
	 * @param list
	 * @return
	 */
	 public static Map<String, List<Material>>  sortSmallGroup(List<Material> list){
		 // Items are keyed by the exact MustChoiceOneGroup string, so groups differing only in
		 // case stay apart.
		 Map<String, List<Material>> map = new HashMap<String, List<Material>>();
		 for (Material p : list) {
		 	if (map.containsKey(p.MustChoiceOneGroup)) {
		 		map.get(p.MustChoiceOneGroup).add(p);
		 	} else {
		 		List<Material> newList = new ArrayList<Material>();
		 		newList.add(p);
		 		map.put(p.MustChoiceOneGroup, newList);
		 	}
		 }

		return map;
	 }



	/**
	 * Adds into the caller's maps and returns it; maps must be non-null whenever list has items,
	 * and a null or empty list leaves maps unchanged.
	 */
	public static Map<String, List<UploadParamsInfo>> subgroup(List<UploadParamsInfo> list, Map<String, List<UploadParamsInfo>> maps) {
		if(list != null && list.size()>0){
			for (UploadParamsInfo photoinfo : list) {
				if (maps.containsKey(photoinfo.getCreditapplicationid())) {
					maps.get(photoinfo.getCreditapplicationid()).add(photoinfo);
				} else {
					List<UploadParamsInfo> newList = new ArrayList<UploadParamsInfo>();
					newList.add(photoinfo);
					maps.put(photoinfo.getCreditapplicationid(), newList);
				}
			}
		}

		return maps;
	}



	/**
	 * Sizes 2 to 6 each have a deep and a shallow icon; any other size, such as 7, gets
	 * ic_one_half_n for both colors.
	 */
	private static int swichImageRes(int size, boolean getColor){
		int res;
		switch (size) {
			case 2:
				if(getColor){
					res = R.drawable.ic_a_half_deep;
				}else{
					res = R.drawable.ic_a_half_shallow;
				}
				break;
			case 3:
				if(getColor){
					res = R.drawable.ic_one_third_deep;
				}else{
					res = R.drawable.ic_one_third_shallow;
				}
				break;
			case 4:
				if(getColor){
					res = R.drawable.ic_one_four_deep;
				}else{
					res = R.drawable.ic_one_four_shallow;
				}
				break;
			case 5:
				if(getColor){
					res = R.drawable.ic_one_five_deep;
				}else{
					res = R.drawable.ic_one_five_shallow;
				}
				break;
			case 6:
				if(getColor){
					res = R.drawable.ic_one_six_deep;
				}else{
					res = R.drawable.ic_one_six_shallow;
				}
				break;
			default:
				res = R.drawable.ic_one_half_n;
				break;
		}
		return res;
	}
}
