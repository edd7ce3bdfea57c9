/*
 * Deserializable holder for a list of attachment descriptions: an Archives wraps the list and each
 * ArchivesCell carries one attachment's id, type, name, description, example URL and display
 * order. The outer class can only be read, while each cell has getters and setters for its text
 * fields.
 */
package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;
import java.util.List;

public class Archives implements Serializable {
	/**
	 * No initializer and no setter, so this stays null until filled by other means; getData hands
	 * back this same list, not a copy.
	 */
	private List<ArchivesCell> Data;

	public List<ArchivesCell> getData() {
		return Data;
	}

	/**
	 * Inner (non-static) class, so each cell can only be created with an enclosing Archives
	 * instance and keeps a hidden reference to it.
	 */
	public class ArchivesCell implements Serializable {
		private String ApplicationAttachmentId;
		private String Type;
		private String AttachmentName;
		private String Description;
		private String ExampleUrl;
		/**
		 * Held as text, so any ordering by this value compares strings: "10" sorts before "9".
		 */
		private String DisplayOrder;
		/**
		 * Has no getter or setter and is not printed by toString.
		 */
		private int notUploadMaterial;
		@Override
		public String toString() {
			return "ArchivesCell [ApplicationAttachmentId="
					+ ApplicationAttachmentId + ", Type=" + Type
					+ ", AttachmentName=" + AttachmentName + ", Description="
					+ Description + ", ExampleUrl=" + ExampleUrl
					+ ", DisplayOrder=" + DisplayOrder + "]";
		}
		public String getApplicationAttachmentId() {
			return ApplicationAttachmentId;
		}
		public void setApplicationAttachmentId(String applicationAttachmentId) {
			ApplicationAttachmentId = applicationAttachmentId;
		}
		public String getType() {
			return Type;
		}
		public void setType(String type) {
			Type = type;
		}
		public String getAttachmentName() {
			return AttachmentName;
		}
		public void setAttachmentName(String attachmentName) {
			AttachmentName = attachmentName;
		}
		public String getDescription() {
			return Description;
		}
		public void setDescription(String description) {
			Description = description;
		}
		public String getExampleUrl() {
			return ExampleUrl;
		}
		public void setExampleUrl(String exampleUrl) {
			ExampleUrl = exampleUrl;
		}
		public String getDisplayOrder() {
			return DisplayOrder;
		}
		public void setDisplayOrder(String displayOrder) {
			DisplayOrder = displayOrder;
		}
	}
}
