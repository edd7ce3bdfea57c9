/*
 * Holds only a credit application id, kept private and read through its getter.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

/**
 * 待上传附件的参数，按借款申请分组
 */
public class UploadParamsInfo implements Serializable {
    private String creditapplicationid;

    public String getCreditapplicationid() {
        return creditapplicationid;
    }
}
