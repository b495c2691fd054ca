/*
 * Reports whether external storage is mounted with read and write access, which must hold before
 * writing files there.
 */
package com.mitatro.soudian.util;

import android.os.Environment;

/**
 * 文件相关工具
 */
public class FileUtil {
	/** SD卡是否已挂载可用 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
