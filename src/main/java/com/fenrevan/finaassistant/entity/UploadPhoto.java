/*
 * Describes one photo to upload and turns it into request payloads: getRequestBody builds a form
 * body for a normal upload, getJsonString builds a JSON string that wraps the attachment with a
 * temporary file name and mortgage data, and getPatchRequestBody builds a form body for a
 * supplementary upload tied to ReattachNoticeId. All three read the same public fields, so callers
 * fill those fields, directly or through setters, before calling any builder. The constructor
 * presets ClientName from the device brand and model.
 */
package com.fenrevan.finaassistant.entity;

import android.os.Build;

import com.fenrevan.finaassistant.common.net.body.IFormbody;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhoto implements Serializable {
    public String PhotoMd5Hash;//文件的MD5值，唯一标示该图片
    public long PhotoBytes;//文件大小（单位：byte）
    public String PhotoTime;//成像时间
    public String ReattachNoticeId;//补充附件通知Id，用于补传附件
    public String ReattachType;//补充附件通知类型
    public String ClientName;//设备品牌和型号
    /**
     * Holds either a credit application id or a customer person id; isArchives decides which key
     * it is sent under in getRequestBody and getJsonString.
     */
    public String creditapplyid;
    public String attachmenttype;
    public String attachmentclass;
    public String photoPath;
    public String progress;


    /**
     * .图片文件
     */
    public File file;//图片文件
    public long id;
    public String RawFileName;//原始文件名
    public String PhotoLongitude;//图片 GPS 经度
    public String PhotoLatitude;//图片 GPS 纬度
    public String PhotoRadius;//图片 GPS 有效半径（单位：米）
    public String PhotoAddress;//图片 GPS 对应的地址
    public boolean isPress;
    public String MortgageId;
    public boolean isShowTitle;
    /**
     * Compared to the exact string true; null or any other text, including TRUE, counts as not
     * archived.
     */
    public String isArchives;
    public String contractConfigId;//签约合同配置Id（FundProductContractNameConfigId）

    public String getFilePath() {
        return photoPath;
    }

    public void setFilePath(String filePath) {
        this.photoPath = filePath;
    }

    public String getIsArchives() {
        return isArchives;
    }

    public void setIsArchives(String isArchives) {
        this.isArchives = isArchives;
    }

    /**
     * getCustomerName and setCustomerName read and write ClientName, the same field as
     * getClientName and setClientName.
     */
    public String getCustomerName() {
        return ClientName;
    }

    public void setCustomerName(String customerName) {
        this.ClientName = customerName;
    }

    public UploadPhoto() {
        // Brand and model joined with one space, so brand abc and model m1 give abc m1; a later
        // setClientName or setCustomerName replaces it.
        this.ClientName = Build.BRAND + " " + Build.MODEL;
    }

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String clientName) {
        ClientName = clientName;
    }

    public String getPhotoTime() {
        return PhotoTime;
    }

    public void setPhotoTime(String photoTime) {
        PhotoTime = photoTime;
    }

    public long getPhotoBytes() {
        return PhotoBytes;
    }

    public void setPhotoBytes(long photoBytes) {
        PhotoBytes = photoBytes;
    }

    public String getPhotoMd5Hash() {
        return PhotoMd5Hash;
    }

    public void setPhotoMd5Hash(String photoMd5Hash) {
        PhotoMd5Hash = photoMd5Hash;
    }

    public String getPhotoLongitude() {
        return PhotoLongitude;
    }

    public void setPhotoLongitude(String photoLongitude) {
        PhotoLongitude = photoLongitude;
    }

    public String getPhotoLatitude() {
        return PhotoLatitude;
    }

    public void setPhotoLatitude(String photoLatitude) {
        PhotoLatitude = photoLatitude;
    }

    public String getPhotoRadius() {
        return PhotoRadius;
    }

    public void setPhotoRadius(String photoRadius) {
        PhotoRadius = photoRadius;
    }

    public String getPhotoAddress() {
        return PhotoAddress;
    }

    public void setPhotoAddress(String photoAddress) {
        PhotoAddress = photoAddress;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the file field; getFilePath instead returns photoPath, and nothing here keeps the
     * two in step.
     */
    public File getMyFile() {
        return file;
    }

    public void setMyFile(File myFile) {
        this.file = myFile;
    }

    public String getCreditapplicationid() {
        return creditapplyid;
    }

    public void setCreditapplicationid(String creditapplicationid) {
        this.creditapplyid = creditapplicationid;
    }

    public String getAttachmenttype() {
        return attachmenttype;
    }

    public void setAttachmenttype(String attachmenttype) {
        this.attachmenttype = attachmenttype;
    }

    public String getAttachmentclass() {
        return attachmentclass;
    }

    public void setAttachmentclass(String attachmentclass) {
        this.attachmentclass = attachmentclass;
    }

    public IFormbody getRequestBody() {
        IFormbody.Builder builder = new IFormbody.Builder();
        // An exact match on true sends creditapplyid as CustomerPersonInfoId with an empty
        // CreditApplicationId; otherwise the roles swap, so the body always carries both keys.
        if ("true".equals(this.isArchives)) {
            builder.add("CustomerPersonInfoId", creditapplyid);
            builder.add("CreditApplicationId", "");
        } else {
            builder.add("CreditApplicationId", creditapplyid);
            builder.add("CustomerPersonInfoId", "");
        }
        builder.add("AttachmentType", attachmenttype);
        builder.add("AttachmentClass", attachmentclass);
        builder.add("RawFileName", RawFileName);
        builder.add("PhotoTime", PhotoTime);
        builder.add("PhotoLongitude", PhotoLongitude);
        builder.add("PhotoLatitude", PhotoLatitude);
        builder.add("PhotoRadius", PhotoRadius);
        builder.add("PhotoAddress", PhotoAddress);
        // Appending an empty string turns the long into its decimal text, so 204800 is sent as
        // 204800.
        builder.add("PhotoBytes", PhotoBytes + "");
        builder.add("PhotoMd5Hash", PhotoMd5Hash);
        // ClientName is sent only in this body; getJsonString omits it and RawFileName, and
        // getPatchRequestBody omits ClientName.
        builder.add("ClientName", ClientName);
        return builder.build();
    }

    public String getJsonString(String tempfilename) {
        JSONObject object = new JSONObject();
        try {
            JSONObject attachment = new JSONObject();
            if ("true".equals(this.isArchives)) {
                attachment.put("CustomerPersonInfoId", creditapplyid);
                attachment.put("CreditApplicationId", "");
            } else {
                attachment.put("CreditApplicationId", creditapplyid);
                attachment.put("CustomerPersonInfoId", "");
            }

            attachment.put("AttachmentType", attachmenttype);
            attachment.put("AttachmentClass", attachmentclass);
            attachment.put("PhotoTime", PhotoTime);
            attachment.put("PhotoLongitude", PhotoLongitude);
            attachment.put("PhotoLatitude", PhotoLatitude);
            attachment.put("PhotoRadius", PhotoRadius);
            attachment.put("PhotoAddress", PhotoAddress);
            // PhotoBytes goes in as a JSON number, unlike the string form in the form bodies;
            // String fields that are null leave their key out, since putting null removes a
            // mapping.
            attachment.put("PhotoBytes", PhotoBytes);
            attachment.put("PhotoMd5Hash", PhotoMd5Hash);
            object.put("Attachment", attachment);
            object.put("TempFileName", tempfilename);
            object.put("MortgageId", MortgageId);
            // attachmenttype must be non-null here; the value 7 gives MortgageType 1 and anything
            // else, such as 3, gives 2.
            object.put("MortgageType", attachmenttype.equals("7") ? 1 : 2);

        } catch (JSONException e) {
            // If a put fails the trace is printed and the method still returns the object as built
            // so far, possibly an empty object if the failure came before Attachment was added.
            e.printStackTrace();
        }
        return object.toString();
    }

    public IFormbody getPatchRequestBody() {
        IFormbody.Builder builder = new IFormbody.Builder();
        // Sends creditapplyid as CreditApplicationId whatever isArchives holds, sends no
        // CustomerPersonInfoId or ClientName, and adds the reattach notice id.
        builder.add("CreditApplicationAttachmentReattachNoticeId", ReattachNoticeId);
        builder.add("CreditApplicationId", creditapplyid);
        builder.add("AttachmentType", attachmenttype);
        builder.add("AttachmentClass", attachmentclass);
        builder.add("RawFileName", RawFileName);
        builder.add("PhotoTime", PhotoTime);
        builder.add("PhotoLongitude", PhotoLongitude);
        builder.add("PhotoLatitude", PhotoLatitude);
        builder.add("PhotoRadius", PhotoRadius);
        builder.add("PhotoAddress", PhotoAddress);
        builder.add("PhotoBytes", PhotoBytes + "");
        builder.add("PhotoMd5Hash", PhotoMd5Hash);
        return builder.build();
    }
}
