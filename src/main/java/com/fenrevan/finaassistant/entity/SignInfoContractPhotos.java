/*
 * Reply for the contracts of a loan signing. Each contract holds its attachments in groups, each
 * group tagged by type and class and carrying its own list of entries.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 借款签约合同及其附件
 */
public class SignInfoContractPhotos implements Serializable {
    public boolean Status;
    public String Message;
    public List<SignContractPhoto> Result;

    public static class SignContractPhoto implements Serializable {
        public String ContractName;//合同名称
        public String FundProductContractNameConfigId;
        public ArrayList<ContractAttachments> ContractAttachments;
    }

    public static class ContractAttachments implements Serializable {
        public int AttachmentType;//2 单方签署，3 双方签署，7 空白合同
        public String AttachmentClass;
        public List<Attachments> Attachments;
    }

    /**
     * Declares no fields of its own.
     */
    public static class Attachments implements Serializable {
    }
}
