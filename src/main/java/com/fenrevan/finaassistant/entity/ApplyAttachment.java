/*
 * Attachment list for an application, with helpers that turn each stored Url into a full address
 * or a thumbnail address under HOST.
 */
package com.fenrevan.finaassistant.entity;

import com.fenrevan.finaassistant.ConstantValues;

import java.io.Serializable;
import java.util.ArrayList;

public class ApplyAttachment implements Serializable {
    public ArrayList<ApplyAttachmentInfo> Data;

    public class ApplyAttachmentInfo implements Serializable {
        public String AllCreditApplicationAttachmentId;
        public String Url;
        public String RawFileName;
        public String PhotoTime;
        public String PhotoAddress;
        public String PhotoLatitude;
        public String PhotoLongitude;
        public String PhotoRadius;

        /**
         * Inserts _200x200 before the extension at the last dot and prefixes HOST, so "a/b.jpg"
         * becomes HOST + "a/b_200x200.jpg". Url must contain a dot, or substring(0, -1) throws.
         */
        public String getFullUrlThumbnail() {
            int imageFlag = this.Url.lastIndexOf(".");
            String fileTag = this.Url.substring(0, imageFlag);
            String imageFormat = this.Url.substring(imageFlag);
            return ConstantValues.HOST + fileTag + "_200x200" + imageFormat;
        }

        public String getFullUrl() {
            return ConstantValues.HOST + this.Url;
        }
    }
}
