package com.image;

import java.io.Serializable;

/**
 * One entry per grouped image directory. It is passed to the image screen as "PicturesFolder".
 */
public class ChoicePicturesFolder implements Serializable {

	/**
	 * 文件夹名字
	 */
	public String FolderName;

	/**
	 * 文件夹中第一张图片路径
	 */
	public String ImagePath;

	/**
	 * 文件夹里条目
	 */
	public int ImageCount;

}
