/*
 * Plain serializable holder for a success flag, a message and a text result; SetNewPswResultInfo
 * extends it.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

/**
 * 通用的操作结果：Status 表示成功与否，Message 为提示文字，Result 为返回的文本（如新记录的Id）
 */
public class ResultInfo implements Serializable {

    public boolean Status;
    public String Message;
    public String Result;
}
