/*
 * Response to saving contacts; Result is a text message rather than an object, and StatusCode is a
 * String.
 */
package com.fenrevan.finaassistant.ui.contact.bean;

import java.io.Serializable;

/**
 *保存联系人结果实体
 */
public class SaveContactResult implements Serializable {
    public boolean Status;//: true,
    public String StatusCode;//: "200",
    public String Result;//: "成功",
    public String Message;//: null
}
