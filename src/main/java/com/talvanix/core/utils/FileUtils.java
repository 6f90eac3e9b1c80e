/*
 * Classifies paths by file extension and offers small file helpers for copying, deleting,
 * existence checks and a URL tweak. Every type check goes through getFileType, which uppercases
 * the extension, and then isContainer, which matches it exactly against one of the uppercase lists
 * below. Matching therefore ignores case in the path but not in the lists.
 */
package com.talvanix.core.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * @Description 文件工具类
 */
public class FileUtils {
	/**
	 * Entries must stay uppercase, because isContainer compares them with equals against the
	 * uppercased extension.
	 */
	private static final String[] audioTypes = { "MP3", "M4A", "WAV", "AMR",
			"AWB", "WMA", "OGG" };
	private static final String[] videoTypes = { "MP4", "M4V", "3GP", "3GPP",
			"3G2", "3GPP2", "WMV" };
	private static final String[] imgTypes = { "JPG","PNG","JPEG" };

	/**
	 * Returns "audio" or "video". Image types, other types and paths without a dot give null.
	 */
	public static String getMediaType(String path) {
		String result = null;
		String fileType = getFileType(path);
		if (fileType != null) {
			if (isContainer(fileType, audioTypes)) {
				result = "audio";
			} else if (isContainer(fileType, videoTypes)) {
				result = "video";
			}
		}
		return result;
	}

	public static boolean isAudioFileType(String path) {
		boolean result = false;
		String fileType = getFileType(path);
		if (fileType != null) {
			result = isContainer(fileType, audioTypes);
		}
		return result;
	}

	public static boolean isVideoFileType(String path) {
		boolean result = false;
		String fileType = getFileType(path);
		if (fileType != null) {
			result = isContainer(fileType, videoTypes);
		}
		return result;
	}
	
	public static boolean isImageFileType(String path) {
		boolean result = false;
		String fileType = getFileType(path);
		if (fileType != null) {
			result = isContainer(fileType, imgTypes);
		}
		return result;
	}

	/**
	 * Takes the text after the last dot, so "clip.tar.mp3" gives "MP3". A trailing dot gives an
	 * empty string that matches no list, no dot gives null, and a null path throws.
	 */
	public static String getFileType(String path) {
		int i = path.lastIndexOf(".");
		if (i < 0)
			return null;
		return path.substring(i + 1).toUpperCase();
	}

	public static boolean isContainer(String s, String[] pat) {
		boolean result = false;
		for (String temp : pat) {
			if (s.equals(temp)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 复制单个文件
	 * @param oldPath String 原文件路径
	 * @param newPath String 复制后路径
	 * @return 是否复制成功
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		// An existing target is overwritten. A missing source or any failure gives false, and the
		// streams are closed either way.
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			// A directory also passes exists(). Opening it then throws, and the catch turns that
			// into false.
			if (oldfile.exists() ) { //文件存在时
				try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
						FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1024];
					// Only byteread bytes are written, so the shorter last chunk carries no stale
					// buffer data.
					while ( (byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 删除文件
	 * @param path 文件路径
	 */
	public static void deleteFile(String path) {
		// TextUtils.isEmpty also covers null. Paths starting with "http" are skipped, and the
		// result of delete is ignored.
		if (!TextUtils.isEmpty(path) && !path.startsWith("http")) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	/**
	 * 判断文件是否已存在
	 * @param filePath
	 * @return
	 */
	public static boolean isFileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * 为带 vkey 参数且未标记为 mp4 的地址追加 "&mp4"
	 * @param url
	 * @return
	 */
	public static String mp4Url(String url) {
		// Example: "a?vkey=1" becomes "a?vkey=1&mp4". "a?x=1&vkey=1" is unchanged, because vkey
		// must follow the question mark directly.
		if (url.contains("?vkey=") && !url.endsWith("&mp4") && !url.endsWith(".mp4"))
			url += "&mp4";
		return url;
	}
}
