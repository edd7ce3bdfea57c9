package com.fenrevan.finaassistant.ui.archives.bean;

/**
 * The industry list; vocationInfo caches it once it has been loaded.
 */
public class Vocation {
	public static VocationInfo[] vocationInfo;

	public static class VocationInfo {
		public String VocationId;
		public String VocationName;
		public String VocationPathName;
	}
}
