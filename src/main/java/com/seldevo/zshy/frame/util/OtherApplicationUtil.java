/*
 * Holds the QQ SDK instance and the token, openid and expiry time from its authorisation.
 */
package com.seldevo.zshy.frame.util;

import com.tencent.tauth.Tencent;

/**
 * 第三方(QQ)登录的实例和授权信息
 */
public class OtherApplicationUtil {
	public Tencent mTencent;
	public static String access_token;
	public static String openid;
	public static long expires_in;
}
