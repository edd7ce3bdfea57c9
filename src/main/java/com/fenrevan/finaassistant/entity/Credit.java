/*
 * Flat record of one file for a credit application upload: path, name, size, Md5 hash, photo time
 * and location, and the application, user and attachment class it belongs to.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

public class Credit implements Serializable {

	
	public String PhotoName ;
	public String Photosize ;
	public String contractConfigId ;
	public String attachmentclass ;
	public String filePath ;
	public String creditapplicationid ;
	public String ReattachNoticeId ;
	public String ReattachType ;
	public String isuploaded ;
	public String isArchives ;
	public String PhotoMd5Hash ;
	public String PhotoTime ;// 拍摄时间
	public String PhotoLongitude ;
	public String PhotoLatitude ;
	public String PhotoRadius ;
	public String PhotoAddress ;
	public String ApplyProductName ;
	public String CurrentuserId ;
	public String attachmenttype ;
	public String MortgageId ;
	public String message ;
	/**
	 * Boxed Integer, so it can be null; every other field is a String.
	 */
	public Integer id ;
	
	
}
