/*
 * Turns the Uri returned by a picker Intent into a file system path. Uris with no scheme or a file
 * scheme give their path directly. Document Uris from external storage are rebuilt from the
 * primary volume root, media document Uris are looked up in MediaStore by id, and any other Uri is
 * queried for its DATA column. Every case that cannot be resolved ends in null.
 */
package com.talvanix.core.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 取系统相册/视频选择结果的文件路径
 */
public class SysPhotoUtils {

	private SysPhotoUtils() {
	}

	/**
	 * @return 选中图片或视频的文件路径，取不到时返回 null
	 */
	public static String getPhotoPath(Activity activity, Intent data) {
		Uri uri = data.getData();
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(activity, uri)) {
			// Document ids have the form type, colon, rest, so "image:42" splits into "image" and
			// "42".
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if (split.length < 2) {
				return null;
			}
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// Only the primary volume can be rebuilt; ids on any other volume return null.
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// Any type other than video is looked up in the image table.
				Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				return queryData(activity, contentUri, MediaStore.MediaColumns._ID + "=?",
						new String[] { split[1] });
			}
		}
		return queryData(activity, uri, null, null);
	}

	private static String queryData(Activity activity, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				// getColumnIndex returns -1 when the provider has no DATA column, and that case
				// gives null.
				return index >= 0 ? cursor.getString(index) : null;
			}
			return null;
		} finally {
			// The cursor is closed in finally, so it is released even if reading the column
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
