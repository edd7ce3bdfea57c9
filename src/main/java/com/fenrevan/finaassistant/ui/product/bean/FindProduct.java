/*
 * Response wrapper for a single product: status flag, status code, message, and the ProductItem
 * itself in Result.
 */
package com.fenrevan.finaassistant.ui.product.bean;

import java.io.Serializable;

/**
 * 查询单个产品对象
 *
 */
public class FindProduct implements Serializable {

    public boolean Status;
    public String StatusCode;
    public String Message;
    public ProductItem Result;


}
