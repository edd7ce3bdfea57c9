package com.fenrevan.finaassistant.ui.archives.bean;

import java.util.List;

/**
 * One attachment group of a loan contract: AttachmentType 4 = 借款签约照片, 6 = 签约快递单照片;
 * only the number of Attachments is read.
 */
public class ContractAttachment {
	public int AttachmentType;
	public String AttachmentClass;
	public List<Object> Attachments;
}
