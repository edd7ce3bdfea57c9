/*
 * Serializable holder for one image URL string, which starts empty rather than null.
 */
package com.ui.visual.main.bean;

import java.io.Serializable;

public class ImageUrl implements Serializable{
	public String ImgUrl = "";
}
