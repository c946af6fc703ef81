/*
 * Fixed folders under external storage for camera shots, news logos and carousel images, and user
 * avatars; createFiles makes all three.
 */
package com.seldevo.zshy.frame.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用在 sd 卡上的文件夹
 */
public class FileUtil {
	private static final String ROOT = Environment.getExternalStorageDirectory() + "/zshy";
	/** 拍照 */
	public static final String CAMERA_FILEPARH = ROOT + "/camera";
	/** 资讯 logo 和轮播图 */
	public static final String ZIXUN_LOGO_PIC_FILEPATH = ROOT + "/logo";
	/** 用户头像 */
	public static final String USER_ICON = ROOT + "/icon";

	public static void createFiles(Context context) {
		// mkdirs also creates the zshy root and does nothing for folders that already exist.
		new File(CAMERA_FILEPARH).mkdirs();
		new File(ZIXUN_LOGO_PIC_FILEPATH).mkdirs();
		new File(USER_ICON).mkdirs();
	}
}
