/*
 * Serializable holder for one album folder: its name, image count and image items.
 */
package com.allanor.kuaidi.photo;

import java.io.Serializable;
import java.util.List;

/**
 * 相册文件夹实体类
 *
 */
public class ImageBucket implements Serializable{
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
