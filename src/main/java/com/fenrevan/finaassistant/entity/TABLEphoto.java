/*
 * Record of one locally taken photo tied to a credit application, holding its file path, upload
 * flag, location, size, hash and owner details as Strings. Fields are public and most also have
 * getter and setter pairs that read and write the same fields; GroupTagUpload, PersonName, UserId
 * and ApplyProductName have no accessors and are reached only through the fields.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

public class TABLEphoto implements Serializable {
    // 主键
    public Integer id;
    //房贷申请id
    public String creditapplicationid;
    //图片的类别归属
    public String attachmenttype;
    //图片的组
    public String attachmentclass;
    //图片的绝对路径
    public String filepath;
    //是否已经上传
    public String isuploaded;
    public String GroupTagUpload;
    //申请人姓名
    public String PersonName;
    //拍照时间
    public String PhotoTime;

    public String PhotoLongitude;
    public String PhotoLatitude;
    public String PhotoRadius;
    public String PhotoAddress;
    /**
     * A String here, while UploadPhoto keeps the byte count as a long.
     */
    public String PhotoBytes;
    public String PhotoMd5Hash;
    public String UserId;
    public String ApplyProductName;

    public TABLEphoto() {
    }


    /**
     * All sixteen parameters are Strings mapped by position, so a swapped pair still compiles. The
     * order differs from the field list: plo, pla, pr and padd fill the longitude, latitude,
     * radius and address fields before pt fills PhotoTime, and grouptagupload comes last though
     * GroupTagUpload is declared right after isuploaded.
     */
    public TABLEphoto(String creditapplicationi, String attachmenttyp, String attachmentclas,
                      String filepat, String isuploade, String plo, String pla, String pr,
                      String padd, String pt, String pb, String pm5, String uid, String personname, String applyproductname, String grouptagupload) {
        this.creditapplicationid = creditapplicationi;
        this.attachmenttype = attachmenttyp;
        this.attachmentclass = attachmentclas;
        this.filepath = filepat;
        this.isuploaded = isuploade;
        this.PhotoLongitude = plo;
        this.PhotoLatitude = pla;
        this.PhotoRadius = pr;
        this.PhotoAddress = padd;
        this.PhotoTime = pt;
        this.PhotoBytes = pb;
        this.PhotoMd5Hash = pm5;
        this.UserId = uid;
        this.PersonName = personname;
        this.ApplyProductName = applyproductname;
        this.GroupTagUpload = grouptagupload;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCreditapplicationid() {
        return creditapplicationid;
    }

    public void setCreditapplicationid(String creditapplicationid) {
        this.creditapplicationid = creditapplicationid;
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

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getIsuploaded() {
        return isuploaded;
    }

    public void setIsuploaded(String isuploaded) {
        this.isuploaded = isuploaded;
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

    public String getPhotoTime() {
        return PhotoTime;
    }

    public void setPhotoTime(String photoTime) {
        PhotoTime = photoTime;
    }

    public String getPhotoBytes() {
        return PhotoBytes;
    }

    public void setPhotoBytes(String photoBytes) {
        PhotoBytes = photoBytes;
    }

    public String getPhotoMd5Hash() {
        return PhotoMd5Hash;
    }

    public void setPhotoMd5Hash(String photoMd5Hash) {
        PhotoMd5Hash = photoMd5Hash;
    }


    @Override
    public String toString() {
        // Includes only five fields, and a null value prints as the text null; for example id 3,
        // creditapplicationid A1, attachmenttype 7, attachmentclass c and filepath /p.jpg give
        // TABLEphoto[creditapplicationid=A1,id=3,attachmenttype=7,attachmentclass=c,filepath=/p.jpg].
        return "TABLEphoto[creditapplicationid=" + creditapplicationid + ",id=" + id + ",attachmenttype=" + attachmenttype + ",attachmentclass=" + attachmentclass + ",filepath=" + filepath + "]";
    }
}
