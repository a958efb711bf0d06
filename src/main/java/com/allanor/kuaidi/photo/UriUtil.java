/*
 * getPath picks one of three routes by scheme and authority. The two content routes share
 * queryData, which reads the first row's _data column.
 */
package com.allanor.kuaidi.photo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把相册返回的 Uri 转成图片文件路径。
 */
public class UriUtil {

	/**
	 * file:// 直接取路径；媒体文档（image:ID）按 ID 查 MediaStore；其余 content:// 查其 _data 列。
	 * 查不到时返回 null。
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// A media document id has the form "image:42", so the part after the colon is the
			// MediaStore row id.
			String id = DocumentsContract.getDocumentId(uri).split(":")[1];
			return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media._ID + "=?", new String[] { id });
		}
		return queryData(context, uri, null, null);
	}

	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			// When there is no row the result is null, and the finally closes the cursor on either
			// path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
