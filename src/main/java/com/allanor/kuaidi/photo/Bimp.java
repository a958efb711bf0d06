/*
 * Static state shared by the image-picking screens, plus one decoding helper. Screens append paths
 * to drr, and revitionImageSize decodes a path at a size bounded by the display.
 */
package com.allanor.kuaidi.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片：drr 是所选图片的路径，bmp 是已按顺序读入的图片，max 是 drr 中已读入 bmp 的个数，
 * 所以 drr.get(max) 是最新选上、尚未读入的那张。
 */
public class Bimp {
	/** 一次最多可选的图片数 */
	public static final int MAX_SIZE = 9;

	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	/**
	 * 按屏幕大小缩小读入图片：边长按 2 的倍数缩小，直到两边都不超过屏幕的长边。
	 */
	public static Bitmap revitionImageSize(Context context, String path) throws IOException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new IOException("图片不存在：" + path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int limit = Math.max(dm.widthPixels, dm.heightPixels);
		int sample = 1;
		// For example, a 4000x3000 image on a 1080x1920 screen gives a limit of 1920. sample goes
		// 1 (4000 too wide), then 2 (2000 too wide), then 4 (1000x750 fits), so each side is
		// decoded at a quarter.
		while (options.outWidth / sample > limit || options.outHeight / sample > limit) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// If the bounds pass could not read the file, outWidth and outHeight are -1 and the loop
		// did not run; the decode here then returns null and raises IOException.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("无法读取图片：" + path);
		}
		return bitmap;
	}
}
