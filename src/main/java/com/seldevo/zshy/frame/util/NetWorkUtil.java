/*
 * A plain GET that throws on any status but 200, and a helper that drains a stream into a string;
 * NetUtil and UpdateUtil call these.
 */
package com.seldevo.zshy.frame.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkUtil {

	/**
	 * GET 请求，返回响应内容；请求失败或响应码不是 200 时抛出异常
	 */
	public static String httpStringGet(String url, String charset) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// Unlike NetUtil.request, a non-200 status is an exception here, not null.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(url + " 响应码 " + conn.getResponseCode());
		}
		return read(conn.getInputStream(), charset);
	}

	/**
	 * 读完输入流并按 charset 转成字符串
	 */
	public static String read(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Bytes are collected first and decoded once, so a multi-byte character split across two
		// reads stays intact.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString(charset);
	}
}
