/*
 * Turns JSON into domain objects: a Sys_user from QQ profile data and a Share from a web page's
 * JSON.
 */
package com.seldevo.zshy.frame.util;

import com.seldevo.zshy.frame.act.domain.Share;
import com.seldevo.zshy.frame.act.domain.Sys_user;
import com.google.gson.Gson;

import org.json.JSONObject;

public class JsonUtils {

	/**
	 * QQ 用户信息中的昵称和头像
	 */
	public static Sys_user getUserForQQ(JSONObject json) {
		Sys_user user = new Sys_user();
		// optString does not throw when a key is missing, unlike getString.
		user.setUser_nick(json.optString("nickname"));
		user.setImage_url(json.optString("figureurl_qq_2"));
		return user;
	}

	/**
	 * 网页传来的分享内容：title、text、link、image
	 */
	public static Share getShare(String json) {
		return new Gson().fromJson(json, Share.class);
	}
}
