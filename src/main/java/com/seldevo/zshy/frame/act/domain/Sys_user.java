/*
 * Logged-in user as the server returns it; Gson fills the private fields by matching key names.
 * Setters exist only for nick, user type and image URL, which the QQ login path sets directly.
 */
package com.seldevo.zshy.frame.act.domain;

import android.graphics.Bitmap;

/**
 * 登录用户，字段名与服务器返回的 json 一致
 */
public class Sys_user {
	private int user_id;
	private String sys_name;
	private String sys_pwd;
	private String user_nick;
	private int userTypeId;
	private int leve_id;
	private String leve_name;
	private int user_score;
	private String remark;
	/**
	 * NetUtil.parseUser downloads this URL into user_icon; user_icon is transient, so Gson never
	 * reads it from JSON or writes it out.
	 */
	private String image_url;
	/** 头像，登录后从 image_url 加载 */
	public transient Bitmap user_icon;

	public int getUser_id() {
		return user_id;
	}

	public String getSys_name() {
		return sys_name;
	}

	public String getSys_pwd() {
		return sys_pwd;
	}

	public String getUser_nick() {
		return user_nick;
	}

	public void setUser_nick(String user_nick) {
		this.user_nick = user_nick;
	}

	public int getUserTypeId() {
		return userTypeId;
	}

	public void setUserTypeId(int userTypeId) {
		this.userTypeId = userTypeId;
	}

	public int getLeve_id() {
		return leve_id;
	}

	public String getLeve_name() {
		return leve_name;
	}

	public int getUser_score() {
		return user_score;
	}

	public String getRemark() {
		return remark;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
}
