/*
 * Describes one template file by URL, name and type, plus an isSelect flag that starts false.
 */
package com.fenrevan.finaassistant.ui.product.bean;

import java.io.Serializable;

/**
 * 模板类
 */

public class Template implements Serializable {

    public String FileUrl;
    public String FileName;
    public int FileType;
    public String AttachmentClass;


    public boolean isSelect = false;

    /**
     * Returns the URL's tail from its last dot, dot included, so "a/b.pdf" gives ".pdf"; a null,
     * empty or dot-free URL gives an empty string.
     */
    public String getType() {
        String type = "";
        if (FileUrl != null && FileUrl.length() > 0) {
            int lastIndexOf = FileUrl.lastIndexOf(".");
            if (lastIndexOf >= 0) {
                type = FileUrl.substring(lastIndexOf, FileUrl.length());
            }
        }
        return type;
    }


}
