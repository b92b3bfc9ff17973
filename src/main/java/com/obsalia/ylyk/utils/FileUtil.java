/*
 * Prepares the update package file in the download folder on external storage and keeps it in
 * updateFile, which stays null until createFile runs. An existing file is kept as it is, not
 * emptied.
 */
package com.obsalia.ylyk.utils;

import android.os.Environment;

import com.obsalia.ylyk.global.AppGlobal;

import java.io.File;
import java.io.IOException;

/* 更新包的存放位置：<外部存储>/ylyk/<appName>.apk */
public class FileUtil {
	public static File updateFile;

	public static void createFile(String appName) {
		File updateDir = new File(Environment.getExternalStorageDirectory() + "/" + AppGlobal.downloadDir);
		updateFile = new File(updateDir, appName + ".apk");
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		if (!updateFile.exists()) {
			try {
				updateFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
