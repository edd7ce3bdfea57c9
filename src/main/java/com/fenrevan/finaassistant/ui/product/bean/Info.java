/*
 * One titled row of product details with an accent color; InfoFragment puts either a String or
 * styled HTML text in content.
 */
package com.fenrevan.finaassistant.ui.product.bean;

/**
 * 详情bean
 */

public class Info {

    public String title;
    public Object content;
    public int color;

    public Info(int color,String title, Object content) {
        this.color=color;
        this.title = title;
        this.content = content;
    }
}
