/*
 * Serializable result wrapper holding a status flag, a numeric status code, a message and a list
 * of image URLs; toString prints all four.
 */
package com.ui.visual.main.bean;

import java.io.Serializable;
import java.util.List;

public class ImageResult implements Serializable {
	public boolean Status;
	public int StatusCode;
	public String Message;
	public List<ImageUrl> Result;
	@Override
	public String toString() {
		return "ImageResult [Status=" + Status + ", StatusCode=" + StatusCode
				+ ", Message=" + Message + ", Result=" + Result + "]";
	}
}
