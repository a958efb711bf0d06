/*
 * Holds one album picture: its id, its thumbnail and full-size paths, and whether it is picked.
 * Being Serializable, it can be put into an Intent or Bundle extra.
 */
package com.allanor.kuaidi.photo;

import java.io.Serializable;

/**
 * 相册图片实体类
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;

	public ImageItem(String imageId, String thumbnailPath, String imagePath, boolean isSelected) {
		this.imageId = imageId;
		this.thumbnailPath = thumbnailPath;
		this.imagePath = imagePath;
		this.isSelected = isSelected;
	}
}
