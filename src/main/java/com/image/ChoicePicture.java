package com.image;

import java.io.Serializable;

/**
 * Serializable so it can travel in Intent extras. ImageResourcesTools fills only filepath and
 * filename.
 */
public class ChoicePicture implements Serializable {

	public long id;

	/**
	 * 相片名
	 */
	public String filename;

	/**
	 * 相片路径
	 */
	public String filepath;

	/**
	 * 拍摄时间
	 */
	public String PhotoTime;

	/**
	 * 图片大小
	 */
	public long PhotoBytes;

}
