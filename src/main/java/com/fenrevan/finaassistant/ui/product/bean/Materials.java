/*
 * Outer holder whose only member is an empty nested static class, Material.
 */
package com.fenrevan.finaassistant.ui.product.bean;

/**
 * 产品材料列表的条目类型
 */
public class Materials {

	public static class Material {
	}
}
