/*
 * Carries the identifiers and labels of one attachment preview, filled once through the
 * ten-argument constructor. Eight fields are private with getters only, so they are fixed after
 * construction; CreditMortgageId, isArchives and contractConfigId are public and can be changed
 * directly, and contractConfigId also has a setter.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

public class PreviewInfo implements Serializable {
    private String creditApplicationId;
    private String ApplicationAttachmentId;
    private String CustomerPersonInfoId;
    private String AttachmentName;
    private String Description;
    private String AttachmentType;
    private String ApplyProductName;
    private String PersonName;
    /**
     * Not set by the constructor, so it stays null until assigned.
     */
    public  String CreditMortgageId;
    public  String isArchives;
    public  String contractConfigId;

    /**
     * All ten parameters are Strings, so swapping two arguments still compiles; callers must keep
     * this exact order, with isArchives ninth and contractConfigId tenth.
     */
    public PreviewInfo(String creditApplicationId, String applicationAttachmentId, String customerPersonInfoId, String attachmentName,
                       String description, String AttachmentType, String ApplyProductName, String PersonName, String isArchives,
                       String contractConfigId) {
        this.creditApplicationId = creditApplicationId;
        ApplicationAttachmentId = applicationAttachmentId;
        CustomerPersonInfoId = customerPersonInfoId;
        AttachmentName = attachmentName;
        Description = description;
        // this. is required here because the parameter has the same name as the field; the
        // lowercase parameters above need no qualifier.
        this.AttachmentType = AttachmentType;
        this.ApplyProductName = ApplyProductName;
        this.PersonName = PersonName;
        this.isArchives=isArchives;
        this.contractConfigId =contractConfigId;
    }

    public String getContractConfigId() {
        return contractConfigId;
    }

    public void setContractConfigId(String contractConfigId) {
        this.contractConfigId = contractConfigId;
    }

    public String getCreditApplicationId() {
        return creditApplicationId;
    }

    public String getApplicationAttachmentId() {
        return ApplicationAttachmentId;
    }

    public String getCustomerPersonInfoId() {
        return CustomerPersonInfoId;
    }

    public String getAttachmentName() {
        return AttachmentName;
    }

    public String getDescription() {
        return Description;
    }

    public String getAttachmentType() {
        return AttachmentType;
    }

    public String getApplyProductName() {
        return ApplyProductName;
    }

    public String getPersonName() {
        return PersonName;
    }
}
