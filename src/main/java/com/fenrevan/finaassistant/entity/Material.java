/*
 * Serializable holder of one attachment category's display and upload state, with every field
 * public and set directly by callers; only showSpace starts at a non-default value, 8.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

public class Material implements Serializable{
    public String DisplayName;
    public String DisplayDescription;
    public int AttachmentType;
    public boolean IsMust;
    public String MustChoiceOneGroup;
    public int icon_tag;
    public boolean isShowFooter;
    public boolean isShowTitle;
    public int colorTag;
    public int noUploadFileCount;
    public String titleType;
    public int showColorTag;
    public int FileCount;
    public boolean CanAdd;
    public int showSpace = 8;
}
