/*
 * One entry in an image picker list: thumbnail, file to upload and the jia flag.
 * NetUtil.withImages uploads only entries that have a file.
 */
package com.seldevo.zshy.frame.act.domain;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 待上传的图片：缩略图、原图文件，jia 为 true 时是添加图片的按钮
 */
public class UpLoadImage {
	private Bitmap uliSuoLueTu;
	private File uploadImage;
	/**
	 * jia has only a setter; code that must skip the add button checks for a null file instead.
	 */
	private boolean jia;

	public Bitmap getUliSuoLueTu() {
		return uliSuoLueTu;
	}

	public void setUliSuoLueTu(Bitmap uliSuoLueTu) {
		this.uliSuoLueTu = uliSuoLueTu;
	}

	public File getUploadImage() {
		return uploadImage;
	}

	public void setUploadImage(File uploadImage) {
		this.uploadImage = uploadImage;
	}

	public void setJia(boolean jia) {
		this.jia = jia;
	}
}
