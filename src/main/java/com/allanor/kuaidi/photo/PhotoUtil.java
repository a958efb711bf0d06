/*
 * Opens the system camera to save a picture into a given file. Before doing so, it records in
 * SharedHelper the list of photo paths (the earlier ones from Bimp.drr plus the new one) and the
 * list's size. The no-path overload creates a myimage folder on external storage if needed and
 * builds a millisecond-timestamped .jpg name there. The calling activity receives the result under
 * request code TAKE_PICTURE.
 */
package com.allanor.kuaidi.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.allanor.kuaidi.util.SharedHelper;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoUtil {
	public static final int TAKE_PICTURE = 0;
	public static void photo(Activity context) {
	    String filePath ="";
	    //存放照相图片目录
	    filePath = Environment.getExternalStorageDirectory().getPath() + "/myimage/";
	    File f = new File(filePath);
	    if (!f.exists())
	    {
	        f.mkdirs();
	    }
	    // Names come from System.currentTimeMillis(), so two shots taken within the same
	    // millisecond would get the same path.
	    f =new File(f, System.currentTimeMillis() + ".jpg");
	    String photo_path = f.getPath();
	    photo(context, photo_path);
	}
	
	public static void photo(Activity context, String photo_path){
		SharedHelper sh = SharedHelper.getInstance();
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    File file = new File(photo_path);

	    List<String> set = new ArrayList<String>();
	    // Earlier paths come first and the new path is appended last, so the stored size counts
	    // both.
	    set.addAll(Bimp.drr); //把历史照片添加上
		set.add(photo_path);
		sh.setPhotoImagePath(set);//拍照图片路径保存
		sh.setPhotoImagePathSize(set.size());//拍照图片数量
		KLog.i(context.getLocalClassName(),"拍照图片路径："+set.toString());
	    // The camera app writes the full-size image to this file URI instead of returning a
	    // thumbnail.
	    Uri imageUri = Uri.fromFile(file);
	    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	    
	    // The path is saved before the camera runs, so it stays recorded even if the user cancels
	    // the shot.
	    context.startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	//判断功能（判断平台是否可以拍照）
	public boolean hasCamera(Activity act)
	{
	    PackageManager packageManager = act.getPackageManager();
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // True when at least one activity can handle ACTION_IMAGE_CAPTURE with the default
	    // category.
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
}
