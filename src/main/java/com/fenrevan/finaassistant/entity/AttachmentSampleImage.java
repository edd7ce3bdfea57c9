/*
 * One attachment category with its note and sample picture addresses. FileUrls starts as an empty
 * list rather than null.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 附件示例：附件类别、说明文字和示例图片地址
 */
public class AttachmentSampleImage implements Serializable {
    public String AttachmentClass;
    public String NoteOrDescription;
    public List<String> FileUrls = new ArrayList<String>();
}
