/*
 * Page of attachments for a credit application. Each cell holds the file's name, upload record,
 * status and notes from two review stages, photo capture metadata and its stored URL. Fields are
 * private and exposed only through getters, so nothing in this API changes a cell after it is
 * built; getThumbnailURL derives the small-image address from FileUrl.
 */
package com.fenrevan.finaassistant.entity;

import com.fenrevan.finaassistant.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

public class Attachment implements Serializable {
	private Page Paging;
	private List<AttachmentCell> Data;

	public Page getPaging() {
		return Paging;
	}
	
	public List<AttachmentCell> getData() {
		return Data;
	}

	/**
	 * Inner, not static, so each cell is tied to and serialized with its enclosing Attachment.
	 */
	public class AttachmentCell implements Serializable {
		
		@Override
		public String toString() {
			return "AttachmentCell [CreditApplicationAttachmentId="
					+ CreditApplicationAttachmentId + ", CustomerPersonInfoId="
					+ CustomerPersonInfoId + ", CreditApplicationId="
					+ CreditApplicationId + "]";
		}
		private String CreditApplicationAttachmentId;
		private String CustomerPersonInfoId;
		private String CreditApplicationId;
		private String AttachmentType;
		private String AttachmentClass;
		private String FileName;
		private String RawFileName;
		private String UploadTime;
		private String UploadPerson;
		private String StatusOfRongYu;
		private String NoteOfRongYu;
		private String ProcessTimeOfRongYu;
		private String StatusOfFinancial;
		private String NoteOfFinancial;
		private String ProcessTimeOfFinancial;
		/**
		 * Photo content is kept as a string alongside its Md5 hash, not as raw bytes.
		 */
		private String PhotoBytes;
		private String PhotoMd5Hash;
		private String PhotoTime;// 拍摄时间
		private String PhotoLongitude;
		private String PhotoLatitude;
		private String PhotoRadius;
		private String PhotoAddress;
		private String FileUrl;

		public String getCreditApplicationAttachmentId() {
			return CreditApplicationAttachmentId;
		}

		public String getCustomerPersonInfoId() {
			return CustomerPersonInfoId;
		}

		public String getCreditApplicationId() {
			return CreditApplicationId;
		}

		public String getAttachmentType() {
			return AttachmentType;
		}

		public String getAttachmentClass() {
			return AttachmentClass;
		}

		public String getFileName() {
			return FileName;
		}

		public String getRawFileName() {
			return RawFileName;
		}

		public String getUploadTime() {
			return UploadTime;
		}

		public String getUploadPerson() {
			return UploadPerson;
		}

		public String getStatusOfRongYu() {
			return StatusOfRongYu;
		}

		public String getNoteOfRongYu() {
			return NoteOfRongYu;
		}

		public String getProcessTimeOfRongYu() {
			return ProcessTimeOfRongYu;
		}

		public String getStatusOfFinancial() {
			return StatusOfFinancial;
		}

		public String getNoteOfFinancial() {
			return NoteOfFinancial;
		}

		public String getProcessTimeOfFinancial() {
			return ProcessTimeOfFinancial;
		}

		public String getPhotoTime() {
			return PhotoTime;
		}

		public String getPhotoLongitude() {
			return PhotoLongitude;
		}

		public String getPhotoLatitude() {
			return PhotoLatitude;
		}

		public String getPhotoRadius() {
			return PhotoRadius;
		}

		public String getPhotoAddress() {
			return PhotoAddress;
		}
		
		public String getPhotoBytes(){
			return PhotoBytes;
		}
		
		public String getPhotoMd5Hash(){
			return PhotoMd5Hash ;
		}
		
		/**
		 * Returns FileUrl unchanged, with no host prefix added.
		 */
		public String getRawURL() {
			return FileUrl;
		}

		/**
		 * Returns "" when StringUtil.isEmpty says FileUrl is empty. Otherwise it inserts _200X200,
		 * with a capital X, before the extension at the last dot, so "up/p.png" gives
		 * "up/p_200X200.png". Unlike ApplyAttachment, no HOST is prefixed. A non-empty FileUrl
		 * without a dot makes substring(0, -1) throw.
		 */
		public String getThumbnailURL() {
			if (StringUtil.isEmpty(FileUrl))
				return "";
			int imageFlag = this.FileUrl.lastIndexOf(".");
			String fileTag = this.FileUrl.substring(0, imageFlag);
			String imageFormat = this.FileUrl.substring(imageFlag);
			return fileTag + "_200X200" + imageFormat;
		}
	}
}
