/*
 * Home-screen configuration: named sections, each with a display name, an order index, a single-
 * or multi-choice type, and option items that pair an integer value with a name.
 */
package com.ui.visual.apply.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用首页数据
 */
public class AppDataConfig implements Serializable {

	public String Name;
	public ArrayList<ContentBean> Content;

	public static class ContentBean implements Serializable {
		public String DisplayName;// 栏目名称

		public String ParamName;// 依次是还款方式、适用类别、
								// 产品服务、融资期限、推荐等级、客户类型、微贷产品、金融产品、客户身份、担保方式、行业分类

		public int OrderIndex;// 排序索引

		public int Type;// 类型 0 单选 1 多选

		public List<ItemsBean> Items;

		public static class ItemsBean implements Serializable {

			public int Value;// 值

			public String Name;// 显示名称
			/**
			 * Client-side choice state, false until the user picks the item.
			 */
			public boolean isSelect = false;
		}
	}

}
