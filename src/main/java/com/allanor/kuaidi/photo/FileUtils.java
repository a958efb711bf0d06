/*
 * Resets image picking: deleteDir removes the files under myimage and empties Bimp's lists and
 * counter.
 */
package com.allanor.kuaidi.photo;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * 选图用过的文件：拍照的图片存在 SD 卡的 myimage 目录下（见 PhotoUtil）。
 */
public class FileUtils {

	/**
	 * 删除拍照存下的图片，并清空已选图片（Bimp），供下一次选图重新开始。
	 */
	public static void deleteDir() {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/myimage/");
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
		// Succeeds only if the directory is now empty, so any subdirectory keeps it in place.
		dir.delete();
		Bimp.bmp.clear();
		Bimp.drr = new ArrayList<String>();
		Bimp.max = 0;
	}
}
