package com.fenrevan.finaassistant.entity;

/**
 * 设置新密码的结果（Status、Message 同通用的 ResultInfo）
 */
public class SetNewPswResultInfo extends ResultInfo {
}
