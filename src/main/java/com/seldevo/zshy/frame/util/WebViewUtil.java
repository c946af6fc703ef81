/*
 * Sets up WebViews and clears their stored data: initWebView turns on scripting, DOM storage,
 * database and zoom, and clearWebViewCache deletes the WebView databases and everything under the
 * app cache folder.
 */
package com.seldevo.zshy.frame.util;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

public class WebViewUtil {

	/**
	 * 网页需要的设置：脚本、本地存储、缩放
	 */
	public static void initWebView(WebView view, Context context) {
		WebSettings settings = view.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// Wide viewport with overview mode fits pages to the screen width on load.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	/**
	 * 删除 WebView 的数据库和缓存文件
	 */
	public static void clearWebViewCache(Context context) {
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		deleteChildren(context.getCacheDir());
	}

	/**
	 * Depth-first, because File.delete fails on a non-empty folder; listFiles is null for a plain
	 * file, which ends the recursion. The cache folder itself is kept.
	 */
	private static void deleteChildren(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteChildren(child);
				child.delete();
			}
		}
	}
}
