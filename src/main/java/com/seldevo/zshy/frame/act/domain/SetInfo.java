/*
 * Describes one advertising image: its id, image URL, order, status and version, plus sdcard, the
 * local path of the downloaded copy.
 */
package com.seldevo.zshy.frame.act.domain;

/**
 * 广告图片的信息，sdcard 为下载到本地的路径
 */
public class SetInfo {
	private int id;
	private String img_url;
	private int order_index;
	private int status;
	/**
	 * Only img_url, version and sdcard have getters; id, order_index and status can be set but not
	 * read back through this class.
	 */
	private int version;
	private String sdcard;

	public void setId(int id) {
		this.id = id;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public void setOrder_index(int order_index) {
		this.order_index = order_index;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getSdcard() {
		return sdcard;
	}

	public void setSdcard(String sdcard) {
		this.sdcard = sdcard;
	}
}
