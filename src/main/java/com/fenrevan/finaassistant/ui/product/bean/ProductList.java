/*
 * Holds a list of ProductItem; it starts as an empty ArrayList, so it is not null before being
 * filled.
 */
package com.fenrevan.finaassistant.ui.product.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取产品列表
 */
public class ProductList implements Serializable{

	public List<ProductItem> product = new ArrayList<ProductItem>();

}
