/*
 * UI and session helpers: copying the login session into WebView cookies, one wait dialog at a
 * time, and looking up coordinates for an address with the map SDK's GeoCoder. waitDialog is
 * static, so showWaitDialog and cloaseDialog work across screens and must be called on the UI
 * thread.
 */
package com.seldevo.zshy.frame.util;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.seldevo.zshy.R;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;

public class Utils {
	/**
	 * The dialog currently on screen, or null.
	 */
	private static Dialog waitDialog;

	/**
	 * 把登录的 session 写入 WebView 的 cookie，只写给内容服务器的地址，未登录时不写
	 */
	public static void synCookies(Context context, String url) {
		if (NetUtil.sessionId == null
				|| !Uri.parse(context.getString(R.string.url)).getHost().equals(Uri.parse(url).getHost())) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Must run before the page loads for its first request to carry the session.
		cookieManager.setCookie(url, "JSESSIONID=" + NetUtil.sessionId);
	}

	/**
	 * 显示等待对话框，同时只有一个
	 */
	public static void showWaitDialog(Context context, String text) {
		// Closing first keeps at most one dialog open.
		cloaseDialog();
		View view = View.inflate(context, R.layout.dialog_loading, null);
		((TextView) view.findViewById(R.id.tv_jindu)).setText(text);
		waitDialog = new Dialog(context, R.style.loadingDialogStyle);
		waitDialog.setContentView(view);
		// Back does not close it, so every path that shows it must end in cloaseDialog.
		waitDialog.setCancelable(false);
		waitDialog.show();
	}

	public static void cloaseDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	/**
	 * 按地址查询经纬度，结果回调到 listener
	 */
	public static void geocode(OnGetGeoCoderResultListener listener, String address) {
		// A new GeoCoder per call; the result arrives later through listener, not as a return
		// value.
		GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(listener);
		geoCoder.geocode(new GeoCodeOption().address(address));
	}
}
